/*
 * Client-side proxy for a resource-status service that turns three queries into live subscriptions
 * over a shared ApiService. Each method builds a Jackson JSON object payload and creates a flux
 * channel whose id joins the method's qualified name with a fresh id from the service. It then
 * calls "flux/ResourcesStatusService" with that channel id in the packet meta and parses the reply
 * as the initial list. Later packets on the channel go through the same list parser, so the caller
 * gets the first snapshot and the updates together as an InitializedChannel.
 */
package circlet.pipelines.api.impl

import circlet.client.api.ProjectIdentifier
import circlet.pipelines.api.ResourcesStatusDTO
import circlet.pipelines.types.Branch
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
import runtime.json.JsonObjectWrapper
import runtime.json.jackson

/**
 * Every call goes through the one __service passed in, which also supplies channel ids, the
 * serialization registry and the version registration done in init.
 */
internal class ResourcesStatusServiceProxy(val __service : ApiService) : circlet.pipelines.api.ResourcesStatusService {
    override suspend fun jobExecutionsResourcesStatus(lifetime : LifetimeSource, jobExecutionIds : List<kotlin.String>) : InitializedChannel<out List<ResourcesStatusDTO.JobExecution>, out List<ResourcesStatusDTO.JobExecution>> {
        // The payload is an object with a single array field, e.g. ids ["a","b"] become
        // {"jobExecutionIds":["a","b"]}; an empty list still sends an empty array.
        val _payload = run {
            val factory = JsonNodeFactory(false)
            val node = factory.objectNode()
            val __object = JsonBuilderContext(node, factory, jackson)
            __object.run {
                "jobExecutionIds".putArray {
                    jobExecutionIds.forEach { push(it) }
                }
            }
            JsonObjectWrapper(node)
        }
        // Appending nextId() keeps ids distinct between calls, so two subscriptions to the same
        // method still get separate channels.
        val channelId = FluxId<List<ResourcesStatusDTO.JobExecution>>("ResourcesStatusService::jobExecutionsResourcesStatus/" + __service.nextId())
        // The channel is bound to the caller's lifetime, and each incoming packet is parsed with a
        // new CallContext built on the service.
        val channel = channel<List<ResourcesStatusDTO.JobExecution>>(channelId, __service, lifetime, { _packet ->
            val context = CallContext(__service)
            ParseResult(_packet.payload.parse_List_JobExecution(context), context)
        })
        // PacketMeta carries channelId.fluxId, which links this call to the channel created just
        // above; the initial reply is parsed with the same list parser as later packets.
        val initial = __service.makeCallNotNull("flux/ResourcesStatusService", "jobExecutionsResourcesStatus", _payload, false, PacketMeta(null, channelId.fluxId, 1, null), { _payload, _context ->
            _payload.parse_List_JobExecution(_context)
        })
        return InitializedChannel(channel, initial)
    }
    
    override suspend fun jobsResourcesStatus(lifetime : LifetimeSource, jobIds : List<kotlin.String>, project : ProjectIdentifier, branch : Branch) : InitializedChannel<out List<ResourcesStatusDTO.Job>, out List<ResourcesStatusDTO.Job>> {
        val _payload = run {
            val factory = JsonNodeFactory(false)
            val node = factory.objectNode()
            val __object = JsonBuilderContext(node, factory, jackson)
            __object.run {
                "jobIds".putArray {
                    jobIds.forEach { push(it) }
                }
            }
            // Project and branch are written as nested objects: a fresh object node is filled by
            // the matching jsonify function using the service registry, then attached under its
            // key through nodeSetter.
            __object.putContext("project").also { __objectContext ->
                val objNode = __objectContext.factory.objectNode()
                val __projectContextObject = JsonBuilderContext(objNode, __objectContext.factory, __objectContext.mapper)
                jsonify_ProjectIdentifier(project, __projectContextObject, __service.registry)
                __objectContext.nodeSetter(objNode)
            }
            __object.putContext("branch").also { __objectContext ->
                val objNode = __objectContext.factory.objectNode()
                val __branchContextObject = JsonBuilderContext(objNode, __objectContext.factory, __objectContext.mapper)
                jsonify_Branch(branch, __branchContextObject, __service.registry)
                __objectContext.nodeSetter(objNode)
            }
            JsonObjectWrapper(node)
        }
        val channelId = FluxId<List<ResourcesStatusDTO.Job>>("ResourcesStatusService::jobsResourcesStatus/" + __service.nextId())
        val channel = channel<List<ResourcesStatusDTO.Job>>(channelId, __service, lifetime, { _packet ->
            val context = CallContext(__service)
            ParseResult(_packet.payload.parse_List_Job(context), context)
        })
        val initial = __service.makeCallNotNull("flux/ResourcesStatusService", "jobsResourcesStatus", _payload, false, PacketMeta(null, channelId.fluxId, 1, null), { _payload, _context ->
            _payload.parse_List_Job(_context)
        })
        return InitializedChannel(channel, initial)
    }
    
    override suspend fun stepExecutionsResourcesStatus(lifetime : LifetimeSource, jobExecutionId : kotlin.String) : InitializedChannel<out List<ResourcesStatusDTO.StepExecution>, out List<ResourcesStatusDTO.StepExecution>> {
        val _payload = run {
            val factory = JsonNodeFactory(false)
            val node = factory.objectNode()
            val __object = JsonBuilderContext(node, factory, jackson)
            // Unlike the other two methods, the request names a single job execution, so it is
            // sent as a plain string field rather than an array.
            __object.put("jobExecutionId", jobExecutionId)
            JsonObjectWrapper(node)
        }
        val channelId = FluxId<List<ResourcesStatusDTO.StepExecution>>("ResourcesStatusService::stepExecutionsResourcesStatus/" + __service.nextId())
        val channel = channel<List<ResourcesStatusDTO.StepExecution>>(channelId, __service, lifetime, { _packet ->
            val context = CallContext(__service)
            ParseResult(_packet.payload.parse_List_StepExecution(context), context)
        })
        val initial = __service.makeCallNotNull("flux/ResourcesStatusService", "stepExecutionsResourcesStatus", _payload, false, PacketMeta(null, channelId.fluxId, 1, null), { _payload, _context ->
            _payload.parse_List_StepExecution(_context)
        })
        return InitializedChannel(channel, initial)
    }
    
    
    init {
        // Registers a version string under the service name as soon as the proxy is constructed,
        // before any of its methods can run.
        __service.registerVersion("ResourcesStatusService", "85cccf20064f78bde2cbb9161df64346fad61b2d")
    }
}
