/*
 * Dialog callback that tells the manager the warning dialog was seen as soon as it is shown;
 * dismiss, close and button clicks do nothing.
 */
package tr.com.pelmelin.videochat.helpers

import tr.com.pelmelin.videochat.dialogs.listeners.DialogListener

class WarningDialogSeenListener(private val manager: VideoChatCallManager) : DialogListener {

    override fun onShown() {
        manager.sendWarningDialogSeen()
    }

    override fun onDismiss() {}

    override fun onClose() {}

    override fun onButtonClicked() {}
}
