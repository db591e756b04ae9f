/*
 * Adds extension functions on ApiService that each wrap the service in the proxy class for one
 * client API interface, so callers get an interface-typed object from an existing ApiService. Each
 * call creates a new proxy around the same ApiService, and nothing is cached here.
 */
package circlet.client.api.impl

import circlet.client.api.ChannelStatusService
import circlet.client.api.ExternalLinkPatternsService
import circlet.client.api.Star
import circlet.client.api.UserPresenceService
import circlet.client.api.UserStatusService
import circlet.client.api.apps.ApplicationUiExtensionsUpdates
import circlet.platform.client.ApiService

fun ApiService.star(): Star = StarProxy(this)
fun ApiService.channelStatusService(): ChannelStatusService = ChannelStatusServiceProxy(this)
fun ApiService.externalLinkPatternsService(): ExternalLinkPatternsService = ExternalLinkPatternsServiceProxy(this)
fun ApiService.userPresenceService(): UserPresenceService = UserPresenceServiceProxy(this)
fun ApiService.userStatusService(): UserStatusService = UserStatusServiceProxy(this)
fun ApiService.applicationUiExtensionsUpdates(): ApplicationUiExtensionsUpdates = ApplicationUiExtensionsUpdatesProxy(this)
