/*
 * Opens a live subscription to status updates for a list of channels. It puts the ids into a JSON
 * payload, builds a flux id for this call, and opens a channel that parses each pushed update. It
 * then makes an initial call carrying that flux id and returns its parsed result together with the
 * channel. Building the proxy registers the service version.
 */
package circlet.client.api.impl

import circlet.client.api.ChannelStatusService
import circlet.client.api.ChannelStatusUpdate
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel

import libraries.coroutines.extra.LifetimeSource

import runtime.json.jsonObjectNode

internal class ChannelStatusServiceProxy(val __service: ApiService) : ChannelStatusService {
    override suspend fun subscribeForUpdates(lifetime: LifetimeSource, channelIds: List<String>): InitializedChannel<ChannelStatusUpdate, ChannelStatusUpdate> {
        val _payload = runtime.json.JsonObjectWrapper(jsonObjectNode {
            "channelIds".putArray {
                channelIds.forEach { push(it) }
            }
        })
        // The nextId() suffix gives each call its own flux name.
        val fluxId = FluxId<ChannelStatusUpdate>("ChannelStatusService::subscribeForUpdates/${__service.nextId()}")
        val channel = channel(fluxId, __service, lifetime) { json ->
            val context = CallContext(__service)
            // Each pushed packet is parsed with a fresh CallContext.
            ParseResult(parse_ChannelStatusUpdate(json.payload, context), context)
        }
        val initial = __service.makeCallNotNull(
            "flux/ChannelStatusService",
            "subscribeForUpdates",
            _payload,
            false,
            PacketMeta(null, fluxId.fluxId, 1, null),
            { json, context -> parse_ChannelStatusUpdate(json, context) })
        return InitializedChannel(channel, initial)
    }
    init {
        __service.registerVersion("ChannelStatusService", "6b3442909344d6257b9aedb5323355153b4d7235")
    }
}
