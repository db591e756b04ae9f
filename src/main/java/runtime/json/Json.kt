/*
 * Wraps Jackson's tree model for the serializers. Reading goes through JsonElement wrappers over
 * JsonNode: the as* functions reuse or rewrap a node, and get treats a JSON null like a missing
 * key. The field readers are built on get, so a required key fails at !! and an optional one
 * yields null. Writing goes through builder contexts: JsonBuilderContext puts fields into an
 * ObjectNode. JsonValueBuilderContext builds one value and hands it to a setter, which is how a
 * nested object, an array or an array slot is attached to its parent.
 */
package runtime.json

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode

/** The mapper shared by every builder. */
val jackson: ObjectMapper = ObjectMapper()

/** A JSON value read from the wire, kept over its Jackson node. */
interface JsonElement {
    val node: JsonNode
}

interface JsonObject : JsonElement
interface JsonArray : JsonElement
interface JsonValue : JsonElement

data class JsonObjectWrapper(override val node: ObjectNode) : JsonObject
data class JsonArrayWrapper(override val node: ArrayNode) : JsonArray
data class JsonValueWrapper(override val node: JsonNode) : JsonValue

/**
 * Returns the element itself if it already is a JsonObject; otherwise the cast throws
 * ClassCastException when the node is not an ObjectNode, for example a JsonValueWrapper over a
 * TextNode.
 */
fun JsonElement.asObject(): JsonObject = this as? JsonObject ?: JsonObjectWrapper(node as ObjectNode)
fun JsonElement.asArray(): JsonArray = this as? JsonArray ?: JsonArrayWrapper(node as ArrayNode)
/**
 * Never throws, since any node can be wrapped as a value.
 */
fun JsonElement.asValue(): JsonValue = this as? JsonValue ?: JsonValueWrapper(node)
fun JsonElement.asSelf(): JsonElement = this

/** A wrapper of the node's own kind. */
fun JsonNode.wrap(): JsonElement = when (this) {
    is ObjectNode -> JsonObjectWrapper(this)
    is ArrayNode -> JsonArrayWrapper(this)
    else -> JsonValueWrapper(this)
}

/**
 * Each child is wrapped according to its own kind, so an object element comes back as a
 * JsonObjectWrapper and can then be used with field.
 */
fun JsonArray.elements(): List<JsonElement> = node.map { it.wrap() }

/** The value under [key]; a missing key and a JSON null both give null. */
operator fun JsonObject.get(key: String): JsonElement? = node.get(key)?.takeUnless { it.isNull }?.wrap()

/**
 * Jackson's as* conversions do not throw: asInt gives 0 for text that is not a number, and asText
 * gives a number's text, so a wrongly typed value is converted rather than rejected.
 */
fun JsonValue.stringValue(): String = node.asText()
fun JsonValue.intValue(): Int = node.asInt()
fun JsonValue.longValue(): Long = node.asLong()
fun JsonValue.boolValue(): Boolean = node.asBoolean()

// Field readers: required keys fail at the !!, optional ones give null.
fun JsonElement.field(key: String): JsonElement = asObject()[key]!!
/**
 * A key whose value is a JSON null counts as missing, so string("k") on {"k":null} throws
 * NullPointerException.
 */
fun JsonElement.string(key: String): String = field(key).asValue().stringValue()
fun JsonElement.stringOrNull(key: String): String? = asObject()[key]?.asValue()?.stringValue()
fun JsonElement.int(key: String): Int = field(key).asValue().intValue()
fun JsonElement.bool(key: String): Boolean = field(key).asValue().boolValue()

class JsonBuilderContext(val __node: ObjectNode, val __factory: JsonNodeFactory, val __mapper: ObjectMapper) {
    // Putting the same key twice keeps the last value, because ObjectNode.put replaces the earlier
    // one.
    fun put(key: String, value: String) { __node.put(key, value) }
    fun put(key: String, value: Int) { __node.put(key, value) }
    fun put(key: String, value: Long) { __node.put(key, value) }
    fun put(key: String, value: Boolean) { __node.put(key, value) }
    fun put(key: String, value: JsonElement) { __node.set<JsonNode>(key, value.node) }

    /** A value context whose node is set under [key]. */
    fun putContext(key: String): JsonValueBuilderContext =
        JsonValueBuilderContext(__factory, __mapper) { __node.set<JsonNode>(key, it) }

    fun putArray(key: String, body: JsonArrayBuilderContext.() -> Unit) = putContext(key).array(body)
    fun putValue(key: String, body: JsonValueBuilderContext.() -> Unit) = putContext(key).body()
    // The JvmName is needed because these String-receiver overloads compile to the same JVM
    // signature as putArray(key, body) and putValue(key, body).
    @JvmName("putArrayOn") fun String.putArray(body: JsonArrayBuilderContext.() -> Unit) = putArray(this, body)
    @JvmName("putValueOn") fun String.putValue(body: JsonValueBuilderContext.() -> Unit) = putValue(this, body)
}

/** Builds one JSON value and hands it to [nodeSetter]. */
class JsonValueBuilderContext(val factory: JsonNodeFactory, val mapper: ObjectMapper, val nodeSetter: (JsonNode) -> Unit) {
    fun value(value: String) = nodeSetter(factory.textNode(value))

    fun value(body: JsonBuilderContext.() -> Unit) {
        val node = factory.objectNode()
        JsonBuilderContext(node, factory, mapper).body()
        nodeSetter(node)
    }

    /**
     * The array is attached only after body returns, so an exception inside body leaves the parent
     * without this key; value(body) above behaves the same way.
     */
    fun array(body: JsonArrayBuilderContext.() -> Unit) {
        val node = factory.arrayNode()
        JsonArrayBuilderContext(node, factory, mapper).body()
        nodeSetter(node)
    }
}

class JsonArrayBuilderContext(val node: ArrayNode, val factory: JsonNodeFactory, val mapper: ObjectMapper) {
    fun push(value: String) { node.add(value) }
    fun push(value: JsonElement) { node.add(value.node) }

    /** A value context whose node is appended to the array. */
    fun pushContext(): JsonValueBuilderContext {
        // Reserving the slot with a null first fixes its index, so values keep their push order
        // even when contexts are filled out of order: with [a], pushContext gives [a, null] and
        // value("b") then sets index 1, giving [a, "b"]. A context that is never filled leaves the
        // null in place.
        val index = node.size()
        node.addNull()
        return JsonValueBuilderContext(factory, mapper) { node.set(index, it) }
    }

    fun pushValue(body: JsonValueBuilderContext.() -> Unit) = pushContext().body()
    fun pushArray(body: JsonArrayBuilderContext.() -> Unit) = pushContext().array(body)
}

fun objectNode(body: JsonBuilderContext.() -> Unit): ObjectNode {
    // Each call makes its own node factory, while every builder shares the one global jackson
    // mapper.
    val factory = JsonNodeFactory(false)
    return factory.objectNode().also { JsonBuilderContext(it, factory, jackson).body() }
}

fun jsonObjectNode(body: JsonBuilderContext.() -> Unit): ObjectNode = objectNode(body)
