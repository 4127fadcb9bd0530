package ui

/**
 * The last selection change asked of the message box.
 */
enum class SelectionAction {
    None,
    Edit,
    SelectAll,
    DeselectAll,
}
