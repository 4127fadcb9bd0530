package app.model

/**
 * One tab of the stream type selector: its label and the action run when it is selected.
 */
data class TabItem(val label: String, val onSelected: (() -> Unit)? = null)
