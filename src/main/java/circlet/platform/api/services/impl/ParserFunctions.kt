/*
 * Converts platform API values (arena load requests and responses, ref-resolution requests and
 * results, access records, token info, call data, server stats, failure info and packets) between
 * Jackson-backed JSON trees and Kotlin objects. Each type gets a suspend parse_ extension that
 * reads a JsonElement under a CallContext, and a jsonify_ function that writes into a builder
 * context alongside an ExtendableSerializationRegistry. Composite parsers call the parsers of
 * their parts; for example, parse_Packet calls parse_FailureInfo, which calls
 * parse_ValidationResult, which calls parse_ValidationError. Writers fill nested objects and
 * arrays the same way each time: take a fresh node from the builder's factory, wrap it in a
 * builder context, fill it, and attach it through nodeSetter or by setting it on the parent node.
 * Required keys are read with !!, so a missing key throws, while optional keys read through ?.
 * come back as null. Polymorphic values carry a "className" discriminator.
 */
@file:JvmName("ParserFunctionsKt")
@file:Suppress("USELESS_CAST", "FunctionName")

package circlet.platform.api.services.impl

import circlet.platform.api.ARecord
import circlet.platform.api.AccessRecord
import circlet.platform.api.CallContext
import circlet.platform.api.CallData
import circlet.platform.api.DBQueryStat
import circlet.platform.api.ExternalAPICallStat
import circlet.platform.api.KDateTime
import circlet.platform.api.Packet
import circlet.platform.api.PacketMeta
import circlet.platform.api.Ref
import circlet.platform.api.ResolveStatsJson
import circlet.platform.api.ServerStats
import circlet.platform.api.oauth.TokenInfo
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.api.services.ArenaEtag
import circlet.platform.api.services.ArenaResponse
import circlet.platform.api.services.ArenasFailureReason
import circlet.platform.api.services.FailedRef
import circlet.platform.api.services.LoadArenaRequest
import circlet.platform.api.services.ResolveRefRequest
import circlet.platform.api.services.ResolveRefsResponse
import circlet.platform.api.services.ResolvedRecords
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import runtime.FailureInfo
import runtime.ValidationError
import runtime.ValidationResult
import runtime.json.JsonArrayBuilderContext
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.JsonObject
import runtime.json.JsonValueBuilderContext
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asSelf
import runtime.json.asValue
import runtime.json.boolValue
import runtime.json.elements
import runtime.json.get
import runtime.json.intValue
import runtime.json.longValue
import runtime.json.stringValue
import runtime.json.wrap

/**
 * Reads the element as a scalar and returns its string form; the context is not used.
 */
fun JsonElement.parse_String(context: CallContext): String{
    return asValue().stringValue()}

/**
 * Writes the receiver string as the value this builder is placing.
 */
fun String.jsonify_String(__builder: runtime.json.JsonValueBuilderContext, __registry: circlet.platform.api.serialization.ExtendableSerializationRegistry){
    __builder.value(this)
}

/**
 * Preallocates the list to the array's element count and reads each element as a scalar string,
 * keeping array order; an empty array gives an empty list.
 */
public suspend fun JsonElement.parse_List_String(context: CallContext): kotlin.collections.List<String>{
    val _elements = asArray().elements()
    val _l1 = ArrayList<String>(_elements.size)
    var _r1: String
    _elements.forEach {
        _r1 =it.asValue().stringValue()
        _l1.add(_r1)
    }
    return _l1
}

/**
 * Builds a fresh array node, pushes each string into it, and only then hands the whole array to
 * nodeSetter, so the slot the value builder owns receives the finished array; an empty list writes
 * [].
 */
fun kotlin.collections.List<String>.jsonify_List_String(__builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry){
    val objNode = __builder.factory.arrayNode()
    val arr = runtime.json.JsonArrayBuilderContext(objNode, __builder.factory, __builder.mapper)

    this.forEach {
        it->
        arr.push(it)
    }
    __builder.nodeSetter(objNode)
}

/**
 * All three keys are required, and a missing one throws through !!. For example,
 * {"arenaId":"a","etag":"e","loadFully":true} gives LoadArenaRequest("a", "e", true), and
 * loadFully must be a boolean scalar.
 */
public suspend fun JsonElement.parse_LoadArenaRequest(context: CallContext): LoadArenaRequest{
    val _P_arenaId = this.asObject().get("arenaId")!!
    val arenaId =_P_arenaId.asValue().stringValue()
    val _P_etag = this.asObject().get("etag")!!
    val etag =_P_etag.asValue().stringValue()
    val _P_loadFully = this.asObject().get("loadFully")!!
    val loadFully =_P_loadFully.asValue().boolValue()
    return LoadArenaRequest (arenaId = arenaId, etag = etag, loadFully = loadFully)}
/**
 * Parses each array element with parse_LoadArenaRequest under the same context, in array order.
 */
public suspend fun JsonElement.parse_List_LoadArenaRequest(context: CallContext): kotlin.collections.List<LoadArenaRequest>{
    val _elements = asArray().elements()
    val _l1 = ArrayList<LoadArenaRequest>(_elements.size)
    var _r1: LoadArenaRequest
    _elements.forEach {
        _r1 =it.parse_LoadArenaRequest(context)
        _l1.add(_r1)
    }
    return _l1
}

/**
 * Writes arenaId, etag and loadFully into the builder's current object, which is the shape
 * parse_LoadArenaRequest reads back.
 */
fun LoadArenaRequest.jsonify_LoadArenaRequest(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry){
    val it =this
    with(__builder) {
        it.arenaId.let {
            put("arenaId", it)
        }
        it.etag.let {
            put("etag", it)
        }
        it.loadFully.let {
            put("loadFully", it)
        }
    }
}

/**
 * For each request, pushContext reserves the next array slot, a new object node is filled by
 * jsonify_LoadArenaRequest, and nodeSetter places it in that slot. The inner objNode shadows the
 * outer array node only inside the loop, so the final nodeSetter call hands over the array.
 */
fun kotlin.collections.List<LoadArenaRequest>.jsonify_List_LoadArenaRequest(__builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry){
    val objNode = __builder.factory.arrayNode()
    val arr = JsonArrayBuilderContext(objNode, __builder.factory, __builder.mapper)

    this.forEach {
        it->
        val itcontext = arr.pushContext()
        val objNode = itcontext.factory.objectNode()
        val obj = JsonBuilderContext(objNode, itcontext.factory, itcontext.mapper)

        it.jsonify_LoadArenaRequest(obj, __registry)
        itcontext.nodeSetter(objNode)
    }
    __builder.nodeSetter(objNode)
}

/**
 * Hands the element, which must be an object, to the registry and passes its nullable result
 * through unchanged.
 */
public suspend fun JsonElement.parse_ArenasFailureReasonNullable(context: CallContext): ArenasFailureReason?{
    return context.registry.tryDeserialize(this.asObject(), context)
}

/**
 * Each element must be an object and is kept as a JsonObject without decoding its fields, so the
 * records stay in their wire form.
 */
public suspend fun JsonElement.parse_List_JsonObject(context: CallContext): kotlin.collections.List<runtime.json.JsonObject>{
    val _elements = asArray().elements()
    val _l1 = ArrayList<runtime.json.JsonObject>(_elements.size)
    var _r1: runtime.json.JsonObject
    _elements.forEach {
        _r1 =it.asObject()
        _l1.add(_r1)
    }
    return _l1
}

/**
 * Picks the subtype from the "className" key; a missing key raises "Class name is not found". For
 * example, {"className":"TooManyUpdates","arenaId":"a","actualEtag":"7"} gives TooManyUpdates("a",
 * "7"). The other keys are read only for the branch that matches, so extra keys are ignored.
 */
public suspend fun JsonElement.parse_ArenaResponse(context: CallContext): circlet.platform.api.services.ArenaResponse{
    val className = this.asObject().get("className")?.asValue()?.stringValue() ?: kotlin.error("Class name is not found")
    when(className){
        "Update" -> {
            val _P_arenaId = this.asObject().get("arenaId")!!
            val arenaId =_P_arenaId.asValue().stringValue()
            val _P_etag = this.asObject().get("etag")!!
            val etag =_P_etag.asValue().stringValue()
            val _P_records = this.asObject().get("records")!!
            val records =_P_records.parse_List_JsonObject(context)
            val _P_full = this.asObject().get("full")!!
            val full =_P_full.asValue().boolValue()
            return ArenaResponse.Update (arenaId = arenaId, etag = etag, records = records, full = full)
        }"TooManyUpdates" -> {
            val _P_arenaId = this.asObject().get("arenaId")!!
            val arenaId =_P_arenaId.asValue().stringValue()
            val _P_actualEtag = this.asObject().get("actualEtag")!!
            val actualEtag =_P_actualEtag.asValue().stringValue()
            return ArenaResponse.TooManyUpdates (arenaId = arenaId, actualEtag = actualEtag)
        }"Failed" -> {
            val _P_arenaId = this.asObject().get("arenaId")!!
            val arenaId =_P_arenaId.asValue().stringValue()
            // The reason key is optional: when it is absent, the reason is null rather than an
            // error, and when present it is decoded through the registry.
            val _P_reason = this.asObject().get("reason")
            val reason =_P_reason?.parse_ArenasFailureReasonNullable(context)
            return ArenaResponse.Failed (arenaId = arenaId, reason = reason)
        }
    }
    // Reached only when className matches none of Update, TooManyUpdates or Failed; kotlin.error
    // throws IllegalStateException.
    kotlin.error("Class name is not recognized")
}

// Top-level functions that turn arena and reference values to and from JSON.

suspend fun JsonElement.parse_List_ArenaResponse(context: CallContext): List<ArenaResponse> =
    asArray().elements().map { it.parse_ArenaResponse(context) }

/**
 * Writes the simple class name as "className" and then lets the registry write the remaining
 * fields for the runtime class. simpleName is null for anonymous classes, in which case !! throws.
 */
fun ArenasFailureReason.jsonify_ArenasFailureReason(
    __builder: JsonBuilderContext,
    __registry: ExtendableSerializationRegistry
) {
    // For a nested class such as ArenaResponse.Failed, simpleName is just "Failed", which is
    // exactly the string parse_ArenaResponse switches on.
    val discriminator = this::class.simpleName!!
    __builder.put("className", discriminator)
    __registry.serialize(this, this::class, __builder)
}

/**
 * Writes the discriminator first and then the fields of the concrete subtype, mirroring the three
 * branches of parse_ArenaResponse, so a value written here reads back as the same subtype.
 */
fun ArenaResponse.jsonify_ArenaResponse(
    __builder: JsonBuilderContext,
    __registry: ExtendableSerializationRegistry
) {
    val discriminator = this::class.simpleName!!
    __builder.put("className", discriminator)
    when (this) {
        is ArenaResponse.Failed -> {
            __builder.put("arenaId", this.arenaId)
            // The reason is written only when it is non-null, as a nested object that carries its
            // own className from jsonify_ArenasFailureReason.
            this.reason?.let { value ->
                val contextBuilder = __builder.putContext("reason")
                val __node = contextBuilder.factory.objectNode()
                val __child = JsonBuilderContext(__node, contextBuilder.factory, contextBuilder.mapper)
                value.jsonify_ArenasFailureReason(__child, __registry)
                contextBuilder.nodeSetter(__node)
            }
        }
        is ArenaResponse.TooManyUpdates -> {
            __builder.put("actualEtag", this.actualEtag)
            __builder.put("arenaId", this.arenaId)
        }
        is ArenaResponse.Update -> {
            __builder.put("arenaId", this.arenaId)
            __builder.put("etag", this.etag)
            __builder.put("full", this.full)
            // The records array is set under "records" on the builder's node before it is filled.
            // This works because Jackson stores the node by reference, so the later pushes show up
            // in the output; each record is pushed as the JsonObject it already is.
            val contextBuilder = __builder
            val arrayNode = contextBuilder.__factory.arrayNode()
            contextBuilder.__node.set<JsonNode>("records", arrayNode)
            val arrayBuilder = JsonArrayBuilderContext(arrayNode, contextBuilder.__factory, contextBuilder.__mapper)
            this.records.forEach {
                arrayBuilder.push(it)
            }
        }
    }
}

/**
 * Each response is written into its own object node taken through pushContext and placed with
 * nodeSetter; the array is handed to the value builder only after the loop, keeping list order.
 */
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
    contextBuilder.nodeSetter(arrayNode)
}

/**
 * Hands the element, read as an object, to registry.deserialize, which picks the concrete ARecord.
 */
suspend fun JsonElement.parse_ARecord(context: CallContext): ARecord =
    context.registry.deserialize(asObject(), context)

/**
 * Passes deserializeRef a lambda that parses a referenced record with parse_ARecord, so the
 * registry decides when that parse is needed.
 */
suspend fun JsonElement.parse_Ref_ARecord(context: CallContext): Ref<ARecord> {
    return context.registry.deserializeRef(this, context) { json, ctx -> json.parse_ARecord(ctx) }
}

/**
 * The "ref" key is required and parsed as a Ref; "fullResolve" is optional and becomes null when
 * absent. The constructor takes only these two values.
 */
suspend fun JsonElement.parse_ResolveRefRequest(context: CallContext): ResolveRefRequest =
    ResolveRefRequest(
        asObject().get("ref")!!.parse_Ref_ARecord(context),
        asObject().get("fullResolve")?.asValue()?.boolValue()
    )

/**
 * Parses each element as a ResolveRefRequest, keeping array order.
 */
suspend fun JsonElement.parse_List_ResolveRefRequest(context: CallContext): List<ResolveRefRequest> =
    asArray().elements().map { it.parse_ResolveRefRequest(context) }

// Request and response types for reference resolution: writing a
// ResolveRefRequest into a JSON builder, and parsing ArenaEtag, FailedRef,
// ResolveRefsResponse and their lists from JSON elements.

fun ResolveRefRequest.jsonify_ResolveRefRequest(
    __builder: JsonBuilderContext,
    __registry: ExtendableSerializationRegistry
) {
    // Writes arenaId and id from the request's properties and fullResolve only when it is
    // non-null. The ref is written as its selector() rather than as a nested record.
    __builder.put("arenaId", arenaId)
    fullResolve?.let { __builder.put("fullResolve", it) }
    __builder.put("id", id)
    __builder.put("ref", ref.selector())
}

/**
 * The same slot-then-nodeSetter pattern as the other list writers, with one object per request; an
 * empty list writes [].
 */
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
    __builder.nodeSetter(objNode)
}

/**
 * Both keys are required string scalars; the context is not used.
 */
suspend fun JsonElement.parse_ArenaEtag(context: CallContext): ArenaEtag {
    val arenaId = asObject().get("arenaId")!!.asValue().stringValue()
    val currentEtag = asObject().get("currentEtag")!!.asValue().stringValue()
    return ArenaEtag(arenaId, currentEtag)
}

/**
 * arenaId and id are required; reason is optional and is decoded through the registry when
 * present.
 */
suspend fun JsonElement.parse_FailedRef(context: CallContext): FailedRef {
    val arenaId = asObject().get("arenaId")!!.asValue().stringValue()
    val id = asObject().get("id")!!.asValue().stringValue()
    val reason = asObject().get("reason")?.parse_ArenasFailureReasonNullable(context)
    return FailedRef(arenaId, id, reason)
}

/**
 * Returns a non-null list; the nullability lives with callers, who reach this through ?. on an
 * optional key.
 */
suspend fun JsonElement.parse_ListNullable_FailedRef(context: CallContext): List<FailedRef> {
    return asArray().elements().map { it.parse_FailedRef(context) }
}

/**
 * records and arenaEtag are required, while an absent "failed" key gives null rather than an empty
 * list.
 */
suspend fun JsonElement.parse_ResolveRefsResponse(context: CallContext): ResolveRefsResponse {
    val records = asObject().get("records")!!.parse_List_JsonObject(context)
    val arenaEtag = asObject().get("arenaEtag")!!.parse_ArenaEtag(context)
    val failed = asObject().get("failed")?.parse_ListNullable_FailedRef(context)
    return ResolveRefsResponse(records, arenaEtag, failed)
}

/**
 * Parses each element as a ResolveRefsResponse, keeping array order.
 */
suspend fun JsonElement.parse_List_ResolveRefsResponse(context: CallContext): List<ResolveRefsResponse> {
    return asArray().elements().map { it.parse_ResolveRefsResponse(context) }
}

/**
 * Writes the two etag fields that parse_ArenaEtag reads back.
 */
fun ArenaEtag.jsonify_ArenaEtag(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val builder = __builder
    builder.put("arenaId", arenaId)
    builder.put("currentEtag", currentEtag)
}

/**
 * The reason is written only when present, as a nested object built through the putValue and value
 * DSL, and it carries its className.
 */
fun FailedRef.jsonify_FailedRef(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val failedRef = this
    with(__builder) {
        put("arenaId", failedRef.arenaId)
        put("id", failedRef.id)
        failedRef.reason?.let { reason ->
            "reason".putValue {
                value { reason.jsonify_ArenasFailureReason(this, __registry) }
            }
        }
    }
}

/**
 * Writes arenaEtag as a nested object, failed only when it is non-null, and records as an array of
 * the raw record objects.
 */
fun ResolveRefsResponse.jsonify_ResolveRefsResponse(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val resolveRefsResponse = this
    with(__builder) {
        // Always written as an object; it stays empty when there is no etag
        "arenaEtag".putValue {
            value { resolveRefsResponse.arenaEtag?.jsonify_ArenaEtag(this, __registry) }
        }
        // A null failed list leaves the key out entirely, which parse_ResolveRefsResponse reads
        // back as null; an empty list writes [].
        resolveRefsResponse.failed?.let { failed ->
            "failed".putArray {
                failed.forEach {
                    pushValue {
                        value { it.jsonify_FailedRef(this, __registry) }
                    }
                }
            }
        }
        "records".putArray {
            resolveRefsResponse.records.forEach { push(it) }
        }
    }
}

/**
 * Uses the array DSL so that each response lands in its own pushed object, in list order.
 */
fun List<ResolveRefsResponse>.jsonify_List_ResolveRefsResponse(__builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry) {
    val list = this
    __builder.array {
        list.forEach {
            pushValue {
                value { it.jsonify_ResolveRefsResponse(this, __registry) }
            }
        }
    }
}

/**
 * Passes parseRefNullableARecord as the record parser to tryDeserializeRef and returns its
 * nullable result.
 */
suspend fun JsonElement.parse_RefNullable_ARecord(context: CallContext): Ref<out ARecord>? =
    context.registry.tryDeserializeRef(this, context, ::parseRefNullableARecord)

/** The record sent in place of a nullable ref, or null when its type is not registered. */
suspend fun parseRefNullableARecord(json: JsonElement, context: CallContext): ARecord? =
    context.registry.tryDeserialize(json.asObject(), context)

/**
 * mapNotNull drops every element whose ref parse yields null, so the result can be shorter than
 * the input; for example, three elements with one null result give two refs.
 */
suspend fun JsonElement.parse_List_Ref_ARecord(context: CallContext): List<Ref<out ARecord>> =
    asArray().elements().mapNotNull { it.parse_RefNullable_ARecord(context) }

/**
 * Writes each ref as its selector() string, not as the record, so the array carries only
 * references.
 */
fun List<Ref<out ARecord>>.jsonify_List_Ref_ARecord(__builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry) {
    val list = this
    __builder.array {
        list.forEach {
            push(it.selector())
        }
    }
}

/**
 * Parses each element as an ArenaEtag, keeping array order.
 */
suspend fun JsonElement.parse_List_ArenaEtag(context: CallContext): List<ArenaEtag> {
    return this.asArray().elements().map { it.parse_ArenaEtag(context) }
}

/**
 * records and currentEtags are required, while failed is optional and becomes null when the key is
 * absent.
 */
suspend fun JsonElement.parse_ResolvedRecords(context: CallContext): ResolvedRecords {
    return ResolvedRecords(
        records = this.asObject()["records"]!!.parse_List_JsonObject(context),
        currentEtags = this.asObject()["currentEtags"]!!.parse_List_ArenaEtag(context),
        failed = this.asObject()["failed"]?.parse_ListNullable_FailedRef(context)
    )
}

/**
 * Writes three arrays in turn: currentEtags always, failed only when it is non-null, and records
 * always. Each array is set on the node first and then filled, and each ArenaEtag and FailedRef
 * gets its own pushed object.
 */
fun ResolvedRecords.jsonify_ResolvedRecords(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    this.currentEtags.let { list ->
        val arr = __builder.__factory.arrayNode()
        __builder.__node.set<JsonNode>("currentEtags", arr)
        val ab = JsonArrayBuilderContext(arr, __builder.__factory, __builder.__mapper)
        list.forEach {
            val cc = ab.pushContext()
            val obj = cc.factory.objectNode()
            val b = JsonBuilderContext(obj, cc.factory, cc.mapper)
            it.jsonify_ArenaEtag(b, __registry)
            cc.nodeSetter(obj)
        }
    }
    this.failed?.let { list ->
        val arr = __builder.__factory.arrayNode()
        __builder.__node.set<JsonNode>("failed", arr)
        val ab = JsonArrayBuilderContext(arr, __builder.__factory, __builder.__mapper)
        list.forEach {
            val cc = ab.pushContext()
            val obj = cc.factory.objectNode()
            val b = JsonBuilderContext(obj, cc.factory, cc.mapper)
            it.jsonify_FailedRef(b, __registry)
            cc.nodeSetter(obj)
        }
    }
    this.records.let { list ->
        val arr = __builder.__factory.arrayNode()
        __builder.__node.set<JsonNode>("records", arr)
        val ab = JsonArrayBuilderContext(arr, __builder.__factory, __builder.__mapper)
        list.forEach {
            ab.push(it)
        }
    }
}

/**
 * The date-time is read from the "value" key of an object, not from a bare string, matching what
 * jsonify_KDateTime writes.
 */
suspend fun JsonElement.parse_KDateTime(context: CallContext): KDateTime {
    return KDateTime(this.asObject()["value"]!!.asValue().stringValue())
}

/**
 * time and address are required, and time is parsed as a nested {"value": ...} object; userAgent
 * is optional.
 */
suspend fun JsonElement.parse_AccessRecord(context: CallContext): AccessRecord {
    return AccessRecord(
        time = this.asObject()["time"]!!.parse_KDateTime(context),
        address = this.asObject()["address"]!!.asValue().stringValue(),
        userAgent = this.asObject()["userAgent"]?.asValue()?.stringValue()
    )
}

/**
 * Wraps the value in an object under "value", the shape parse_KDateTime expects.
 */
fun KDateTime.jsonify_KDateTime(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("value", value)
}

/**
 * address is written unconditionally, the time goes into a nested object through putValue, and
 * userAgent is written only when it is non-null.
 */
fun AccessRecord.jsonify_AccessRecord(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry): Unit {
    __builder.put("address", address)
    // The time is always written as an object node, left empty when there is no time
    __builder.putValue("time") { value { time?.jsonify_KDateTime(this, __registry) } }
    (this.userAgent)?.let{__builder.put("userAgent", it)}
}

/**
 * Each element must be a string scalar; the strings are collected in order and copied into an
 * array.
 */
suspend fun JsonElement.parse_Array_String(context: CallContext): Array<String> = asArray().elements().map { it.asValue().stringValue() }.toTypedArray()

/**
 * Both keys are optional: extensionClasses becomes an Array<String>, and pushId becomes a string;
 * either is null when absent.
 */
suspend fun JsonElement.parse_PacketMeta(context: CallContext): PacketMeta {
    return PacketMeta((asObject().get("extensionClasses"))?.parse_Array_String(context), pushId = (asObject().get("pushId"))?.asValue()?.stringValue())
}

/**
 * Each element must itself be an array of strings, so [["a","b"],[]] gives two lists, the second
 * one empty.
 */
suspend fun JsonElement.parse_List_List_String(context: CallContext): List<List<String>> = asArray().elements().map { it.parse_List_String(context) }

/**
 * hops, refs and refsSequence are all required; hops and refs are read as ints, and refsSequence
 * as a list of string lists.
 */
suspend fun JsonElement.parse_ResolveStatsJson(context: CallContext): ResolveStatsJson {
    return ResolveStatsJson(asObject().get("hops")!!.asValue().intValue(), asObject().get("refs")!!.asValue().intValue(), asObject().get("refsSequence")!!.parse_List_List_String(context))
}

/**
 * All three keys are required; the values go to the constructor by position in the order
 * timeSpent, query, stackTrace.
 */
suspend fun JsonElement.parse_DBQueryStat(context: CallContext): DBQueryStat {
    return DBQueryStat(asObject().get("timeSpent")!!.asValue().intValue(), asObject().get("query")!!.asValue().stringValue(), asObject().get("stackTrace")!!.asValue().stringValue())
}

suspend fun JsonElement.parse_Array_DBQueryStat(context: CallContext): Array<DBQueryStat> = asArray().elements().map { it.parse_DBQueryStat(context) }.toTypedArray()

/**
 * Both keys are required, with timeSpent read as an int and query as a string.
 */
suspend fun JsonElement.parse_ExternalAPICallStat(context: CallContext): ExternalAPICallStat {
    return ExternalAPICallStat(asObject().get("timeSpent")!!.asValue().intValue(), asObject().get("query")!!.asValue().stringValue())
}

/**
 * time, key, service, method and payload are required, and payload must be an object kept as a
 * JsonObject. meta, resolveStats, stats, response and updates are optional and null when absent;
 * response is kept as the raw element through asSelf, and updates are parsed without a className
 * check.
 */
@Suppress("UNCHECKED_CAST", "USELESS_CAST")
suspend fun runtime.json.JsonElement.parse_CallData(context: CallContext): CallData {
    return CallData(
        time = 
            (asObject()["time"]!!.asValue()).longValue(), 
        key = 
            (asObject()["key"]!!.asValue()).intValue(), 
        service = 
            (asObject()["service"]!!.asValue()).stringValue(), 
        method = 
            (asObject()["method"]!!.asValue()).stringValue(), 
        payload = 
            (asObject()["payload"]!!.asObject()), 
        meta = 
            (asObject()["meta"]?.let {it.parse_PacketMeta(context = context)}), 
        resolveStats = 
            (asObject()["resolveStats"]?.let {it.parse_ResolveStatsJson(context = context)}), 
        stats = 
            (asObject()["stats"]?.let {it.parse_ServerStats(context = context)}), 
        response = 
            (asObject()["response"]?.let {it.asSelf()}), 
        updates = 
            (asObject()["updates"]?.let {it.parse_Array_Update(context = context)})
    )
}

/**
 * Each field is written only when it is non-null; extensionClasses becomes an array of strings in
 * array order.
 */
fun PacketMeta.jsonify_PacketMeta(__builder: runtime.json.JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    this.extensionClasses?.let { classes -> with(__builder) { "extensionClasses".putArray { classes.forEach { push(it) } } } }
    this.pushId?.let { __builder.put("pushId", it) }
}

/**
 * hops and refs are written as numbers; refsSequence is written as one inner array for each inner
 * list, so parse_List_List_String reads it back.
 */
fun ResolveStatsJson.jsonify_ResolveStatsJson(__builder: runtime.json.JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("hops", this.hops)
    __builder.put("refs", this.refs)
    // Each entry of the sequence is written as a nested array of strings
    with(__builder) {
        "refsSequence".putArray {
            this@jsonify_ResolveStatsJson.refsSequence.forEach { refs ->
                pushArray {
                    refs.forEach { push(it) }
                }
            }
        }
    }

}

/**
 * Writes the three fields that parse_DBQueryStat reads back.
 */
fun DBQueryStat.jsonify_DBQueryStat(__builder: runtime.json.JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("query", this.query)
    __builder.put("stackTrace", this.stackTrace)
    __builder.put("timeSpent", this.timeSpent)
}

/**
 * Writes the two fields that parse_ExternalAPICallStat reads back.
 */
fun ExternalAPICallStat.jsonify_ExternalAPICallStat(__builder: runtime.json.JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("query", this.query)
    __builder.put("timeSpent", this.timeSpent)
}

// JSON serialization of server stats, arena updates and call data, and parsing of validation errors.

fun ServerStats.jsonify_ServerStats(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // clientTime and concurrentCalls are written only when they are non-null, and the other fields
    // are written unconditionally, matching the required and optional keys in parse_ServerStats.
    val serverStats = this
    with(__builder) {
        serverStats.clientTime?.let { put("clientTime", it) }
        serverStats.concurrentCalls?.let { put("concurrentCalls", it) }
        // The dbQueries array is set on the node before it is filled; each entry gets its own
        // object written by jsonify_DBQueryStat, so an empty list writes [].
        run {
            val __fieldName: String = "dbQueries"
            val __array: ArrayNode = __factory.arrayNode()
            __node.set<JsonNode>(__fieldName, __array)
            val __arrayContext = JsonArrayBuilderContext(__array, __factory, __mapper)
            serverStats.dbQueries.forEach {
                val __valueContext: JsonValueBuilderContext = __arrayContext.pushContext()
                val __objNode: ObjectNode = __valueContext.factory.objectNode()
                it.jsonify_DBQueryStat(JsonBuilderContext(__objNode, __valueContext.factory, __valueContext.mapper), __registry)
                __valueContext.nodeSetter(__objNode)
            }
        }
        // The same attach-then-fill pattern, with each external call written by
        // jsonify_ExternalAPICallStat.
        run {
            val __fieldName: String = "externalCalls"
            val __array: ArrayNode = __factory.arrayNode()
            __node.set<JsonNode>(__fieldName, __array)
            val __arrayContext = JsonArrayBuilderContext(__array, __factory, __mapper)
            serverStats.externalCalls.forEach {
                val __valueContext: JsonValueBuilderContext = __arrayContext.pushContext()
                val __objNode: ObjectNode = __valueContext.factory.objectNode()
                it.jsonify_ExternalAPICallStat(JsonBuilderContext(__objNode, __valueContext.factory, __valueContext.mapper), __registry)
                __valueContext.nodeSetter(__objNode)
            }
        }
        // requestPayload is put as the element it already is, with no re-encoding.
        put("limitsTokensRemaining", serverStats.limitsTokensRemaining)
        put("requestPath", serverStats.requestPath)
        put("requestPayload", serverStats.requestPayload)
        put("responseSize", serverStats.responseSize)
        put("timeSpent", serverStats.timeSpent)
    }
}

/**
 * Writes the same fields as the Update branch of jsonify_ArenaResponse, but without "className";
 * parse_Update reads this shape because it never checks a discriminator.
 */
fun ArenaResponse.Update.jsonify_Update(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val update = this
    with(__builder) {
        put("arenaId", update.arenaId)
        put("etag", update.etag)
        put("full", update.full)
        run {
            val __fieldName: String = "records"
            val __array: ArrayNode = __factory.arrayNode()
            __node.set<JsonNode>(__fieldName, __array)
            val __arrayContext = JsonArrayBuilderContext(__array, __factory, __mapper)
            update.records.forEach { record: JsonObject ->
                __arrayContext.push(record)
            }
        }
    }
}

/**
 * Required fields are put unconditionally, while meta, resolveStats, response, stats and updates
 * are written only when they are non-null. Each nested value gets its own object node placed
 * through putContext and nodeSetter.
 */
fun CallData.jsonify_CallData(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val callData = this
    with(__builder) {
        put("key", callData.key)
        callData.meta?.let { meta: PacketMeta ->
            val __valueContext: JsonValueBuilderContext = putContext("meta")
            val __objNode: ObjectNode = __valueContext.factory.objectNode()
            meta.jsonify_PacketMeta(JsonBuilderContext(__objNode, __valueContext.factory, __valueContext.mapper), __registry)
            __valueContext.nodeSetter(__objNode)
        }
        put("method", callData.method)
        // The payload JsonObject is put as it is, which mirrors parse_CallData keeping it
        // unparsed.
        put("payload",
        callData.payload)
        callData.resolveStats?.let { resolveStats: ResolveStatsJson ->
            val __valueContext: JsonValueBuilderContext = putContext("resolveStats")
            val __objNode: ObjectNode = __valueContext.factory.objectNode()
            resolveStats.jsonify_ResolveStatsJson(JsonBuilderContext(__objNode, __valueContext.factory, __valueContext.mapper), __registry)
            __valueContext.nodeSetter(__objNode)
        }
        callData.response?.let { put("response", it) }
        put("service", callData.service)
        callData.stats?.let { stats: ServerStats ->
            val __valueContext: JsonValueBuilderContext = putContext("stats")
            val __objNode: ObjectNode = __valueContext.factory.objectNode()
            stats.jsonify_ServerStats(JsonBuilderContext(__objNode, __valueContext.factory, __valueContext.mapper), __registry)
            __valueContext.nodeSetter(__objNode)
        }
        put("time", callData.time)
        // Updates are written with jsonify_Update, so they carry no className, which matches
        // parse_Array_Update on the reading side.
        callData.updates?.let { updates ->
            val __fieldName: String = "updates"
            val __array: ArrayNode = __factory.arrayNode()
            __node.set<JsonNode>(__fieldName, __array)
            val __arrayContext = JsonArrayBuilderContext(__array, __factory, __mapper)
            updates.forEach { update: ArenaResponse.Update ->
                val __valueContext: JsonValueBuilderContext = __arrayContext.pushContext()
                val __objNode: ObjectNode = __valueContext.factory.objectNode()
                update.jsonify_Update(JsonBuilderContext(__objNode, __valueContext.factory, __valueContext.mapper), __registry)
                __valueContext.nodeSetter(__objNode)
            }
        }
    }
}

/**
 * message is required and parameter is optional; an absent parameter gives null.
 */
suspend fun JsonElement.parse_ValidationError(context: CallContext): ValidationError {
    val message: String = asObject()["message"]!!.asValue().stringValue()
    val parameter: String? = asObject()["parameter"]?.asValue()?.stringValue()
    return ValidationError(message, parameter)
}

// Parsers for validation errors, validation results and failure info read from JSON elements.
suspend fun JsonElement.parse_Array_ValidationError(context: CallContext): Array<ValidationError> {
    // Collects the parsed errors in array order and then copies them into an array; an empty JSON
    // array gives an empty array.
    val list = ArrayList<ValidationError>()
    for (e in asArray().elements()) {
        list += e.parse_ValidationError(context)
    }
    return list.toTypedArray()
}
/**
 * The "errors" key is required and must be an array of error objects.
 */
suspend fun JsonElement.parse_ValidationResult(context: CallContext): ValidationResult {
    val errorsElement = asObject()["errors"]!!
    val errors = errorsElement.parse_Array_ValidationError(context)
    return ValidationResult(errors)
}
/**
 * All six keys are optional, and each absent key leaves its field null; validationError is parsed
 * as a nested object only when its key is present.
 */
suspend fun JsonElement.parse_FailureInfo(context: CallContext): FailureInfo {
    val authenticationError = asObject()["authenticationError"]?.asValue()?.stringValue()
    val securityError = asObject()["securityError"]?.asValue()?.stringValue()
    val validationErrorElement = asObject()["validationError"]
    var validationError: ValidationResult? = null
    if (validationErrorElement != null) {
        validationError = validationErrorElement.parse_ValidationResult(context)
    }
    val requestError = asObject()["requestError"]?.asValue()?.stringValue()
    val transportError = asObject()["transportError"]?.asValue()?.stringValue()
    val notFoundError = asObject()["notFoundError"]?.asValue()?.stringValue()
    return FailureInfo(authenticationError, securityError, validationError, requestError, transportError, notFoundError)
}

/**
 * id and path are required, as are the id int and the path string; mid, mac, failure, stats,
 * limitsTokensRemaining, meta, updates and epoch are each null when their key is absent.
 */
@Suppress("UNCHECKED_CAST")
suspend fun JsonElement.parse_Packet(context: CallContext): Packet {
    val id = this.asObject().get("id")!!.asValue().intValue()
    val path = this.asObject().get("path")!!.asValue().stringValue()
    // The payload is kept as the raw JSON element, not parsed, so it can be decoded later; a JSON null stays.
    val payload = this.asObject().node.get("payload")!!.wrap()
    val mid = this.asObject().get("mid")?.asValue()?.stringValue()
    val mac = this.asObject().get("mac")?.asValue()?.stringValue()
    val failure = this.asObject().get("failure")?.parse_FailureInfo(context)
    val stats = this.asObject().get("stats")?.parse_ServerStats(context)
    val limitsTokensRemaining = this.asObject().get("limitsTokensRemaining")?.asValue()?.longValue()
    val meta = this.asObject().get("meta")?.parse_PacketMeta(context)
    val updates = this.asObject().get("updates")?.parse_Array_Update(context)
    val epoch = this.asObject().get("epoch")?.asValue()?.longValue()
    return Packet(id, path, payload, mid, mac, failure, stats, limitsTokensRemaining, meta, updates, epoch)
}

/**
 * message is always written, and parameter only when it is non-null, so null reads back as null
 * through parse_ValidationError.
 */
@Suppress("UNCHECKED_CAST")
fun ValidationError.jsonify_ValidationError(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("message", this.message)
    val parameter = this.parameter
    if (parameter != null) {
        __builder.put("parameter", parameter)
    }
}

/**
 * Each error gets its own pushed object written by jsonify_ValidationError, and an empty errors
 * array writes [].
 */
@Suppress("UNCHECKED_CAST")
fun ValidationResult.jsonify_ValidationResult(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // errors are written as an array of objects
    val errorsNode = __builder.__factory.arrayNode()
    __builder.__node.set<JsonNode>("errors", errorsNode)
    val errorsArrayBuilder = JsonArrayBuilderContext(errorsNode, __builder.__factory, __builder.__mapper)
    this.errors.forEach {
        val contextLocal = errorsArrayBuilder.pushContext()
        val jsonNodeLocal = contextLocal.factory.objectNode()
        val builderLocal = JsonBuilderContext(jsonNodeLocal, contextLocal.factory, contextLocal.mapper)
        it.jsonify_ValidationError(builderLocal, __registry)
        contextLocal.nodeSetter(jsonNodeLocal)
    }
}

/**
 * Each of the six fields is written only when it is non-null, so a FailureInfo with all fields
 * null writes an empty object; the five string errors come before the nested validationError.
 */
@Suppress("UNCHECKED_CAST")
fun FailureInfo.jsonify_FailureInfo(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val authenticationError = this.authenticationError
    if (authenticationError != null) {
        __builder.put("authenticationError", authenticationError)
    }
    val notFoundError = this.notFoundError
    if (notFoundError != null) {
        __builder.put("notFoundError", notFoundError)
    }
    val requestError = this.requestError
    if (requestError != null) {
        __builder.put("requestError", requestError)
    }
    val securityError = this.securityError
    if (securityError != null) {
        __builder.put("securityError", securityError)
    }
    val transportError = this.transportError
    if (transportError != null) {
        __builder.put("transportError", transportError)
    }
    val validationError = this.validationError
    if (validationError != null) {
        // validationError is written as a nested object
        val contextLocal = __builder.putContext("validationError")
        val jsonNodeLocal = contextLocal.factory.objectNode()
        val builderLocal = JsonBuilderContext(jsonNodeLocal, contextLocal.factory, contextLocal.mapper)
        validationError.jsonify_ValidationResult(builderLocal, __registry)
        contextLocal.nodeSetter(jsonNodeLocal)
    }
}

/**
 * id, path and payload are written unconditionally, and every other field only when it is
 * non-null, matching the required keys in parse_Packet. Updates are written with jsonify_Update,
 * so they carry no className.
 */
fun Packet.jsonify_Packet(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val builder = __builder
    val epoch = this.epoch
    if (epoch != null) builder.put("epoch", epoch)
    val failure = this.failure
    if (failure != null) builder.putValue("failure") { value { failure.jsonify_FailureInfo(this, __registry) } }
    builder.put("id", this.id)
    val limitsTokensRemaining = this.limitsTokensRemaining
    if (limitsTokensRemaining != null) builder.put("limitsTokensRemaining", limitsTokensRemaining)
    val mac = this.mac
    if (mac != null) builder.put("mac", mac)
    val meta = this.meta
    if (meta != null) builder.putValue("meta") { value { meta.jsonify_PacketMeta(this, __registry) } }
    val mid = this.mid
    if (mid != null) builder.put("mid", mid)
    builder.put("path", this.path)
    builder.put("payload", this.payload)
    val stats = this.stats
    if (stats != null) builder.putValue("stats") { value { stats.jsonify_ServerStats(this, __registry) } }
    val updates = this.updates
    if (updates != null) builder.putArray("updates") {
        for (item in updates) {
            pushValue { value { item.jsonify_Update(this, __registry) } }
        }
    }
}
/**
 * accessToken and logoutUrl are required; expires, a nested {"value": ...} object, and
 * refreshToken are optional. The values go to the constructor by position.
 */
suspend fun JsonElement.parse_TokenInfo(context: CallContext): TokenInfo = TokenInfo(
    this.asObject()["accessToken"]!!.asValue().stringValue(),
    this.asObject()["expires"]?.parse_KDateTime(context),
    this.asObject()["refreshToken"]?.asValue()?.stringValue(),
    this.asObject()["logoutUrl"]!!.asValue().stringValue())
/**
 * expires is written as a nested object and refreshToken as a string, each only when it is
 * non-null.
 */
fun circlet.platform.api.oauth.TokenInfo.jsonify_TokenInfo(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val builder = __builder
    builder.put("accessToken", this.accessToken)
    val expires = this.expires
    if (expires != null) builder.putValue("expires") { value { expires.jsonify_KDateTime(this, __registry) } }
    builder.put("logoutUrl", this.logoutUrl)
    val refreshToken = this.refreshToken
    if (refreshToken != null) builder.put("refreshToken", refreshToken)
}

/**
 * A plain function rather than an extension: it takes the element as a parameter and parses each
 * entry with parse_ExternalAPICallStat into an array.
 */
suspend fun parse_Array_ExternalAPICallStat(element: JsonElement, context: CallContext): Array<ExternalAPICallStat> = 
    element.asArray().elements().map{ it -> it.parse_ExternalAPICallStat(context) }.toTypedArray()

/**
 * Seven keys are required and throw when absent; clientTime and concurrentCalls are optional.
 * requestPayload is kept as the raw element through asSelf, and dbQueries and externalCalls are
 * parsed into arrays.
 */
suspend fun JsonElement.parse_ServerStats(context: CallContext): ServerStats {
    val element = this
    val o_requestPath = ((element.asObject()).get("requestPath"))!!.asValue().stringValue()  
    val o_requestPayload = ((element.asObject()).get("requestPayload"))!!.asSelf()  
    val o_responseSize = ((element.asObject()).get("responseSize"))!!.asValue().intValue()  
    val o_limitsTokensRemaining = ((element.asObject()).get("limitsTokensRemaining"))!!.asValue().longValue()  
    val o_timeSpent = ((element.asObject()).get("timeSpent"))!!.asValue().intValue()  
    val o_dbQueries = ((element.asObject()).get("dbQueries"))!!.parse_Array_DBQueryStat(context)  
    val o_externalCalls = parse_Array_ExternalAPICallStat(((element.asObject()).get("externalCalls"))!!, context)  
    val o_clientTime = (element.asObject()).get("clientTime")?.asValue()?.longValue()
    val o_concurrentCalls = (element.asObject()).get("concurrentCalls")?.asValue()?.intValue()
    return ServerStats(
        requestPath=o_requestPath,
        requestPayload=o_requestPayload,
        responseSize=o_responseSize,
        limitsTokensRemaining=o_limitsTokensRemaining,
        timeSpent=o_timeSpent,
        dbQueries=o_dbQueries,
        externalCalls=o_externalCalls,
        clientTime=o_clientTime,
        concurrentCalls=o_concurrentCalls);
}

/**
 * Reads the four Update fields without looking at "className", so it accepts both jsonify_Update
 * output and an Update written with a discriminator.
 */
suspend fun parse_Update(element: JsonElement, context: CallContext): ArenaResponse.Update {
    val o_arenaId = ((element.asObject()).get("arenaId"))!!.asValue().stringValue()  
    val o_etag = ((element.asObject()).get("etag"))!!.asValue().stringValue()  
    val o_records = ((element.asObject()).get("records"))!!.parse_List_JsonObject(context)  
    val o_full = ((element.asObject()).get("full"))!!.asValue().boolValue()  
    return ArenaResponse.Update(
        arenaId=o_arenaId,
        etag=o_etag,
        records=o_records,
        full=o_full);
}

/**
 * Parses each element with parse_Update in array order and copies the result into an array.
 */
suspend fun JsonElement.parse_Array_Update(context: CallContext): Array<ArenaResponse.Update> = 
    asArray().elements().map{ it -> parse_Update(it, context) }.toTypedArray()
