/*
 * Declares presence calls: one-off queries for active clients, online statuses and full status
 * arrays, and a report of whether the client is in focus. Two subscriptions return a
 * ReceiveChannel tied to a LifetimeSource: one yields single UserPresenceStatus values and the
 * other yields UserPresenceUpdate batches.
 */
package circlet.client.api

import kotlinx.coroutines.channels.ReceiveChannel
import libraries.coroutines.extra.LifetimeSource

/** Whether a member is online. */
data class UserPresenceStatus(val profileId: String, val online: Boolean)

/** The presence statuses that changed. */
data class UserPresenceUpdate(val statuses: List<UserPresenceStatus>)

interface UserPresenceService {
    suspend fun activeClients(withinTimeout: Int): List<Pair<String, String>>
    suspend fun onlineStatuses(): Array<String>
    suspend fun reportActiveState(inFocus: Boolean)
    suspend fun statuses(): Array<UserPresenceStatus>
    suspend fun subscribe(lifetime: LifetimeSource): ReceiveChannel<UserPresenceStatus>
    suspend fun subscribeForUpdates(lifetime: LifetimeSource): ReceiveChannel<UserPresenceUpdate>
}
