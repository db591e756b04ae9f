package circlet.platform.api.services.impl

import circlet.platform.api.AccessRecord
import circlet.platform.api.CallContext
import circlet.platform.api.DBQueryStat
import circlet.platform.api.ExternalAPICallStat
import circlet.platform.api.PacketMeta
import circlet.platform.api.ResolveStatsJson
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.elements
import runtime.json.get
import runtime.json.intValue
import runtime.json.stringValue

/**
 * A null userAgent leaves its key out of the output entirely, while address is always written.
 */
fun AccessRecord.jsonify_AccessRecord(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry): Unit {
    __builder.put("address", address)
    // The time is always written as an object node, left empty when there is no time
    __builder.putValue("time") { value { time?.jsonify_KDateTime(this, __registry) } }
    (this.userAgent)?.let{__builder.put("userAgent", it)}
}

/**
 * Element order is kept, so the array matches the JSON order.
 */
suspend fun JsonElement.parse_Array_String(context: CallContext): Array<String> = asArray().elements().map { it.asValue().stringValue() }.toTypedArray()

suspend fun JsonElement.parse_PacketMeta(context: CallContext): PacketMeta {
    // Both keys are optional here: an absent one becomes null in PacketMeta instead of failing the
    // parse.
    return PacketMeta((asObject().get("extensionClasses"))?.parse_Array_String(context), (asObject().get("pushId"))?.asValue()?.stringValue())
}

suspend fun JsonElement.parse_List_List_String(context: CallContext): List<List<String>> = asArray().elements().map { it.parse_List_String(context) }

suspend fun JsonElement.parse_ResolveStatsJson(context: CallContext): ResolveStatsJson {
    // All three keys are required: a missing one fails at !! with a NullPointerException instead
    // of a default value.
    return ResolveStatsJson(asObject().get("hops")!!.asValue().intValue(), asObject().get("refs")!!.asValue().intValue(), asObject().get("refsSequence")!!.parse_List_List_String(context))
}

suspend fun JsonElement.parse_DBQueryStat(context: CallContext): DBQueryStat {
    return DBQueryStat(asObject().get("timeSpent")!!.asValue().intValue(), asObject().get("query")!!.asValue().stringValue(), asObject().get("stackTrace")!!.asValue().stringValue())
}

suspend fun JsonElement.parse_Array_DBQueryStat(context: CallContext): Array<DBQueryStat> = asArray().elements().map { it.parse_DBQueryStat(context) }.toTypedArray()

suspend fun JsonElement.parse_ExternalAPICallStat(context: CallContext): ExternalAPICallStat {
    // Same shape as DBQueryStat without stackTrace; both keys are required via !!.
    return ExternalAPICallStat(asObject().get("timeSpent")!!.asValue().intValue(), asObject().get("query")!!.asValue().stringValue())
}
