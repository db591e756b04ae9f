package circlet.platform.client

import circlet.platform.api.FluxId
import circlet.platform.api.Packet
import circlet.platform.api.PacketMeta
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import libraries.coroutines.extra.LifetimeSource
import runtime.json.JsonElement
import runtime.json.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The client end of a connection: [send] delivers a call packet to the server and returns its reply;
 * the server pushes flux packets through [receive].
 */
class ApiService(
    private val send: suspend (Packet) -> Packet,
    val registry: ExtendableSerializationRegistry = ExtendableSerializationRegistry()
) {
    /** The version of each service whose proxy was made over this connection. */
    val versions = ConcurrentHashMap<String, String>()
    private val ids = AtomicInteger()
    private val ordering = Mutex()
    private val subscriptions = ConcurrentHashMap<String, suspend (Packet) -> Unit>()

    fun registerVersion(service: String, version: String) {
        versions[service] = version
    }

    fun nextId(): Int = ids.incrementAndGet()

    suspend fun makeCall(service: String, method: String, payload: JsonObject, ordered: Boolean, packetMeta: PacketMeta? = null) {
        call(service, method, payload, ordered, packetMeta)
    }

    /** The parsed reply, or null when the server answered a JSON null. */
    suspend fun <T> makeCall(
        service: String, method: String, payload: JsonObject, ordered: Boolean, packetMeta: PacketMeta? = null,
        responseHandler: suspend (JsonElement, circlet.platform.api.CallContext) -> T
    ): T? {
        val reply = call(service, method, payload, ordered, packetMeta)
        return if (reply.node.isNull) null else responseHandler(reply, CallContext(this))
    }

    suspend fun <T> makeCallNotNull(
        service: String, method: String, payload: JsonObject, ordered: Boolean, packetMeta: PacketMeta? = null,
        responseHandler: suspend (JsonElement, circlet.platform.api.CallContext) -> T
    ): T = responseHandler(call(service, method, payload, ordered, packetMeta), CallContext(this))

    /** Ordered calls go out one at a time, in call order. */
    private suspend fun call(service: String, method: String, payload: JsonObject, ordered: Boolean, packetMeta: PacketMeta?): JsonElement {
        val packet = Packet(id = nextId(), path = "$service/$method", payload = payload, meta = packetMeta)
        val reply = if (ordered) ordering.withLock { send(packet) } else send(packet)
        reply.failure?.let { error("Call ${packet.path} failed: $it") }
        return reply.payload
    }

    /** Hands a packet pushed by the server to the channel subscribed under its path. */
    suspend fun receive(packet: Packet) {
        subscriptions[packet.path]?.invoke(packet)
    }

    internal fun subscribe(fluxId: String, handler: suspend (Packet) -> Unit) {
        subscriptions[fluxId] = handler
    }

    internal fun unsubscribe(fluxId: String) {
        subscriptions.remove(fluxId)
    }
}

class CallContext(val service: ApiService) : circlet.platform.api.CallContext {
    override val registry: ExtendableSerializationRegistry get() = service.registry
}

data class ParseResult<out T>(val value: T, val context: CallContext)

/** The values pushed to [fluxId], parsed, until [lifetime] ends: then the channel closes. */
fun <T> channel(fluxId: FluxId<T>, service: ApiService, lifetime: LifetimeSource, parse: suspend (Packet) -> ParseResult<T>): ReceiveChannel<T> {
    val channel = Channel<T>(Channel.UNLIMITED)
    service.subscribe(fluxId.fluxId) { channel.send(parse(it).value) }
    lifetime.add {
        service.unsubscribe(fluxId.fluxId)
        channel.close()
    }
    return channel
}
