/*
 * Offers a bottom sheet with one option that kicks a chosen viewer from the live stream.
 * newInstance stores the user in the arguments, and onCreate reads it back and dismisses if it is
 * missing. onContentCreated builds the title and the option. Clicking the option sends kickUser
 * through the host LiveStreamView and closes the sheet, and the response callback then reports the
 * result or blocks the user through the same host.
 */
package mobi.valremex.videochat.dialogs.bottomsheet

import android.content.Context
import android.os.Bundle
import android.view.View
import listeners.ClickListener
import livestream.controls.LiveStreamView
import mobi.valremex.app.IosBottomSheetDialogFragment
import mobi.valremex.videochat.R
import org.json.JSONObject
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

class LiveStreamKickUserDialog : IosBottomSheetDialogFragment() {

    internal lateinit var mStreamManager: LiveStreamView

    /**
     * Only set from the arguments in onCreate. It stays null when the "userInfo" parcelable is
     * absent.
     */
    var userInfo: VideoChatUserInfo? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mStreamManager = activity as LiveStreamView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            userInfo = args.getParcelable("userInfo")
        }
        if (userInfo == null) {
            dismiss()
        }
    }

    override fun onContentCreated(view: View) {
        // Local copy so the smart cast to non-null works on this mutable property.
        val userInfo = userInfo
        if (userInfo != null) {
            setTitle(getString(R.string.action_title_kick_user))
            // 2131099693 is a color resource
            addOption(getString(R.string.action_kick_user, userInfo.displayName), null, 2131099693, true, object : ClickListener() {
                override fun onClicked(v: View) {
                    val info = this@LiveStreamKickUserDialog.userInfo
                    if (info != null) {
                        // The request goes through kickUser, and only its response decides what
                        // happens next.
                        mStreamManager.kickUser(info.userId, object : ResponseListener {
                            override fun onSuccess(response: JSONObject) {
                                // optBoolean yields false when the key is missing, so a response
                                // without "success" takes the failure branch. That branch passes
                                // failReason, or an empty string if it is missing, to kickViewer.
                                val b = response.optBoolean("success")
                                if (!b) {
                                    val failReason = response.optString("failReason")
                                    mStreamManager.kickViewer(failReason)
                                } else {
                                    // A success with a missing or empty successReason does
                                    // nothing. With a reason, the user is blocked before
                                    // kickViewer gets that reason.
                                    if (response.optString("successReason", "").length > 0) {
                                        mStreamManager.blockUser(info.userId)
                                        val successReason = response.optString("successReason")
                                        mStreamManager.kickViewer(successReason)
                                    }
                                }
                            }

                            override fun onConnectionFailed() {
                                //no-op
                            }

                            override fun onExceptionOccurred(exception: Exception) {
                                //no-op
                            }
                        })
                        // Dismissal comes right after the request is issued, without waiting for
                        // the response.
                        dismiss()
                    }
                }
            })
        }
    }

    companion object {

        fun newInstance(userInfo: VideoChatUserInfo): LiveStreamKickUserDialog {
            val dialog = LiveStreamKickUserDialog()
            val bundle = Bundle()
            // This key must match the one onCreate reads.
            bundle.putParcelable("userInfo", userInfo)
            dialog.setArguments(bundle)
            return dialog
        }
    }
}
