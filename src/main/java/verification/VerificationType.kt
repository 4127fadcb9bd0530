package verification

/**
 * A way of verifying an account change, by its value in the server's verification options.
 */
enum class VerificationType(val value: String) {
    EMAIL("email"),
    SMS("sms");

    companion object {
        fun fromValue(value: String?): VerificationType? = entries.firstOrNull { it.value == value }
    }
}
