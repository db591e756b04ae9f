/*
 * Adds two ApiService extensions, each of which wraps the service in a new proxy for
 * CodeViewInternalService or ExternalChecksService on every call.
 */
package circlet.code.api.impl

import circlet.code.api.CodeViewInternalService
import circlet.code.api.ExternalChecksService
import circlet.platform.client.ApiService

fun ApiService.codeViewInternalService(): CodeViewInternalService = CodeViewInternalServiceProxy(this)

fun ApiService.externalChecksService(): ExternalChecksService = ExternalChecksServiceProxy(this)
