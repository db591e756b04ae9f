/*
 * Decodes JSON into a WorkspacesInProjectInitialRecord by delegating to
 * parse_WorkspacesInProjectInitialRecord, and because it suspends it must be called from a
 * coroutine.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import circlet.rd.api.WorkspacesInProjectInitialRecord
import runtime.json.JsonElement

internal suspend fun getProjectWorkspacesChannelInitial(json: JsonElement, context: CallContext): WorkspacesInProjectInitialRecord {
    return parse_WorkspacesInProjectInitialRecord(json, context)
}
