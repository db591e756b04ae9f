package circlet.platform.api.services.impl

import circlet.platform.api.CallContext
import circlet.platform.api.CallData
import circlet.platform.api.DBQueryStat
import circlet.platform.api.ExternalAPICallStat
import circlet.platform.api.PacketMeta
import circlet.platform.api.ResolveStatsJson
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import runtime.json.asObject
import runtime.json.asSelf
import runtime.json.asValue
import runtime.json.get
import runtime.json.intValue
import runtime.json.longValue
import runtime.json.stringValue

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
suspend fun runtime.json.JsonElement.parse_CallData(context: CallContext): CallData {
    // time, key, service, method and payload must be present: a missing one fails the `!!` with a
    // NullPointerException. The other fields are optional and become null when absent.
    return CallData(
        time = 
            (asValue(get(asObject(this), "time")!!)).longValue(), 
        key = 
            (asValue(get(asObject(this), "key")!!)).intValue(), 
        service = 
            (asValue(get(asObject(this), "service")!!)).stringValue(), 
        method = 
            (asValue(get(asObject(this), "method")!!)).stringValue(), 
        payload = 
            (asObject(get(asObject(this), "payload")!!)), 
        meta = 
            (get(asObject(this), "meta")?.let {it.parse_PacketMeta(context = context)}), 
        resolveStats = 
            (get(asObject(this), "resolveStats")?.let {it.parse_ResolveStatsJson(context = context)}), 
        stats = 
            (get(asObject(this), "stats")?.let {it.parse_ServerStats(context = context)}), 
        response = 
            (get(asObject(this), "response")?.let {it.asSelf()}), 
        updates = 
            (get(asObject(this), "updates")?.let {it.parse_Array_Update(context = context)})
    )
}

fun PacketMeta.jsonify_PacketMeta(__builder: runtime.json.JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // Null fields are left out of the output entirely rather than written as JSON null. An empty
    // extensionClasses list still writes an empty array.
    this.extensionClasses?.let { classes -> with(__builder) { "extensionClasses".putArray { classes.forEach { push(it) } } } }
    this.pushId?.let { __builder.put("pushId", it) }
}

fun ResolveStatsJson.jsonify_ResolveStatsJson(__builder: runtime.json.JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("hops", this.hops)
    __builder.put("refs", this.refs)
    // Each entry of the sequence is written as a nested array of strings
    with(__builder) {
        "refsSequence".putArray {
            // Inside with(__builder) and the array lambdas, plain `this` is the builder, so the
            // labelled receiver is needed to reach the stats object.
            this@jsonify_ResolveStatsJson.refsSequence.forEach { refs ->
                pushArray {
                    refs.forEach { push(it) }
                }
            }
        }
    }

}

fun DBQueryStat.jsonify_DBQueryStat(__builder: runtime.json.JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("query", this.query)
    __builder.put("stackTrace", this.stackTrace)
    __builder.put("timeSpent", this.timeSpent)
}

fun ExternalAPICallStat.jsonify_ExternalAPICallStat(__builder: runtime.json.JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("query", this.query)
    __builder.put("timeSpent", this.timeSpent)
}
