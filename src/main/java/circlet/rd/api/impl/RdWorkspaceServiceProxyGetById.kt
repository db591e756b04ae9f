/*
 * Decodes JSON into a nullable Ref<Rd_Workspace> with the same parser as the external-id and
 * project-number lookups.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.rd.api.Rd_Workspace
import runtime.json.JsonElement

internal suspend fun getById(json: JsonElement, context: CallContext): Ref<Rd_Workspace>? {
    return parse_RefNullable_Rd_Workspace(json, context)
}
