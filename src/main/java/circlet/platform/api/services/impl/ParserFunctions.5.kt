package circlet.platform.api.services.impl

import circlet.platform.api.AccessRecord
import circlet.platform.api.CallContext
import circlet.platform.api.KDateTime
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.api.services.ArenaEtag
import circlet.platform.api.services.FailedRef
import circlet.platform.api.services.ResolvedRecords
import runtime.json.JsonBuilderContext
import runtime.json.JsonArrayBuilderContext
import runtime.json.JsonElement
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.elements
import runtime.json.get
import runtime.json.stringValue

suspend fun JsonElement.parse_List_ArenaEtag(context: CallContext): List<ArenaEtag> {
    return this.asArray().elements().map { it.parse_ArenaEtag(context) }
}

/**
 * The records and currentEtags keys are required and throw NullPointerException on `!!` when
 * missing; an absent failed key yields null.
 */
suspend fun JsonElement.parse_ResolvedRecords(context: CallContext): ResolvedRecords {
    return ResolvedRecords(
        records = this.asObject()["records"]!!.parse_List_JsonObject(context),
        currentEtags = this.asObject()["currentEtags"]!!.parse_List_ArenaEtag(context),
        failed = this.asObject()["failed"]?.parse_ListNullable_FailedRef(context)
    )
}

fun ResolvedRecords.jsonify_ResolvedRecords(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    this.currentEtags.let { list ->
        val arr = __builder.__factory.arrayNode()
        __builder.__node.set("currentEtags", arr)
        val ab = JsonArrayBuilderContext(arr, __builder.__factory, __builder.__mapper)
        list.forEach {
            val cc = ab.pushContext()
            val obj = cc.factory.objectNode()
            val b = JsonBuilderContext(obj, cc.factory, cc.mapper)
            it.jsonify_ArenaEtag(b, __registry)
            // The object is attached to its array slot only after it has been filled.
            cc.nodeSetter(obj)
        }
    }
    // A null failed list writes no key at all, so parsing it gives null again; an empty list
    // writes an empty array and parses back as an empty list.
    this.failed?.let { list ->
        val arr = __builder.__factory.arrayNode()
        __builder.__node.set("failed", arr)
        val ab = JsonArrayBuilderContext(arr, __builder.__factory, __builder.__mapper)
        list.forEach {
            val cc = ab.pushContext()
            val obj = cc.factory.objectNode()
            val b = JsonBuilderContext(obj, cc.factory, cc.mapper)
            it.jsonify_FailedRef(b, __registry)
            cc.nodeSetter(obj)
        }
    }
    this.records.let { list ->
        val arr = __builder.__factory.arrayNode()
        __builder.__node.set("records", arr)
        val ab = JsonArrayBuilderContext(arr, __builder.__factory, __builder.__mapper)
        list.forEach {
            // Records are pushed as-is rather than built through a per-element jsonify.
            ab.push(it)
        }
    }
}

/**
 * KDateTime is read from a wrapping {"value": string} object, matching jsonify_KDateTime.
 */
suspend fun JsonElement.parse_KDateTime(context: CallContext): KDateTime {
    return KDateTime(this.asObject()["value"]!!.asValue().stringValue())
}

/**
 * The address key is required, while an absent userAgent key yields null.
 */
suspend fun JsonElement.parse_AccessRecord(context: CallContext): AccessRecord {
    return AccessRecord(
        time = this.asObject()["time"]!!.parse_KDateTime(context),
        address = this.asObject()["address"]!!.asValue().stringValue(),
        userAgent = this.asObject()["userAgent"]?.asValue()?.stringValue()
    )
}

fun KDateTime.jsonify_KDateTime(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("value", value)
}
