/*
 * Converts a JSON element into a non-null Ref<Rd_Workspace> by handing it and the caller's context
 * to parse_Ref_Rd_Workspace.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.rd.api.Rd_Workspace
import runtime.json.JsonElement

internal suspend fun createWorkspace(json: JsonElement, context: CallContext): Ref<Rd_Workspace> {
    return parse_Ref_Rd_Workspace(json, context)
}
