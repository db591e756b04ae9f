/*
 * Converts a JSON element to a List<String> via parse_List_String, forwarding the call context.
 */
package circlet.rd.api.impl

import circlet.platform.api.CallContext
import runtime.json.JsonElement

internal suspend fun canOpenInIde(json: JsonElement, context: CallContext): List<String> {
    return parse_List_String(json, context)
}
