package runtime

data class ValidationError(val message: String, val parameter: String? = null)

data class ValidationResult(val errors: Array<ValidationError>) {
    override fun equals(other: Any?) = other is ValidationResult && errors.contentEquals(other.errors)
    override fun hashCode() = errors.contentHashCode()
}

/** Why the server refused a call; only the kinds that apply are set. */
data class FailureInfo(
    val authenticationError: String? = null,
    val securityError: String? = null,
    val validationError: ValidationResult? = null,
    val requestError: String? = null,
    val transportError: String? = null,
    val notFoundError: String? = null
)
