package tr.com.pelmelin.videochat.dialogs.listeners

/**
 * A dialog listener that is also told which item the user picked.
 */
interface SelectionDialogListener<T> : DialogListener {

    fun onItemSelected(item: T)
}
