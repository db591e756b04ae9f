package circlet.platform.api.serialization

import circlet.platform.api.ARecord
import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.JsonObject
import runtime.json.JsonValue
import runtime.json.asValue
import runtime.json.get
import runtime.json.stringValue
import kotlin.reflect.KClass

/**
 * Parsers and writers of the types that travel polymorphically: the JSON object names its type in
 * "className", the simple name of the registered class.
 */
class ExtendableSerializationRegistry {
    private class Entry(val parse: suspend (JsonObject, CallContext) -> Any, val write: (Any, JsonBuilderContext) -> Unit)

    private val entries = HashMap<String, Entry>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> register(type: KClass<T>, parse: suspend (JsonObject, CallContext) -> T, write: (T, JsonBuilderContext) -> Unit) {
        entries[type.simpleName!!] = Entry(parse) { value, builder -> write(value as T, builder) }
    }

    /** The value of a registered type, or null when the object names no registered type. */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T : Any> tryDeserialize(json: JsonObject, context: CallContext): T? {
        val className = json["className"]?.asValue()?.stringValue() ?: return null
        return entries[className]?.parse?.invoke(json, context) as T?
    }

    suspend fun <T : Any> deserialize(json: JsonObject, context: CallContext): T =
        tryDeserialize(json, context) ?: error("Class name is not recognized: ${json["className"]?.node}")

    /** A reference from its selector string, or from the whole record sent in its place. */
    suspend fun <T : ARecord> tryDeserializeRef(
        json: JsonElement,
        context: CallContext,
        parser: suspend (JsonElement, CallContext) -> T?
    ): Ref<T>? = when {
        json.node.isTextual -> Ref.parse(json.node.asText())
        json is JsonValue -> null
        else -> parser(json, context)?.let { Ref.of(it) }
    }

    suspend fun <T : ARecord> deserializeRef(
        json: JsonElement,
        context: CallContext,
        parser: suspend (JsonElement, CallContext) -> T
    ): Ref<T> = tryDeserializeRef(json, context, parser) ?: error("Not a reference: ${json.node}")

    /** Writes the fields of [value] through the writer registered for [type]. */
    fun serialize(value: Any, type: KClass<*>, builder: JsonBuilderContext) {
        val entry = entries[type.simpleName!!] ?: error("Class ${type.simpleName} is not registered")
        entry.write(value, builder)
    }
}
