/*
 * Forwards the ApplicationUiExtensionsUpdates interface to an ApiService. One call fetches the
 * current extensions as a parsed list. The other opens a flux channel, then sends the subscribing
 * call and returns that channel, which yields parsed updates.
 */
package circlet.client.api.impl

import circlet.client.api.apps.AppUiExtensionInternal
import circlet.client.api.apps.AppUiExtensionUpdate
import circlet.client.api.apps.ApplicationUiExtensionsUpdates
import circlet.platform.api.FluxId
import circlet.platform.api.PacketMeta
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel

import libraries.coroutines.extra.LifetimeSource

import kotlinx.coroutines.channels.ReceiveChannel

import runtime.json.JsonObjectWrapper
import runtime.json.objectNode

internal class ApplicationUiExtensionsUpdatesProxy(val __service: ApiService) : ApplicationUiExtensionsUpdates {
    
    init {
        // Registers the interface name with its version hash when the proxy is constructed.
        __service.registerVersion("ApplicationUiExtensionsUpdates", "10148310ff3b2204a3a8dfd13e0f806448e63461")
    }
    
    override suspend fun currentUiExtensions(): List<AppUiExtensionInternal> = objectNode {  }
        .let { node -> JsonObjectWrapper(node) }
        .let { payload -> __service.makeCallNotNull("ApplicationUiExtensionsUpdates", "currentUiExtensions", payload, true) { json, context -> parse_List_AppUiExtensionInternal(json, context) } }
    
    override suspend fun uiExtensionsUpdates(lifetime: LifetimeSource): ReceiveChannel<AppUiExtensionUpdate> = objectNode {  }
        .let { node -> JsonObjectWrapper(node) }
        .let { payload -> 
            val calleeFluxId = FluxId<AppUiExtensionUpdate>("ApplicationUiExtensionsUpdates::uiExtensionsUpdates/${__service.nextId()}")
            val channel = channel(calleeFluxId, __service, lifetime) { p ->
                    val context = CallContext(__service)
                    ParseResult(parse_AppUiExtensionUpdate(p.payload, context), context)
                } 
            // Packet metadata carries the same flux id the channel was opened with.
            val packetMeta = PacketMeta(null, calleeFluxId.fluxId, 1, null)
            __service.makeCall("flux/ApplicationUiExtensionsUpdates", "uiExtensionsUpdates", payload, false, packetMeta)
            channel
        }
}
