package circlet.platform.api.services.impl

import circlet.platform.api.CallContext
import runtime.FailureInfo
import runtime.ValidationError
import runtime.ValidationResult
import runtime.json.JsonElement
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.elements
import runtime.json.get
import runtime.json.stringValue

// Parsers for validation errors, validation results and failure info read from JSON elements.
suspend fun JsonElement.parse_Array_ValidationError(context: CallContext): Array<ValidationError> {
    val list = ArrayList<ValidationError>()
    for (e in asArray().elements()) {
        list += e.parse_ValidationError(context)
    }
    // Element order is kept, and an empty JSON array gives an empty array.
    return list.toTypedArray()
}
suspend fun JsonElement.parse_ValidationResult(context: CallContext): ValidationResult {
    // errors
    val v0 = asObject()["errors"]!!
    // The errors key is required, since the !! above throws when it is missing.
    val f0 = v0.parse_Array_ValidationError(context)
    return ValidationResult(f0)
}
suspend fun JsonElement.parse_FailureInfo(context: CallContext): FailureInfo {
    // authenticationError
    val f0 = asObject()["authenticationError"]?.asValue()?.stringValue()
    // securityError
    val f1 = asObject()["securityError"]?.asValue()?.stringValue()
    // validationError
    val v2 = asObject()["validationError"]
    // An absent validationError stays null rather than becoming an empty result.
    var f2: ValidationResult? = null
    if (v2 != null) {
        f2 = v2.parse_ValidationResult(context)
    }
    // requestError
    val f3 = asObject()["requestError"]?.asValue()?.stringValue()
    // transportError
    val f4 = asObject()["transportError"]?.asValue()?.stringValue()
    // notFoundError
    val f5 = asObject()["notFoundError"]?.asValue()?.stringValue()
    // Arguments are positional, so this order must be kept; every absent key yields null.
    return FailureInfo(f0, f1, f2, f3, f4, f5)
}
