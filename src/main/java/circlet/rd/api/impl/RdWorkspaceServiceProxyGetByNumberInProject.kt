/*
 * Decodes JSON into a nullable Ref<Rd_Workspace> through parse_RefNullable_Rd_Workspace, so the
 * caller must handle a null result.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.rd.api.Rd_Workspace
import runtime.json.JsonElement

internal suspend fun getByNumberInProject(json: JsonElement, context: CallContext): Ref<Rd_Workspace>? {
    return parse_RefNullable_Rd_Workspace(json, context)
}
