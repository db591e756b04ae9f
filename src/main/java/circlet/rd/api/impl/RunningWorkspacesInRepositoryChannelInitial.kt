/*
 * Converts a JSON element into a list of RunningWorkspacesInRepositoryInitialRecord by forwarding
 * it and the call context to parse_List_RunningWorkspacesInRepositoryInitialRecord, returning that
 * result unchanged.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.rd.api.RunningWorkspacesInRepositoryInitialRecord
import runtime.json.JsonElement

private suspend fun runningWorkspacesInRepositoryChannelInitial(json: JsonElement, context: CallContext) : List<RunningWorkspacesInRepositoryInitialRecord> {
    return parse_List_RunningWorkspacesInRepositoryInitialRecord(json, context)
}
