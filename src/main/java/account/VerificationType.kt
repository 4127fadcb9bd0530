package account

/**
 * What an SMS code sent through PhoneVerifier confirms.
 */
enum class VerificationType {
    CHANGE_PASSWORD,
    DELETE_ACCOUNT,
}
