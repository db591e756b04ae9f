package circlet.platform.api.services.impl

import circlet.platform.api.CallContext
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.api.services.ArenaEtag
import circlet.platform.api.services.FailedRef
import circlet.platform.api.services.ResolveRefRequest
import circlet.platform.api.services.ResolveRefsResponse
import runtime.json.JsonArrayBuilderContext
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.JsonValueBuilderContext
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.elements
import runtime.json.get
import runtime.json.stringValue

// Request and response types for reference resolution: writing a
// ResolveRefRequest into a JSON builder, and parsing ArenaEtag, FailedRef,
// ResolveRefsResponse and their lists from JSON elements.

fun ResolveRefRequest.jsonify_ResolveRefRequest(
    __builder: JsonBuilderContext,
    __registry: ExtendableSerializationRegistry
) {
    __builder.put("arenaId", arenaId)
    // fullResolve is written only when non-null, so a null value leaves the key out rather than
    // writing a JSON null.
    fullResolve?.let { __builder.put("fullResolve", it) }
    __builder.put("id", id)
    // Only the ref's selector() result is sent, not the ref object itself.
    __builder.put("ref", ref.selector())
}

fun List<ResolveRefRequest>.jsonify_List_ResolveRefRequest(
    __builder: JsonValueBuilderContext,
    __registry: ExtendableSerializationRegistry
) {
    val objNode = __builder.factory.arrayNode()
    val __arrayBuilder = JsonArrayBuilderContext(objNode, __builder.factory, __builder.mapper)
    for (it in this) {
        val __valCtx = __arrayBuilder.pushContext()
        val objNode1 = __valCtx.factory.objectNode()
        it.jsonify_ResolveRefRequest(JsonBuilderContext(objNode1, __valCtx.factory, __valCtx.mapper), __registry)
        __valCtx.nodeSetter(objNode1)
    }
    // The array node is attached to the outer builder only after every element has been added.
    __builder.nodeSetter(objNode)
}

suspend fun JsonElement.parse_ArenaEtag(context: CallContext): ArenaEtag {
    val arenaId = asObject().get("arenaId")!!.asValue().stringValue()
    val currentEtag = asObject().get("currentEtag")!!.asValue().stringValue()
    return ArenaEtag(arenaId, currentEtag)
}

suspend fun JsonElement.parse_FailedRef(context: CallContext): FailedRef {
    val arenaId = asObject().get("arenaId")!!.asValue().stringValue()
    val id = asObject().get("id")!!.asValue().stringValue()
    // A missing "reason" key gives a null reason instead of an error.
    val reason = asObject().get("reason")?.parse_ArenasFailureReasonNullable(context)
    return FailedRef(arenaId, id, reason)
}

suspend fun JsonElement.parse_ListNullable_FailedRef(context: CallContext): List<FailedRef> {
    // One bad element fails the whole list, since each must have "arenaId" and "id".
    return asArray().elements().map { it.parse_FailedRef(context) }
}

suspend fun JsonElement.parse_ResolveRefsResponse(context: CallContext): ResolveRefsResponse {
    // "records" and "arenaEtag" are required; if either key is absent, !! throws
    // NullPointerException.
    val records = asObject().get("records")!!.parse_List_JsonObject(context)
    val arenaEtag = asObject().get("arenaEtag")!!.parse_ArenaEtag(context)
    // A missing "failed" key gives null, while an empty array gives an empty list.
    val failed = asObject().get("failed")?.parse_ListNullable_FailedRef(context)
    return ResolveRefsResponse(records, arenaEtag, failed)
}

suspend fun JsonElement.parse_List_ResolveRefsResponse(context: CallContext): List<ResolveRefsResponse> {
    return asArray().elements().map { it.parse_ResolveRefsResponse(context) }
}
