package account

/**
 * What an SMS code sent through PhoneVerifier confirms.
 */
enum class VerificationType {
    DELETE_ACCOUNT,
}
