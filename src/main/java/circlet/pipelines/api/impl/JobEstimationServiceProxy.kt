/*
 * Opens a live feed of remaining-time estimates for one execution and returns it together with the
 * first snapshot. It builds a JSON payload holding the execution id and mints a fresh flux id. It
 * then creates a channel that parses incoming packets into change events, and makes a call tagged
 * with that same id to fetch the initial list.
 */
package circlet.pipelines.api.impl

import circlet.pipelines.api.JobEstimationService
import circlet.pipelines.api.RemainTimeChangedEvent
import circlet.pipelines.api.RemainTimeDTO
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import libraries.coroutines.extra.LifetimeSource
import runtime.json.JsonBuilderContext
import runtime.json.JsonObject
import runtime.json.JsonObjectWrapper
import runtime.json.jackson

internal class JobEstimationServiceProxy(val __service: circlet.platform.client.ApiService) : JobEstimationService {

    init {
        // Runs once per proxy instance, before any method can be called.
        __service.registerVersion("JobEstimationService", "1ec0ddecfdb80bfba1e655af7d159551a3ef4214")
    }

    public override suspend fun estimationChannel(lifetime: LifetimeSource, executionId: String): InitializedChannel<RemainTimeChangedEvent, List<RemainTimeDTO>> {
        val _factory = JsonNodeFactory(false)
        val _rootNode = _factory.objectNode()
        JsonBuilderContext(_rootNode, _factory, jackson).put("executionId", executionId)
        val _payload: JsonObject = JsonObjectWrapper(_rootNode)
        // The counter from nextId keeps each subscription's flux id distinct.
        val _flux: FluxId<RemainTimeChangedEvent> = FluxId("JobEstimationService::estimationChannel/" + __service.nextId())
        val _channel = channel(_flux, __service, lifetime) { _packet ->
            val _context = CallContext(__service)
            ParseResult(_packet.payload.parse_RemainTimeChangedEvent(_context), _context)
        }

        // The PacketMeta carries the channel's flux id, tying this call to the channel created
        // above.
        val _initial = __service.makeCallNotNull<List<RemainTimeDTO>>("flux/JobEstimationService", "estimationChannel", _payload, false, PacketMeta(fluxId = _flux.fluxId), { json, context -> json.parse_List_RemainTimeDTO(context) })
        return InitializedChannel(_channel, _initial)
    }

}
