/*
 * Implements the external link pattern service on the client by turning each method call into a
 * JSON request sent through the shared ApiService. Each method builds a fresh Jackson object node
 * and fills it with its arguments through JsonBuilderContext. It then wraps the node as a
 * JsonObject and hands it to makeCall or makeCallNotNull under the service name. getAllPatterns
 * also opens a channel keyed by a per-call flux id, so later packets keep updating the pattern
 * list after the first reply.
 */
package circlet.client.api.impl

import circlet.client.api.ExternalEntityPattern
import circlet.client.api.ExternalLinkPattern
import circlet.client.api.ExternalLinkPatternsService
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.Packet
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

internal class ExternalLinkPatternsServiceProxy(val __service: ApiService) : ExternalLinkPatternsService {
    init {
        // Registers the interface name with a fixed version string as soon as the proxy is built,
        // before any request can be sent.
        __service.registerVersion("ExternalLinkPatternsService", "c036ba5230b016d8358d592b2bb4499215dcb92b")
    }

    override suspend fun addPattern(pattern: String, linkReplacement: String) {
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        JsonBuilderContext(rootNode, factory, jackson).apply {
            // The argument names become the JSON keys, so the request carries exactly "pattern"
            // and "linkReplacement".
            put("pattern", pattern)
            put("linkReplacement", linkReplacement)
        }
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        __service.makeCall("ExternalLinkPatternsService", "addPattern", _payload, true)
    }

    override suspend fun deletePattern(pattern: String) {
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        JsonBuilderContext(rootNode, factory, jackson).apply {
            put("pattern", pattern)
        }
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        __service.makeCall("ExternalLinkPatternsService", "deletePattern", _payload, true)
    }

    override suspend fun getAllPatterns(lifetime: LifetimeSource): InitializedChannel<List<ExternalEntityPattern>?, List<ExternalEntityPattern>?> {
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        // No arguments are put, so the payload is an empty JSON object.
        JsonBuilderContext(rootNode, factory, jackson)
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        // Each subscription takes a new number from nextId, so two calls get distinct flux ids and
        // their update streams stay apart.
        val _flux = FluxId<List<ExternalEntityPattern>>("ExternalLinkPatternsService::getAllPatterns/${__service.nextId()}")
        // The channel receives later updates; the second argument is the first value, fetched by a
        // call whose PacketMeta carries the same flux id.
        return InitializedChannel(
            channel(_flux, __service, lifetime) { packet: Packet ->
                val context = CallContext(__service)
                // Every incoming packet gets its own CallContext and uses the same list parser as
                // the first reply.
                ParseResult(parse_List_ExternalEntityPattern(packet.payload, context), context)
            },
            __service.makeCallNotNull("flux/ExternalLinkPatternsService", "getAllPatterns", _payload, false, PacketMeta(fluxId = _flux.fluxId)) { _json, _ctx -> parse_List_ExternalEntityPattern(_json, _ctx) }
        )
    }

    /**
     * A single request that returns ExternalLinkPattern items and, unlike getAllPatterns, opens no
     * update channel.
     */
    override suspend fun getPatterns(): List<ExternalLinkPattern> {
        val factory = JsonNodeFactory(false)
        val rootNode = factory.objectNode()
        JsonBuilderContext(rootNode, factory, jackson)
        val _payload: JsonObject = JsonObjectWrapper(rootNode)
        return __service.makeCallNotNull("ExternalLinkPatternsService", "getPatterns", _payload, true) { _json, _ctx -> parse_List_ExternalLinkPattern(_json, _ctx) }
    }
}
