/*
 * Implements LogService on the client, where each method opens a live log tail over the ApiService
 * it was built with. Every method follows the same order: it writes the arguments into a fresh
 * JSON object, makes a flux id from the method name plus __service.nextId(), and registers a
 * channel under that id that parses each incoming payload as a NewLogsEvent. It then makes one
 * call to "flux/LogService" whose PacketMeta carries the same flux id, and parses the reply as the
 * initial LogsDTO. The methods differ only in the identifiers they send and in the flux-id prefix.
 */
package circlet.pipelines.api.impl

import circlet.pipelines.api.LogService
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
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import libraries.coroutines.extra.LifetimeSource
import runtime.json.JsonBuilderContext
import runtime.json.JsonObject
import runtime.json.JsonObjectWrapper
import runtime.json.jackson

// Client-side proxy for circlet.pipelines.api.LogService
internal class LogServiceProxy(
    val __service: ApiService
) : LogService {
    init {
        // Runs once per proxy instance, during construction, so the service name and its fixed
        // version string are registered before any method below can send a call.
        __service.registerVersion("LogService", "f5b551c44359fa9b66c92049853df711a1374a19")
    }

    /**
    Returns a live flux of new logs from a job
     */
    override suspend fun getJobTail(
        lifetime: LifetimeSource,
        jobExecutionId: String,
        size: Int
    ): InitializedChannel<NewLogsEvent, LogsDTO?> {
        // A new factory and root node are made on every call, so payloads never share nodes
        // between concurrent tail requests.
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        // Each put writes a field into rootNode, and keys appear in the payload in the order they
        // are put.
        with(JsonBuilderContext(rootNode, factory, jackson)) {
            put("jobExecutionId", jobExecutionId)
            put("size", size)
        }
        // The tree is wrapped as the JsonObject that makeCallNotNull sends as the call body.
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        // If nextId() yields 7, the id is "LogService::getJobTail/7". The channel and the call can
        // only be matched while nextId() keeps returning distinct values.
        val _fluxId = FluxId<NewLogsEvent>("LogService::getJobTail/" + __service.nextId())
        // The channel lives under the caller's lifetime. Each packet gets its own CallContext, and
        // its payload is parsed into a NewLogsEvent.
        val channel = channel(_fluxId, __service, lifetime, {
            val context = CallContext(__service)
            ParseResult(parse_NewLogsEvent(it.payload, context), context)
        })
    
        // The flux id in PacketMeta ties this call to the channel registered above. The reply body
        // is parsed into the LogsDTO that becomes the channel's initial value.
        val initial = __service.makeCallNotNull("flux/LogService", "getJobTail", _payload, false, PacketMeta(fluxId = _fluxId.fluxId)) { rawForInitial, context ->
            parse_LogsDTO(rawForInitial, context)
        }
    
        // The caller receives the live event stream paired with the snapshot returned by the
        // initial call.
        return InitializedChannel(channel, initial)
    }

    /**
    Returns a live flux of new logs from a step
     */
    override suspend fun getStepTail(
        lifetime: LifetimeSource,
        jobExecutionId: String,
        stepExecutionId: String,
        size: Int
    ): InitializedChannel<NewLogsEvent, LogsDTO?> {
        // Same flow as getJobTail, but stepExecutionId is added so the tail is narrowed to a
        // single step of the job.
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        with(JsonBuilderContext(rootNode, factory, jackson)) {
            put("jobExecutionId", jobExecutionId)
            put("stepExecutionId", stepExecutionId)
            put("size", size)
        }
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        // The prefix names getStepTail, so ids from different tail methods stay distinct even when
        // nextId() values coincide.
        val _fluxId = FluxId<NewLogsEvent>("LogService::getStepTail/" + __service.nextId())
        val channel = channel(_fluxId, __service, lifetime, {
            val context = CallContext(__service)
            ParseResult(parse_NewLogsEvent(it.payload, context), context)
        })
    
        val initial = __service.makeCallNotNull("flux/LogService", "getStepTail", _payload, false, PacketMeta(fluxId = _fluxId.fluxId)) { rawForInitial, context ->
            parse_LogsDTO(rawForInitial, context)
        }
    
        return InitializedChannel(channel, initial)
    }

    /**
    Returns a live flux of new logs from a service container
     */
    override suspend fun getServiceTail(
        lifetime: LifetimeSource,
        jobExecutionId: String,
        stepExecutionId: String,
        query: ServiceContainerQuery,
        size: Int
    ): InitializedChannel<NewLogsEvent, LogsDTO?> {
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        with(JsonBuilderContext(rootNode, factory, jackson)) {
            put("jobExecutionId", jobExecutionId)
            put("stepExecutionId", stepExecutionId)
            // The query is written as a nested object node under "query"
            val queryContext = putContext("query")
            // The nested node is built with the query context's own factory and mapper, not the
            // outer factory.
            val queryNode = queryContext.factory.objectNode()
            // jsonify_ServiceContainerQuery fills queryNode from the query's fields, using the
            // service registry.
            jsonify_ServiceContainerQuery(query, JsonBuilderContext(queryNode, queryContext.factory, queryContext.mapper), __service.registry)
            // This invocation is what attaches queryNode under "query". Without it, the payload
            // would have no query field.
            queryContext.nodeSetter.invoke(queryNode)
            // Size is written after the nested query, so it follows "query" in key order.
            put("size", size)
        }
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        val _fluxId = FluxId<NewLogsEvent>("LogService::getServiceTail/" + __service.nextId())
        val channel = channel(_fluxId, __service, lifetime, {
            val context = CallContext(__service)
            ParseResult(parse_NewLogsEvent(it.payload, context), context)
        })
    
        val initial = __service.makeCallNotNull("flux/LogService", "getServiceTail", _payload, false, PacketMeta(fluxId = _fluxId.fluxId)) { rawForInitial, context ->
            parse_LogsDTO(rawForInitial, context)
        }
    
        return InitializedChannel(channel, initial)
    }

    /**
    Returns a live flux of new logs from a worker's service logs
     */
    override suspend fun getWorkerServiceLogsTail(
        lifetime: LifetimeSource,
        workerId: String,
        size: Int
    ): InitializedChannel<NewLogsEvent, LogsDTO?> {
        // The worker tail is keyed only by workerId, so its payload carries no job or step
        // identifiers.
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        with(JsonBuilderContext(rootNode, factory, jackson)) {
            put("workerId", workerId)
            put("size", size)
        }
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        val _fluxId = FluxId<NewLogsEvent>("LogService::getWorkerServiceLogsTail/" + __service.nextId())
        val channel = channel(_fluxId, __service, lifetime, {
            val context = CallContext(__service)
            ParseResult(parse_NewLogsEvent(it.payload, context), context)
        })
    
        // The method name sent here must match the flux-id prefix used above.
        val initial = __service.makeCallNotNull("flux/LogService", "getWorkerServiceLogsTail", _payload, false, PacketMeta(fluxId = _fluxId.fluxId)) { rawForInitial, context ->
            parse_LogsDTO(rawForInitial, context)
        }
    
        return InitializedChannel(channel, initial)
    }

    /**
    Returns a live flux of new logs from a step action
     */
    override suspend fun getStepActionTail(
        lifetime: LifetimeSource,
        jobExecutionId: String,
        stepExecutionId: String,
        stepExecutionActionId: String,
        size: Int
    ): InitializedChannel<NewLogsEvent, LogsDTO?> {
        // This is the deepest scope: the job, step and action ids are all sent with the size.
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        with(JsonBuilderContext(rootNode, factory, jackson)) {
            put("jobExecutionId", jobExecutionId)
            put("stepExecutionId", stepExecutionId)
            put("stepExecutionActionId", stepExecutionActionId)
            put("size", size)
        }
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        val _fluxId = FluxId<NewLogsEvent>("LogService::getStepActionTail/" + __service.nextId())
        val channel = channel(_fluxId, __service, lifetime, {
            val context = CallContext(__service)
            ParseResult(parse_NewLogsEvent(it.payload, context), context)
        })
    
        // As in the other tails, the reply is parsed as the LogsDTO snapshot for this action.
        val initial = __service.makeCallNotNull("flux/LogService", "getStepActionTail", _payload, false, PacketMeta(fluxId = _fluxId.fluxId)) { rawForInitial, context ->
            parse_LogsDTO(rawForInitial, context)
        }
    
        return InitializedChannel(channel, initial)
    }

    /**
    Returns a live flux of new logs from an evaluation
     */
    override suspend fun getEvaluationTail(
        lifetime: LifetimeSource,
        evaluationId: String,
        size: Int
    ): InitializedChannel<NewLogsEvent, LogsDTO?> {
        // An evaluation tail is identified by evaluationId alone, together with the requested
        // size.
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        with(JsonBuilderContext(rootNode, factory, jackson)) {
            put("evaluationId", evaluationId)
            put("size", size)
        }
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        val _fluxId = FluxId<NewLogsEvent>("LogService::getEvaluationTail/" + __service.nextId())
        val channel = channel(_fluxId, __service, lifetime, {
            val context = CallContext(__service)
            ParseResult(parse_NewLogsEvent(it.payload, context), context)
        })
    
        // The call uses the same "flux/LogService" route, and the method name is the only thing
        // that selects the evaluation tail.
        val initial = __service.makeCallNotNull("flux/LogService", "getEvaluationTail", _payload, false, PacketMeta(fluxId = _fluxId.fluxId)) { rawForInitial, context ->
            parse_LogsDTO(rawForInitial, context)
        }
    
        // The returned channel stays open under the given lifetime, and its initial value comes
        // from the call above.
        return InitializedChannel(channel, initial)
    }
}
