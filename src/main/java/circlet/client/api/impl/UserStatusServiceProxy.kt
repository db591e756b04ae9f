/*
 * Implements the user status service on the client by turning each call's arguments into a JSON
 * object and sending it through the ApiService under the "UserStatusService" name. One-shot calls
 * fill a fresh Jackson object node through a JsonBuilderContext, wrap it in JsonObjectWrapper and
 * pass it to makeCall, or to makeCallNotNull when a reply must be parsed. The two subscribe
 * methods first open a receive channel keyed by a new FluxId. They then send the request on the
 * "flux/UserStatusService" path with that id in the packet metadata, and packets delivered to the
 * channel are parsed into badges or updates.
 */
package circlet.client.api.impl

import circlet.client.api.UserStatusBadge
import circlet.client.api.UserStatusService
import circlet.client.api.UserStatusUpdate
import circlet.platform.api.ATimeZone
import circlet.platform.api.FluxId
import circlet.platform.api.KotlinXDateTime
import circlet.platform.api.PacketMeta
import circlet.platform.api.millis
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import kotlinx.coroutines.channels.ReceiveChannel
import libraries.coroutines.extra.LifetimeSource
import runtime.json.JsonBuilderContext
import runtime.json.JsonObjectWrapper
import runtime.json.jackson

internal class UserStatusServiceProxy(val __service : ApiService) : UserStatusService {
    init {
        // Registers a version string for this service name with the ApiService each time a proxy
        // is constructed.
        __service.registerVersion("UserStatusService", "663369e4b248104899f94c3f980d713e7392afaf")
    }
    override suspend fun alterCustomAvailability(available: Boolean, till: KotlinXDateTime): Unit {
        val js : ObjectNode;
        val js_fct = JsonNodeFactory(false)
        js = js_fct.objectNode()
        JsonBuilderContext(js, js_fct, jackson).let {
            __ctx ->
            __ctx.put("available", available)
            // The date is sent as a millisecond number via millis, not as a formatted string.
            __ctx.put("till", till.millis)
        }
        val jsonPayload = JsonObjectWrapper(js)
        __service.makeCall("UserStatusService", "alterCustomAvailability", jsonPayload, true)
    }

    override suspend fun alterCustomStatusName(name: String?): Unit {
        val js : ObjectNode;
        val js_fct = JsonNodeFactory(false)
        js = js_fct.objectNode()
        JsonBuilderContext(js, js_fct, jackson).let {
            __ctx ->
            if (name != null)
                __ctx.put("name", name)
        }
        val jsonPayload = JsonObjectWrapper(js)
        __service.makeCall("UserStatusService", "alterCustomStatusName", jsonPayload, true)
    }

    override suspend fun clearCustomStatus(): Unit {
        val js : ObjectNode;
        val js_fct = JsonNodeFactory(false)
        js = js_fct.objectNode()
        // This call takes no arguments, so the payload sent is an empty JSON object.
        JsonBuilderContext(js, js_fct, jackson).let {
            __ctx ->
        }
        val jsonPayload = JsonObjectWrapper(js)
        __service.makeCall("UserStatusService", "clearCustomStatus", jsonPayload, true)
    }

    override suspend fun statuses(clientTimezone: ATimeZone?): List<UserStatusBadge> {
        val js : ObjectNode;
        val js_fct = JsonNodeFactory(false)
        js = js_fct.objectNode()
        JsonBuilderContext(js, js_fct, jackson).let {
            __ctx ->
            if (clientTimezone != null) {
                // the time zone is written as a nested JSON object
                val tzCtx = __ctx.putContext("clientTimezone")
                val tzNode = tzCtx.factory.objectNode()
                jsonify_ATimeZone(clientTimezone, JsonBuilderContext(tzNode, tzCtx.factory, tzCtx.mapper),
                    __service.registry)
                // The time zone node is filled by jsonify_ATimeZone first and only then attached
                // under "clientTimezone" through the context's nodeSetter; a null zone leaves the
                // key out.
                tzCtx.nodeSetter.invoke(tzNode)
            }
        }
        val jsonPayload = JsonObjectWrapper(js)
        // The reply is parsed by parse_List_UserStatusBadge with the call's context; the true flag
        // matches the other one-shot calls, while both flux requests pass false.
        return __service.makeCallNotNull("UserStatusService", "statuses", jsonPayload, true) {
            _json, _ctx -> parse_List_UserStatusBadge(_json, _ctx)
        }
    }

    override suspend fun subscribe(lifetime: LifetimeSource): ReceiveChannel<UserStatusBadge> {
        val js : ObjectNode;
        val js_fct = JsonNodeFactory(false)
        js = js_fct.objectNode()
        JsonBuilderContext(js, js_fct, jackson).let {
            __ctx ->
        }
        val jsonPayload = JsonObjectWrapper(js)
        // The id joins the method name and __service.nextId(), so a nextId of 7 gives
        // "UserStatusService::subscribe/7".
        val fluxId = FluxId<UserStatusBadge>("UserStatusService::subscribe" + "/" + __service.nextId())
        // The channel is set up before makeCall sends the request, and each incoming packet gets
        // its own CallContext while its payload is parsed into a badge.
        val receiver = channel(fluxId, __service, lifetime, { pkt ->
            val _ctx = CallContext(__service)
            ParseResult(parse_UserStatusBadge(pkt.payload, _ctx), _ctx)
        })
        __service.makeCall("flux/UserStatusService", "subscribe", jsonPayload, false, PacketMeta(
            fluxId = fluxId.fluxId))
        // The channel is returned right after the request is sent, without waiting for any badge
        // to arrive.
        return receiver
    }

    override suspend fun subscribeForUpdates(lifetime: LifetimeSource, clientTimezone: ATimeZone?):
            ReceiveChannel<UserStatusUpdate> {
        val js : ObjectNode;
        val js_fct = JsonNodeFactory(false)
        js = js_fct.objectNode()
        JsonBuilderContext(js, js_fct, jackson).let {
            __ctx ->
            if (clientTimezone != null) {
                // the time zone is written as a nested JSON object
                val tzCtx = __ctx.putContext("clientTimezone")
                val tzNode = tzCtx.factory.objectNode()
                jsonify_ATimeZone(clientTimezone, JsonBuilderContext(tzNode, tzCtx.factory, tzCtx.mapper),
                    __service.registry)
                tzCtx.nodeSetter.invoke(tzNode)
            }
        }
        val jsonPayload = JsonObjectWrapper(js)
        // Uses the same id scheme as subscribe, so a nextId of 8 gives
        // "UserStatusService::subscribeForUpdates/8".
        val fluxId = FluxId<UserStatusUpdate>("UserStatusService::subscribeForUpdates" + "/" + __service.nextId())
        val receiver = channel(fluxId, __service, lifetime, { pkt ->
            val _ctx = CallContext(__service)
            ParseResult(parse_UserStatusUpdate(pkt.payload, _ctx), _ctx)
        })
        // Sent on the flux path with the id in PacketMeta, so responses are routed to the channel
        // created above rather than returned from this call.
        __service.makeCall("flux/UserStatusService", "subscribeForUpdates", jsonPayload, false,
            PacketMeta(fluxId = fluxId.fluxId))
        return receiver
    }

}
