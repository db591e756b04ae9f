/*
 * A plain stand-in for the platform's server, which is a whole host program and is not rebuilt here.
 * It answers call packets in process through handlers registered per "Service/method" (a flux call's
 * path is "flux/Service/method"), records every call packet it received, and pushes payloads to the
 * flux ids of the client it is connected to.
 */
package stubs

import circlet.platform.api.Packet
import circlet.platform.client.ApiService
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.NullNode
import runtime.FailureInfo
import runtime.json.JsonObject
import runtime.json.asObject
import runtime.json.wrap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer {
    private val handlers = ConcurrentHashMap<String, suspend (JsonObject) -> JsonNode?>()
    private var client: ApiService? = null

    /** The call packets received, in order. */
    val received = CopyOnWriteArrayList<Packet>()

    /** Answers calls to [path] with what [handler] computes from the request payload; null answers a JSON null. */
    fun handle(path: String, handler: suspend (JsonObject) -> JsonNode?) {
        handlers[path] = handler
    }

    suspend fun send(packet: Packet): Packet {
        received += packet
        val handler = handlers[packet.path]
            ?: return Packet(packet.id, packet.path, NullNode.instance.wrap(), failure = FailureInfo(requestError = "No method at ${packet.path}"))
        return Packet(packet.id, packet.path, (handler(packet.payload.asObject()) ?: NullNode.instance).wrap())
    }

    /** A client connection to this server. */
    fun connect(): ApiService = ApiService(::send).also { client = it }

    /** Pushes [payload] to the subscription under [fluxId]. */
    suspend fun push(fluxId: String, payload: JsonNode) {
        client!!.receive(Packet(0, fluxId, payload.wrap()))
    }
}
