/*
 * Converts a JSON element into an RdWorkspacePreview by delegating, with the call context, to
 * parse_RdWorkspacePreview.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.rd.api.RdWorkspacePreview
import runtime.json.JsonElement

private suspend fun workspacePreview(json: JsonElement, context: CallContext) : RdWorkspacePreview {
    return parse_RdWorkspacePreview(json, context)
}
