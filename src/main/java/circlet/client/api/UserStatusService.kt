/*
 * Declares calls that change the current member's custom status (availability until a given time,
 * a name, or clearing it) and calls that read badges. statuses and subscribeForUpdates take an
 * optional client time zone. subscribe yields single UserStatusBadge values and
 * subscribeForUpdates yields UserStatusUpdate batches, both on a ReceiveChannel tied to a
 * LifetimeSource.
 */
package circlet.client.api

import circlet.platform.api.ATimeZone
import circlet.platform.api.KotlinXDateTime
import kotlinx.coroutines.channels.ReceiveChannel
import libraries.coroutines.extra.LifetimeSource

/** A member's availability and custom status name, if any. */
data class UserStatusBadge(val profileId: String, val available: Boolean, val name: String?)

/** The status badges that changed. */
data class UserStatusUpdate(val badges: List<UserStatusBadge>)

interface UserStatusService {
    suspend fun alterCustomAvailability(available: Boolean, till: KotlinXDateTime)
    suspend fun alterCustomStatusName(name: String?)
    suspend fun clearCustomStatus()
    suspend fun statuses(clientTimezone: ATimeZone?): List<UserStatusBadge>
    suspend fun subscribe(lifetime: LifetimeSource): ReceiveChannel<UserStatusBadge>
    suspend fun subscribeForUpdates(lifetime: LifetimeSource, clientTimezone: ATimeZone?): ReceiveChannel<UserStatusUpdate>
}
