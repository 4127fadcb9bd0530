package ui

/**
 * The actions of the message box's edit bar.
 */
enum class BottomBarAction {
    ReadAll,
    Read,
    Delete,
    DeleteAll,
}
