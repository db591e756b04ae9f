/*
 * Extension functions that wrap an ApiService connection in proxies implementing the two workspace
 * service interfaces.
 */
package circlet.rd.api.impl

import circlet.platform.client.ApiService
import circlet.rd.api.RdPersonalWorkspacesService
import circlet.rd.api.RdWorkspaceService

fun ApiService.rdWorkspaceService(): RdWorkspaceService = RdWorkspaceServiceProxy(this)

fun ApiService.rdPersonalWorkspacesService(): RdPersonalWorkspacesService = RdPersonalWorkspacesServiceProxy(this)
