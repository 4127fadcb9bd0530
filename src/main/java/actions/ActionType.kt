package actions

/**
 * The account action an e-mail confirmation is waiting for.
 */
enum class ActionType {
    CHANGE_PASSWORD,
}
