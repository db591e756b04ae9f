/*
 * Client-side proxy for the user presence service. Each method packs its arguments into a Jackson
 * JSON object and sends it through the shared ApiService under the "UserPresenceService" name.
 * Plain calls await one reply and turn it into a typed value with a matching parse function. The
 * two subscription methods work differently: they first open a channel keyed by a fresh flux id,
 * then send the request, so packets pushed later are decoded into that channel for the given
 * lifetime.
 */
package circlet.client.api.impl

import circlet.client.api.UserPresenceService
import circlet.client.api.UserPresenceStatus
import circlet.client.api.UserPresenceUpdate
import circlet.platform.api.FluxId
import circlet.platform.api.PacketMeta
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel
import kotlinx.coroutines.channels.ReceiveChannel
import libraries.coroutines.extra.LifetimeSource

internal class UserPresenceServiceProxy(val __service: ApiService) : UserPresenceService {
    init {
        // Registration runs in init, so the service name and its hash are recorded with __service
        // before any call on this instance can be made.
        __service.registerVersion("UserPresenceService", "0c65267481938a3aec2d626cc29fba680ba29503")
    }

    /**
     * The timeout is sent as the "withinTimeout" field, and the reply is parsed into a list of
     * string pairs.
     */
    override suspend fun activeClients(withinTimeout: Int): List<Pair<String, String>> {
        val _args = run {
            val factory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val rootNode = factory.objectNode()
            val builder = runtime.json.JsonBuilderContext(rootNode, factory, runtime.json.jackson)
            builder.put("withinTimeout", withinTimeout)
            runtime.json.JsonObjectWrapper(rootNode)
        }
        // makeCallNotNull hands the reply JSON and a call context to the lambda, which turns it
        // into the declared return type.
        return __service.makeCallNotNull(
                "UserPresenceService",
                "activeClients",
                _args,
                true
        ) { _json, _ctx ->
            parse_List_Pair_String_String(_json, _ctx)
        }
    }

    /**
     * No arguments are sent, but an empty JSON object is still built because every call expects an
     * argument object.
     */
    override suspend fun onlineStatuses(): Array<String> {
        val _args = run {
            val factory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val rootNode = factory.objectNode()
            runtime.json.JsonObjectWrapper(rootNode)
        }
        return __service.makeCallNotNull(
                "UserPresenceService",
                "onlineStatuses",
                _args,
                true
        ) { _json, _ctx ->
            parse_Array_String(_json, _ctx)
        }
    }

    override suspend fun reportActiveState(inFocus: Boolean) {
        val _args = run {
            val factory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val rootNode = factory.objectNode()
            val builder = runtime.json.JsonBuilderContext(rootNode, factory, runtime.json.jackson)
            builder.put("inFocus", inFocus)
            runtime.json.JsonObjectWrapper(rootNode)
        }
        // No parser is given and nothing is returned, so this call is used only to send the focus
        // state.
        __service.makeCall(
                "UserPresenceService",
                "reportActiveState",
                _args,
                true
        )
    }

    override suspend fun statuses(): Array<UserPresenceStatus> {
        val _args = run {
            val factory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val rootNode = factory.objectNode()
            runtime.json.JsonObjectWrapper(rootNode)
        }
        return __service.makeCallNotNull(
                "UserPresenceService",
                "statuses",
                _args,
                true
        ) { _json, _ctx ->
            parse_Array_UserPresenceStatus(_json, _ctx)
        }
    }

    override suspend fun subscribe(lifetime: LifetimeSource): ReceiveChannel<UserPresenceStatus> {
        val _args = run {
            val factory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val rootNode = factory.objectNode()
            runtime.json.JsonObjectWrapper(rootNode)
        }
        // The id is the method path plus __service.nextId(). The same string goes into both the
        // channel and the PacketMeta, which ties pushed packets to this channel.
        val fluxId = FluxId<UserPresenceStatus>("UserPresenceService::subscribe/" + __service.nextId())
        val _channel = channel(fluxId, __service, lifetime) {
            // Each pushed payload gets its own CallContext, which is passed on inside the
            // ParseResult with the parsed status.
            val _ctx = CallContext(__service)
            ParseResult(parse_UserPresenceStatus(it.payload, _ctx), _ctx)
        }
        // The channel is set up before the request is sent, so it is already in place when packets
        // for this flux id arrive. The call goes to the "flux/" service path.
        __service.makeCall(
                "flux/UserPresenceService",
                "subscribe",
                _args,
                false,
                PacketMeta(fluxId = fluxId.fluxId)
        )
        return _channel
    }

    override suspend fun subscribeForUpdates(lifetime: LifetimeSource): ReceiveChannel<UserPresenceUpdate> {
        val _args = run {
            val factory = com.fasterxml.jackson.databind.node.JsonNodeFactory(false)
            val rootNode = factory.objectNode()
            runtime.json.JsonObjectWrapper(rootNode)
        }
        // Same scheme as subscribe, but each payload is decoded as a UserPresenceUpdate.
        val fluxId = FluxId<UserPresenceUpdate>("UserPresenceService::subscribeForUpdates/" + __service.nextId())
        val _channel = channel(fluxId, __service, lifetime) {
            val _ctx = CallContext(__service)
            ParseResult(parse_UserPresenceUpdate(it.payload, _ctx), _ctx)
        }
        __service.makeCall(
                "flux/UserPresenceService",
                "subscribeForUpdates",
                _args,
                false,
                PacketMeta(fluxId = fluxId.fluxId)
        )
        return _channel
    }
}
