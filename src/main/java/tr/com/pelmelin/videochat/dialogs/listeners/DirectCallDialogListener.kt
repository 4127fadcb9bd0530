package tr.com.pelmelin.videochat.dialogs.listeners

/**
 * Listener of the dialogs shown when a direct call ends before it starts.
 */
interface DirectCallDialogListener : DialogListener {

    fun onNavigateToOnlineUsersClicked()

    fun onNavigateToCoinsClicked()

    fun onNavigateToRandomCallClicked()
}
