/*
 * Decodes JSON into a Batch<Ref<Rd_Workspace>>, and its body matches the repository-id variant:
 * both delegate to parse_Batch_Ref_Rd_Workspace with the given context.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.rd.api.Rd_Workspace
import runtime.batch.Batch
import runtime.json.JsonElement

internal suspend fun getProjectWorkspacesByRepositoryName(json: JsonElement, context: CallContext): Batch<Ref<Rd_Workspace>> {
    return parse_Batch_Ref_Rd_Workspace(json, context)
}
