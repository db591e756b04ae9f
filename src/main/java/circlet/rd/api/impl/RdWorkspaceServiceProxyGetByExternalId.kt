/*
 * Turns JSON into a nullable Ref<Rd_Workspace> via parse_RefNullable_Rd_Workspace, so callers must
 * handle a null result.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.rd.api.Rd_Workspace
import runtime.json.JsonElement

internal suspend fun getByExternalId(json: JsonElement, context: CallContext): Ref<Rd_Workspace>? {
    return parse_RefNullable_Rd_Workspace(json, context)
}
