/*
 * Describes the messages exchanged over the platform connection and the record kept for each call.
 * A packet is a message with a JSON payload and optional failure, server stats, flux metadata and
 * arena updates. CallData pairs a call's service, method and payload with the response, stats and
 * updates that came back. None of these classes holds logic.
 */
package circlet.platform.api

import circlet.platform.api.services.ArenaResponse
import runtime.FailureInfo
import runtime.json.JsonElement
import runtime.json.JsonObject

/** One message on the connection: a call, its reply or a push to a flux id (then [path] is the flux id). */
class Packet(
    val id: Int,
    val path: String,
    val payload: JsonElement,
    val mid: String? = null,
    val mac: String? = null,
    val failure: FailureInfo? = null,
    val stats: ServerStats? = null,
    val limitsTokensRemaining: Long? = null,
    val meta: PacketMeta? = null,
    val updates: Array<ArenaResponse.Update>? = null,
    val epoch: Long? = null
)

/** [fluxId] ties a call to the channel opened under it. */
class PacketMeta(
    val extensionClasses: Array<String>? = null,
    val fluxId: String? = null,
    val fluxVersion: Int? = null,
    val pushId: String? = null
)

class CallData(
    val time: Long,
    val key: Int,
    val service: String,
    val method: String,
    val payload: JsonObject,
    val meta: PacketMeta? = null,
    val resolveStats: ResolveStatsJson? = null,
    val stats: ServerStats? = null,
    val response: JsonElement? = null,
    val updates: Array<ArenaResponse.Update>? = null
)

/**
 * Packet and CallData both carry these stats. clientTime and concurrentCalls are optional, while
 * every other field is required.
 */
class ServerStats(
    val requestPath: String,
    val requestPayload: JsonElement,
    val responseSize: Int,
    val limitsTokensRemaining: Long,
    val timeSpent: Int,
    val dbQueries: Array<DBQueryStat>,
    val externalCalls: Array<ExternalAPICallStat>,
    val clientTime: Long? = null,
    val concurrentCalls: Int? = null
)

data class DBQueryStat(val timeSpent: Int, val query: String, val stackTrace: String)

data class ExternalAPICallStat(val timeSpent: Int, val query: String)

data class ResolveStatsJson(val hops: Int, val refs: Int, val refsSequence: List<List<String>>)

data class KDateTime(val value: String)

data class AccessRecord(val time: KDateTime, val address: String, val userAgent: String?)
