package tr.com.pelmelin.videochat.dialogs.listeners

/**
 * Callbacks of a dialog the video-chat screens ask the app to show.
 */
interface DialogListener {

    fun onShown()

    fun onDismiss()

    fun onClose()

    fun onButtonClicked()
}
