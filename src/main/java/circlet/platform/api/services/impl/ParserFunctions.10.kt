package circlet.platform.api.services.impl

import circlet.platform.api.CallContext
import circlet.platform.api.Packet
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import com.fasterxml.jackson.databind.JsonNode
import runtime.FailureInfo
import runtime.ValidationError
import runtime.ValidationResult
import runtime.json.JsonArrayBuilderContext
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.asObject
import runtime.json.asSelf
import runtime.json.asValue
import runtime.json.get
import runtime.json.intValue
import runtime.json.longValue
import runtime.json.stringValue

@Suppress("UNCHECKED_CAST")
suspend fun JsonElement.parse_Packet(context: CallContext): Packet {
    // id, path and payload are required: a missing key fails here with a NullPointerException from
    // !!. Every other field is optional and becomes null when absent.
    val id = this.asObject().get("id")!!.asValue().intValue()
    val path = this.asObject().get("path")!!.asValue().stringValue()
    // The payload is kept as the raw JSON element, not parsed, so it can be decoded later.
    val payload = this.asObject().get("payload")!!.asSelf()
    val mid = this.asObject().get("mid")?.asValue()?.stringValue()
    val mac = this.asObject().get("mac")?.asValue()?.stringValue()
    val failure = this.asObject().get("failure")?.parse_FailureInfo(context)
    val stats = this.asObject().get("stats")?.parse_ServerStats(context)
    val limitsTokensRemaining = this.asObject().get("limitsTokensRemaining")?.asValue()?.longValue()
    val meta = this.asObject().get("meta")?.parse_PacketMeta(context)
    val updates = this.asObject().get("updates")?.parse_Array_Update(context)
    val epoch = this.asObject().get("epoch")?.asValue()?.longValue()
    // Arguments are positional, so this order must match the Packet constructor.
    return Packet(id, path, payload, mid, mac, failure, stats, limitsTokensRemaining, meta, updates, epoch)
}

@Suppress("UNCHECKED_CAST")
fun ValidationError.jsonify_ValidationError(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("message", this.message)
    val parameter = this.parameter
    // A null parameter is left out instead of being written as null.
    if (parameter != null) {
        __builder.put("parameter", parameter)
    }
}

@Suppress("UNCHECKED_CAST")
fun ValidationResult.jsonify_ValidationResult(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // errors are written as an array of objects
    val errorsNode = __builder.__factory.arrayNode()
    // The array is attached before it is filled. An empty errors list still writes "errors": [].
    __builder.__node.set<JsonNode>("errors", errorsNode)
    val errorsArrayBuilder = JsonArrayBuilderContext(errorsNode, __builder.__factory, __builder.__mapper)
    this.errors.forEach {
        // Each error gets its own object node, which is handed to nodeSetter only after all its
        // fields are written.
        val contextLocal = errorsArrayBuilder.pushContext()
        val jsonNodeLocal = contextLocal.factory.objectNode()
        val builderLocal = JsonBuilderContext(jsonNodeLocal, contextLocal.factory, contextLocal.mapper)
        it.jsonify_ValidationError(builderLocal, __registry)
        contextLocal.nodeSetter(jsonNodeLocal)
    }
}

@Suppress("UNCHECKED_CAST")
fun FailureInfo.jsonify_FailureInfo(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // Null members are left out, so only the error kinds that are set appear in the output.
    val authenticationError = this.authenticationError
    if (authenticationError != null) {
        __builder.put("authenticationError", authenticationError)
    }
    val notFoundError = this.notFoundError
    if (notFoundError != null) {
        __builder.put("notFoundError", notFoundError)
    }
    val requestError = this.requestError
    if (requestError != null) {
        __builder.put("requestError", requestError)
    }
    val securityError = this.securityError
    if (securityError != null) {
        __builder.put("securityError", securityError)
    }
    val transportError = this.transportError
    if (transportError != null) {
        __builder.put("transportError", transportError)
    }
    val validationError = this.validationError
    if (validationError != null) {
        // validationError is written as a nested object
        val contextLocal = __builder.putContext("validationError")
        val jsonNodeLocal = contextLocal.factory.objectNode()
        val builderLocal = JsonBuilderContext(jsonNodeLocal, contextLocal.factory, contextLocal.mapper)
        validationError.jsonify_ValidationResult(builderLocal, __registry)
        contextLocal.nodeSetter(jsonNodeLocal)
    }
}
