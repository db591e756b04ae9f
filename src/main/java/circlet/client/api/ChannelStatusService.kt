/*
 * Declares one subscription call that returns an InitializedChannel of ChannelStatusUpdate values
 * for the given channel ids, tied to the given lifetime.
 */
package circlet.client.api

import circlet.platform.api.InitializedChannel
import libraries.coroutines.extra.LifetimeSource

/** The status of one channel. */
data class ChannelStatusUpdate(val channelId: String, val status: String)

interface ChannelStatusService {
    suspend fun subscribeForUpdates(lifetime: LifetimeSource, channelIds: List<String>): InitializedChannel<ChannelStatusUpdate, ChannelStatusUpdate>
}
