/*
 * Client-side proxy for ComputeTaskLogService that opens live log tails through ApiService. Each
 * method builds a JSON payload from its arguments, creates a channel under a fresh flux id whose
 * packets parse into NewLogsEvent, and then makes one call to "flux/ComputeTaskLogService" that
 * carries that flux id in its packet meta. The parsed LogsDTO reply is returned as the initial
 * value, paired with the channel. The three methods differ only in payload fields and method name,
 * and all share the single __service instance.
 */
package circlet.pipelines.api.impl

import circlet.pipelines.api.ComputeTaskLogService
import circlet.pipelines.api.LogsDTO
import circlet.pipelines.api.NewLogsEvent
import circlet.pipelines.api.ServiceContainerQuery
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel
import libraries.coroutines.extra.LifetimeSource
import runtime.json.JsonObjectWrapper
import runtime.json.jsonObjectNode

class ComputeTaskLogServiceProxy(val __service: ApiService): ComputeTaskLogService {
    /**
     * Registration runs in the constructor, so it happens before any method can make a call.
     */
    init { __service.registerVersion("ComputeTaskLogService", "7994546486f0d8032deb4fcb19058ef47ff60ea0")
    }
    
    /**
     * Tails a whole compute task; size is sent unchanged, and the channel's life is bound to
     * lifetime.
     */
    override suspend fun getComputeExecutionTail(lifetime: LifetimeSource, computeTaskId: String, size: Int): InitializedChannel<NewLogsEvent, LogsDTO> {
        val _payload = JsonObjectWrapper(jsonObjectNode {
            put("computeTaskId", computeTaskId)
            put("size", size)
        })
        // __service.nextId() is appended so that each call gets its own flux id, e.g.
        // "ComputeTaskLogService::getComputeExecutionTail/" followed by the id.
        val fluxId = FluxId<NewLogsEvent>("ComputeTaskLogService::getComputeExecutionTail/${__service.nextId()}")
        // Each pushed packet gets a fresh CallContext before its payload is parsed into
        // NewLogsEvent.
        val channel = channel(fluxId, __service, lifetime) { packet ->
            val context = CallContext(__service)
            ParseResult(parse_NewLogsEvent(packet.payload, context), context)
        }
        // The flux id in the meta ties the server call to the channel created just above.
        val meta = PacketMeta(null, fluxId.fluxId, 1, null)
        // makeCallNotNull's reply is parsed into LogsDTO and serves as the initial snapshot.
        val initial = __service.makeCallNotNull(
            "flux/ComputeTaskLogService",
            "getComputeExecutionTail",
            _payload,
            false,
            meta) { element, ctx -> parse_LogsDTO(element, ctx) }
        return InitializedChannel(channel, initial)
    }
    
    /**
     * Same flow as the task tail, narrowed to one step execution, with a ServiceContainerQuery
     * selecting the service container.
     */
    override suspend fun getComputeServiceTail(lifetime: LifetimeSource, computeTaskId: String, stepExecutionId: String, query: ServiceContainerQuery, size: Int): InitializedChannel<NewLogsEvent, LogsDTO> {
        val _payload = JsonObjectWrapper(jsonObjectNode {
            put("computeTaskId", computeTaskId)
            put("stepExecutionId", stepExecutionId)
            "query".putValue { value { jsonify_ServiceContainerQuery(query, this, __service.registry) } }
            put("size", size)
        })
        val fluxId = FluxId<NewLogsEvent>("ComputeTaskLogService::getComputeServiceTail/${__service.nextId()}")
        val channel = channel(fluxId, __service, lifetime) { packet ->
            val context = CallContext(__service)
            ParseResult(parse_NewLogsEvent(packet.payload, context), context)
        }
        val meta = PacketMeta(null, fluxId.fluxId, 1, null)
        val initial = __service.makeCallNotNull(
            "flux/ComputeTaskLogService",
            "getComputeServiceTail",
            _payload,
            false,
            meta) { element, ctx -> parse_LogsDTO(element, ctx) }
        return InitializedChannel(channel, initial)
    }
    
    /**
     * Step-level tail: same flow as the others, but with no query.
     */
    override suspend fun getComputeStepTail(lifetime: LifetimeSource, computeTaskId: String, stepExecutionId: String, size: Int): InitializedChannel<NewLogsEvent, LogsDTO> {
        val _payload = JsonObjectWrapper(jsonObjectNode {
            put("computeTaskId", computeTaskId)
            put("stepExecutionId", stepExecutionId)
            put("size", size)
        })
        val fluxId = FluxId<NewLogsEvent>("ComputeTaskLogService::getComputeStepTail/${__service.nextId()}")
        val channel = channel(fluxId, __service, lifetime) { packet ->
            val context = CallContext(__service)
            ParseResult(parse_NewLogsEvent(packet.payload, context), context)
        }
        val meta = PacketMeta(null, fluxId.fluxId, 1, null)
        val initial = __service.makeCallNotNull(
            "flux/ComputeTaskLogService",
            "getComputeStepTail",
            _payload,
            false,
            meta) { element, ctx -> parse_LogsDTO(element, ctx) }
        return InitializedChannel(channel, initial)
    }
    
}
