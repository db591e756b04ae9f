package circlet.platform.api.services.impl

import circlet.platform.api.ARecord
import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.api.services.ArenaResponse
import circlet.platform.api.services.ArenasFailureReason
import circlet.platform.api.services.ResolveRefRequest

import com.fasterxml.jackson.databind.JsonNode

import runtime.json.JsonArrayBuilderContext
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.JsonObject
import runtime.json.JsonValueBuilderContext
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.boolValue
import runtime.json.elements
import runtime.json.get

// Top-level functions that turn arena and reference values to and from JSON.

suspend fun JsonElement.parse_List_ArenaResponse(context: CallContext): List<ArenaResponse> =
    asArray().elements().map { it.parse_ArenaResponse(context) }

fun ArenasFailureReason.jsonify_ArenasFailureReason(
    __builder: JsonBuilderContext,
    __registry: ExtendableSerializationRegistry
) {
    // simpleName is null for anonymous and local classes, so the !! throws for them; every reason
    // must be a named class.
    val discriminator = this::class.simpleName!!
    __builder.put("className", discriminator)
    __registry.serialize(this, this::class, __builder)
}

fun ArenaResponse.jsonify_ArenaResponse(
    __builder: JsonBuilderContext,
    __registry: ExtendableSerializationRegistry
) {
    // The "className" discriminator is written before any field, for every subtype, using the
    // runtime class's simple name.
    val discriminator = this::class.simpleName!!
    __builder.put("className", discriminator)
    val this_ = this
    when (this_) {
        is ArenaResponse.Failed -> {
            __builder.put("arenaId", this.arenaId)
            // A null reason leaves the "reason" key out entirely rather than writing a JSON null.
            this_.reason?.let { value ->
                val contextBuilder = __builder.putContext("reason")
                val __node = contextBuilder.factory.objectNode()
                val __child = JsonBuilderContext(__node, contextBuilder.factory, contextBuilder.mapper)
                value.jsonify_ArenasFailureReason(__child, __registry)
                contextBuilder.nodeSetter(__node)
            }
        }
        is ArenaResponse.TooManyUpdates -> {
            __builder.put("actualEtag", this_.actualEtag)
            __builder.put("arenaId", this.arenaId)
        }
        is ArenaResponse.Update -> {
            __builder.put("arenaId", this.arenaId)
            __builder.put("etag", this_.etag)
            __builder.put("full", this_.full)
            // Records go straight into this object's node, not a nested context, so "records" sits
            // beside "etag" and "full".
            val contextBuilder = __builder
            val arrayNode = contextBuilder.__factory.arrayNode()
            // The array is attached before it is filled, so an empty records list still yields
            // "records": [].
            contextBuilder.__node.set<JsonNode>("records", arrayNode)
            val arrayBuilder = JsonArrayBuilderContext(arrayNode, contextBuilder.__factory, contextBuilder.__mapper)
            this_.records.forEach {
                // Every record must already be a JsonObject; any other element throws
                // ClassCastException.
                it as JsonObject
                arrayBuilder.push(it)
            }
        }
    }
}

fun List<ArenaResponse>.jsonify_List_ArenaResponse(
    __builder: JsonValueBuilderContext,
    __registry: ExtendableSerializationRegistry
) {
    val contextBuilder = __builder
    val arrayNode = contextBuilder.factory.arrayNode()
    val arrayBuilder = JsonArrayBuilderContext(arrayNode, contextBuilder.factory, contextBuilder.mapper)
    this.forEach {
        val nested = arrayBuilder.pushContext()
        val `object` = nested.factory.objectNode()
        val __child = JsonBuilderContext(`object`, nested.factory, nested.mapper)
        it.jsonify_ArenaResponse(__child, __registry)
        nested.nodeSetter(`object`)
    }
    // The array is set only after every element is built; an empty list yields [].
    contextBuilder.nodeSetter(arrayNode)
}

suspend fun JsonElement.parse_ARecord(context: CallContext): ARecord =
    context.registry.deserialize(asObject(), context)

suspend fun JsonElement.parse_Ref_ARecord(context: CallContext): Ref<ARecord> {
    return context.registry.deserializeRef(this, context) { json, ctx -> json.parse_ARecord(ctx) }
}

suspend fun JsonElement.parse_ResolveRefRequest(context: CallContext): ResolveRefRequest =
    ResolveRefRequest(
        asObject().get("ref")!!.parse_Ref_ARecord(context),
        asObject().get("fullResolve")?.asValue()?.boolValue()
    )

suspend fun JsonElement.parse_List_ResolveRefRequest(context: CallContext): List<ResolveRefRequest> =
    asArray().elements().map { it.parse_ResolveRefRequest(context) }
