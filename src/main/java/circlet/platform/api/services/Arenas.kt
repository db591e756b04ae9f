/*
 * Describes the records used to load arenas and resolve references. A load request names an arena
 * and the etag the client holds. A response either carries records with a new etag, reports too
 * many updates with the actual etag, or fails with an optional reason. Resolving references
 * returns raw JSON records with the current etags and any references that failed.
 */
package circlet.platform.api.services

import circlet.platform.api.ARecord
import circlet.platform.api.Ref
import runtime.json.JsonObject

sealed class ArenaResponse {
    abstract val arenaId: String

    data class Update(override val arenaId: String, val etag: String, val records: List<JsonObject>, val full: Boolean) : ArenaResponse()
    data class TooManyUpdates(override val arenaId: String, val actualEtag: String) : ArenaResponse()
    data class Failed(override val arenaId: String, val reason: ArenasFailureReason?) : ArenaResponse()
}

/** Why an arena could not be loaded; its kinds are registered in the serialization registry. */
interface ArenasFailureReason

data class LoadArenaRequest(val arenaId: String, val etag: String, val loadFully: Boolean)

data class ResolveRefRequest(val ref: Ref<ARecord>, val fullResolve: Boolean?) {
    val arenaId: String get() = ref.arenaId
    val id: String get() = ref.id
}

data class ArenaEtag(val arenaId: String, val currentEtag: String)

data class FailedRef(val arenaId: String, val id: String, val reason: ArenasFailureReason?)

data class ResolveRefsResponse(val records: List<JsonObject>, val arenaEtag: ArenaEtag, val failed: List<FailedRef>?)

data class ResolvedRecords(val records: List<JsonObject>, val currentEtags: List<ArenaEtag>, val failed: List<FailedRef>?)
