package circlet.platform.api.services.impl

import circlet.platform.api.CallContext
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.api.services.ArenaResponse
import circlet.platform.api.services.ArenasFailureReason
import circlet.platform.api.services.LoadArenaRequest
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
import runtime.json.stringValue

fun JsonElement.parse_String(context: CallContext): String{
    val it =this
    return it.asValue().stringValue()}

fun String.jsonify_String(__builder: runtime.json.JsonValueBuilderContext, __registry: circlet.platform.api.serialization.ExtendableSerializationRegistry){
    val it =this
    __builder.value(it)
}

public suspend fun JsonElement.parse_List_String(context: CallContext): kotlin.collections.List<String>{
    val _elements = asArray().elements()
    // The list is sized to the element count, and an empty JSON array gives an empty list.
    val _l1 = ArrayList<String>(_elements.size)
    var _r1: String
    _elements.forEach {
        _r1 =it.asValue().stringValue()
        _l1.add(_r1)
    }
    return _l1
}

fun kotlin.collections.List<String>.jsonify_List_String(__builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry){
    val objNode = __builder.factory.arrayNode()
    val arr = runtime.json.JsonArrayBuilderContext(objNode, __builder.factory, __builder.mapper)

    this.forEach {
        it->
        arr.push(it)
    }
    __builder.nodeSetter(objNode)
}

public suspend fun JsonElement.parse_LoadArenaRequest(context: CallContext): LoadArenaRequest{
    // arenaId, etag and loadFully are all required, and a missing key throws at the !!.
    val _P_arenaId = this.asObject().get("arenaId")!!
    val arenaId =_P_arenaId.asValue().stringValue()
    val _P_etag = this.asObject().get("etag")!!
    val etag =_P_etag.asValue().stringValue()
    val _P_loadFully = this.asObject().get("loadFully")!!
    val loadFully =_P_loadFully.asValue().boolValue()
    return LoadArenaRequest (arenaId = arenaId, etag = etag, loadFully = loadFully)}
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
    // This objNode is the array node from the outer scope, because the objNode inside the loop
    // only shadows it for each element.
    __builder.nodeSetter(objNode)
}

public suspend fun JsonElement.parse_ArenasFailureReasonNullable(context: CallContext): ArenasFailureReason?{
    // The registry chooses the concrete failure type from the object itself, and its result may be
    // null even when "reason" is present.
    return context.registry.tryDeserialize(this.asObject(), context)
}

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

public suspend fun JsonElement.parse_ArenaResponse(context: CallContext): circlet.platform.api.services.ArenaResponse{
    // The "className" field picks the ArenaResponse subtype, so it must come before any other
    // field is read; if it is absent, parsing stops with "Class name is not found".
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
            // Unlike the other fields, "reason" is optional: a missing key gives a null reason
            // instead of failing.
            val _P_reason = this.asObject().get("reason")
            val reason =_P_reason?.parse_ArenasFailureReasonNullable(context)
            return ArenaResponse.Failed (arenaId = arenaId, reason = reason)
        }
    }
    // This is reached only when "className" matches none of the three subtypes above, so an
    // unknown subtype is an error rather than a null.
    kotlin.error("Class name is not recognized")
}
