package circlet.client.api.apps

import kotlinx.coroutines.channels.ReceiveChannel
import libraries.coroutines.extra.LifetimeSource

/** One UI extension an application added. */
data class AppUiExtensionInternal(val appId: String, val name: String)

/** The UI extensions an application has now; an empty list when it has none left. */
data class AppUiExtensionUpdate(val appId: String, val extensions: List<AppUiExtensionInternal>)

interface ApplicationUiExtensionsUpdates {
    suspend fun currentUiExtensions(): List<AppUiExtensionInternal>
    suspend fun uiExtensionsUpdates(lifetime: LifetimeSource): ReceiveChannel<AppUiExtensionUpdate>
}
