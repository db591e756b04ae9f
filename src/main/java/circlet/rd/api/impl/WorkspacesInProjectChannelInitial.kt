/*
 * Converts a JSON element into a single WorkspacesInProjectInitialRecord, not a list, by
 * delegating with the call context to parse_WorkspacesInProjectInitialRecord.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.rd.api.WorkspacesInProjectInitialRecord
import runtime.json.JsonElement

private suspend fun workspacesInProjectChannelInitial(json: JsonElement, context: CallContext) : WorkspacesInProjectInitialRecord {
    return parse_WorkspacesInProjectInitialRecord(json, context)
}
