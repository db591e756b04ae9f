package circlet.platform.api.services.impl

import circlet.platform.api.ARecord
import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.api.services.ArenaEtag
import circlet.platform.api.services.FailedRef
import circlet.platform.api.services.ResolveRefsResponse
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.JsonValueBuilderContext
import runtime.json.asArray
import runtime.json.elements

fun ArenaEtag.jsonify_ArenaEtag(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val builder = __builder
    builder.put("arenaId", arenaId)
    builder.put("currentEtag", currentEtag)
}

fun FailedRef.jsonify_FailedRef(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val failedRef = this
    with(__builder) {
        put("arenaId", failedRef.arenaId)
        put("id", failedRef.id)
        // The "reason" key is omitted when there is no reason, rather than written as null.
        failedRef.reason?.let { reason ->
            "reason".putValue {
                value { reason.jsonify_ArenasFailureReason(this, __registry) }
            }
        }
    }
}

fun ResolveRefsResponse.jsonify_ResolveRefsResponse(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val resolveRefsResponse = this
    with(__builder) {
        // Always written as an object; it stays empty when there is no etag
        "arenaEtag".putValue {
            value { resolveRefsResponse.arenaEtag?.jsonify_ArenaEtag(this, __registry) }
        }
        // Unlike arenaEtag, the "failed" key is left out entirely when the list is null; an empty
        // list still writes an empty array.
        resolveRefsResponse.failed?.let { failed ->
            "failed".putArray {
                failed.forEach {
                    pushValue {
                        value { it.jsonify_FailedRef(this, __registry) }
                    }
                }
            }
        }
        "records".putArray {
            // Always written, as an empty array when there are no records.
            resolveRefsResponse.records.forEach { push(it) }
        }
    }
}

fun List<ResolveRefsResponse>.jsonify_List_ResolveRefsResponse(__builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry) {
    val list = this
    __builder.array {
        list.forEach {
            pushValue {
                value { it.jsonify_ResolveRefsResponse(this, __registry) }
            }
        }
    }
}

suspend fun JsonElement.parse_RefNullable_ARecord(context: CallContext): Ref<out ARecord>? =
    context.registry.tryDeserializeRef(this, context, ::parseRefNullableARecord2)

/**
 * Elements that parse to null are dropped, so the result can be shorter than the JSON array and
 * indexes need not line up with it.
 */
suspend fun JsonElement.parse_List_Ref_ARecord(context: CallContext): List<Ref<out ARecord>> =
    asArray().elements().mapNotNull { it.parse_RefNullable_ARecord(context) }

fun List<Ref<out ARecord>>.jsonify_List_Ref_ARecord(__builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry) {
    val list = this
    __builder.array {
        list.forEach {
            // Only the selector of each ref is written, in list order.
            push(it.selector())
        }
    }
}
