/*
 * Converts a JSON element into OpenInIDELinks by delegating, with the call context, to
 * parse_OpenInIDELinks.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.rd.api.OpenInIDELinks
import runtime.json.JsonElement

private suspend fun openInIdeLinks(json: JsonElement, context: CallContext) : OpenInIDELinks {
    return parse_OpenInIDELinks(json, context)
}
