/*
 * Shows a dark bottom sheet of actions on one stream participant: mute or unmute and kick for a
 * broadcaster, and block for every role. The host activity acts as the StreamManager that carries
 * out each action. A mute tap toggles the local flag and the UI at once, before the server
 * answers. MuteListener or UnmuteListener call refreshMuteState again on failure, which flips the
 * flag back. The sheet closes after an action is taken.
 */
package mobi.valremex.videochat.dialogs.bottomsheet

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.core2.AppUtils

import mobi.valremex.R
import mobi.valremex.app.ClassicDarkBottomsheet
import mobi.valremex.videochat.dialogs.bottomsheet.previewsettings.StreamManager

import org.json.JSONObject

import tr.com.pelmelin.videochat.livestream.enumerations.LiveStreamRole
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

import ui.dialogs.DialogExtensionsKt.showDialogReplacing

class LiveStreamProfileMoreBottomSheetDialog : ClassicDarkBottomsheet() {

	private var userInfo: VideoChatUserInfo? = null
	private var muteButton: ImageButton? = null
	private lateinit var mStreamManager: StreamManager
	private var muteLabel: TextView? = null

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The host activity must implement StreamManager; any other activity makes this cast throw
		// as soon as the sheet is attached.
		mStreamManager = activity as StreamManager
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		arguments?.let {
			userInfo = it.getParcelable("userInfo")
			darkTheme = it.getBoolean("isBackgroundDimEnabled")

			// Without a participant there is nothing to act on, so the sheet closes.
			if (userInfo == null) {
				dismiss()
				return
			}
		}
		super.onCreate(savedInstanceState)
	}

	override fun setupContent(view: View) {
		view.findViewById<LinearLayout>(R.id.content_container).let { container ->
			container.removeAllViews()
			val contentView = View.inflate(nonNullContext, R.layout.live_stream_user_actions_indicator, null)
			contentView?.let {
				val muteContainer = it.findViewById<View>(R.id.bottomsheet_mute_user_container)
				val kickUserButton = it.findViewById<View>(R.id.bottomsheet_kick_user_container)
				val blockButton = it.findViewById<View>(R.id.bottomsheet_block_user_container)

				// Only a broadcaster gets mute and kick; for other roles both rows are hidden and
				// only block stays active.
				if (mStreamManager.role == LiveStreamRole.BROADCASTER) {
					muteLabel = muteContainer.findViewById(R.id.bottom_sheet_mute_user_label)
					muteButton = muteContainer.findViewById(R.id.bottom_sheet_mute_user_button)

					if (userInfo!!.attributes!!.isMuted) {
						muteLabel?.text = it.context.getString(R.string.unmute)
						muteButton?.isActivated = true
					} else {
						muteLabel?.text = it.context.getString(R.string.mute)
						muteButton?.isActivated = false
					}

					muteContainer.setOnClickListener {
						onMuteClick(it)
					}

					kickUserButton.setOnClickListener {
						onKickClick(contentView)
					}
				} else {
					muteContainer.visibility = View.GONE
					kickUserButton.visibility = View.GONE
				}

				blockButton.setOnClickListener {
					onBlockClick(it)
				}
			}
			container.addView(contentView)
		}
	}

	/**
	 * Picks the request from the current isMuted flag, then toggles the flag and UI right away
	 * through refreshMuteState. Example: with isMuted false, muteUser is sent and the sheet
	 * already shows unmute; if the request fails, MuteListener calls refreshMuteState and the
	 * sheet is back to mute. With no attributes, nothing is sent.
	 */
	private fun onMuteClick(it: View) {
		this.userInfo?.let { userInfo ->
			userInfo.attributes?.let {
				if (it.isMuted) {
					mStreamManager.unmuteUser(userInfo.userId, UnmuteListener(this))
				} else {
					mStreamManager.muteUser(userInfo.userId, MuteListener(this))
				}

				refreshMuteState()
			}
		}
	}

	/**
	 * The kick dialog replaces this sheet through showDialogReplacing, and the sheet is dismissed
	 * even when userInfo is null.
	 */
	private fun onKickClick(contentView: View) {
		userInfo?.let {
			showDialogReplacing(contentView.context as AppCompatActivity, LiveStreamKickUserDialog.newInstance(it), this)
		}
		dismiss()
	}

	/**
	 * Hands the participant and this sheet to StreamManager.showUserInfo, then closes; nothing
	 * happens if userInfo is null.
	 */
	private fun onBlockClick(it: View) {
		userInfo?.let {
			mStreamManager.showUserInfo(it, this)
			dismiss()
		}
	}

	/**
	 * Inverts isMuted and sets the button and label to match, so two calls cancel each other out;
	 * the listeners rely on that to undo the toggle made in onMuteClick. Every call also schedules
	 * a dismiss 200 ms later on the main thread.
	 */
	private fun refreshMuteState() {
		if (userInfo?.attributes?.isMuted == true) {
			userInfo?.attributes?.isMuted = false
			muteButton?.isActivated = false
			muteLabel?.text = nonNullContext.getString(R.string.mute)
		} else {
			userInfo?.attributes?.isMuted = true
			muteButton?.isActivated = true
			muteLabel?.text = nonNullContext.getString(R.string.unmute)
		}

		notifyContentChanged(null)

		Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, 200)
	}

	/**
	 * Handles the muteUser request sent when muting. Any failure path undoes the early UI toggle
	 * by calling refreshMuteState.
	 */
	class MuteListener(private val dialog: LiveStreamProfileMoreBottomSheetDialog) : ResponseListener {

		override fun onExceptionOccurred(exception: Exception) {
			dialog.refreshMuteState()
		}

		override fun onSuccess(response: JSONObject) {
			// A missing or false success flag counts as failure: failReason goes to kickViewer,
			// and the toggle is reverted.
			if (!response.optBoolean("success")) {
				dialog.mStreamManager.kickViewer(response.optString("failReason"))
				dialog.refreshMuteState()
			} else {
				// A non-empty successReason is passed to kickViewer; an absent one defaults to
				// empty and nothing more happens.
				val successReason = response.optString("successReason", "")

				if (successReason.isNotEmpty()) {
					dialog.mStreamManager.kickViewer(response.optString("successReason"))
				}
			}
		}

		override fun onConnectionFailed() {
			dialog.refreshMuteState()
		}
	}

	/**
	 * Handles the unmuteUser request sent when unmuting. A failed response shows failReason to
	 * the user before reverting the toggle.
	 */
	class UnmuteListener(private val dialog: LiveStreamProfileMoreBottomSheetDialog) : ResponseListener {

		override fun onExceptionOccurred(exception: Exception) {
			dialog.refreshMuteState()
		}

		override fun onSuccess(response: JSONObject) {
			if (!response.optBoolean("success")) {
				AppUtils.showMessage(dialog.nonNullContext, response.optString("failReason"))
				dialog.refreshMuteState()
			} else {
				val successReason = response.optString("successReason", "")

				if (successReason.isNotEmpty()) {
					dialog.mStreamManager.kickViewer(response.optString("successReason"))
				}
			}
		}

		override fun onConnectionFailed() {
			dialog.refreshMuteState()
		}
	}

	companion object {

		/**
		 * Stores the participant and the dim flag under the keys that onCreate reads back.
		 */
		fun newInstance(videoChatUserInfo: VideoChatUserInfo, isBackgroundDimEnabled: Boolean): LiveStreamProfileMoreBottomSheetDialog {
			val dialog = LiveStreamProfileMoreBottomSheetDialog()
			dialog.arguments = Bundle().apply {
				putParcelable("userInfo", videoChatUserInfo)
				putBoolean("isBackgroundDimEnabled", isBackgroundDimEnabled)
			}

			return dialog
		}
	}
}
