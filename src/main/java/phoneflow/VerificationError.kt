package phoneflow

/**
 * Why sending or checking an SMS code failed: the service's error code and its message.
 */
data class VerificationError(val code: String?, val message: String?)
