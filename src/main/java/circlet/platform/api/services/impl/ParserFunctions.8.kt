package circlet.platform.api.services.impl

import circlet.platform.api.CallContext
import circlet.platform.api.CallData
import circlet.platform.api.DBQueryStat
import circlet.platform.api.ExternalAPICallStat
import circlet.platform.api.PacketMeta
import circlet.platform.api.ResolveStatsJson
import circlet.platform.api.ServerStats
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.api.services.ArenaResponse
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import runtime.ValidationError
import runtime.json.JsonArrayBuilderContext
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.JsonObject
import runtime.json.JsonValueBuilderContext
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.get
import runtime.json.stringValue

// JSON serialization of server stats, arena updates and call data, and parsing of validation errors.

fun ServerStats.jsonify_ServerStats(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // Keys are written in alphabetical order, from clientTime to timeSpent. A new field should
    // keep that order so the output key order stays stable.
    val serverStats = this
    with(__builder) {
        // Nullable scalars are left out entirely when null, never written as JSON null. Lists in
        // this function are always written.
        serverStats.clientTime?.let { put("clientTime", it) }
        serverStats.concurrentCalls?.let { put("concurrentCalls", it) }
        run {
            val __fieldName: String = "dbQueries"
            val __array: ArrayNode = __factory.arrayNode()
            // The array is attached to the field before any element is added, so an empty
            // dbQueries list still writes "dbQueries": [] rather than leaving the key out.
            __node.set<JsonNode>(__fieldName, __array)
            val __arrayContext = JsonArrayBuilderContext(__array, __factory, __mapper)
            serverStats.dbQueries.forEach {
                // Each element is built into its own fresh ObjectNode, then handed to the array
                // slot through nodeSetter once it is complete.
                val __valueContext: JsonValueBuilderContext = __arrayContext.pushContext()
                val __objNode: ObjectNode = __valueContext.factory.objectNode()
                it.jsonify_DBQueryStat(JsonBuilderContext(__objNode, __valueContext.factory, __valueContext.mapper), __registry)
                __valueContext.nodeSetter(__objNode)
            }
        }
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
        put("limitsTokensRemaining", serverStats.limitsTokensRemaining)
        put("requestPath", serverStats.requestPath)
        put("requestPayload", serverStats.requestPayload)
        put("responseSize", serverStats.responseSize)
        put("timeSpent", serverStats.timeSpent)
    }
}

fun ArenaResponse.Update.jsonify_Update(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val update = this
    with(__builder) {
        put("arenaId", update.arenaId)
        put("etag", update.etag)
        put("full", update.full)
        run {
            val `__fieldName`: String = "records"
            val `__array`: ArrayNode = __factory.arrayNode()
            `__node`.set<JsonNode>(`__fieldName`, `__array`)
            val __arrayContext = JsonArrayBuilderContext(`__array`, __factory, __mapper)
            // Records are already JSON objects, so they are pushed as they are, with no per-record
            // serializer.
            update.records.forEach { record: JsonObject ->
                __arrayContext.push(record)
            }
        }
    }
}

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
            // Nested stats reuse jsonify_ServerStats, so its null-omission and empty-array rules
            // apply here too.
            stats.jsonify_ServerStats(JsonBuilderContext(__objNode, __valueContext.factory, __valueContext.mapper), __registry)
            __valueContext.nodeSetter(__objNode)
        }
        put("time", callData.time)
        // A null updates list omits the key, while an empty list writes "updates": [], so readers
        // can tell the two apart.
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

suspend fun JsonElement.parse_ValidationError(context: CallContext): ValidationError {
    // "message" is required: if the key is absent, `!!` throws NullPointerException instead of
    // returning an error object. "parameter" is optional and becomes null when absent.
    val `__value0`: String = asObject()["message"]!!.asValue().stringValue()
    val `__value1`: String? = asObject()["parameter"]?.asValue()?.stringValue()
    return ValidationError(`__value0`, `__value1`)
}
