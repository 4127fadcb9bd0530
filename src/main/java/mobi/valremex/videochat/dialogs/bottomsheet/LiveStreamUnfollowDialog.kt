/*
 * Offers a one-option bottom sheet that unfollows the viewer named in the arguments. The tap
 * updates StreamManager's local follow status, sends the request through FollowApi and closes at
 * once without waiting for the answer. UnfollowCallback later restores the follow status only if
 * the request reports an error.
 */
package mobi.valremex.videochat.dialogs.bottomsheet

import android.content.Context
import android.os.Bundle
import android.view.View

import api.FollowApi

import listeners.ClickListener

import livestream.notifications.FollowableViewer

import mobi.valremex.R
import mobi.valremex.app.IosBottomSheetDialogFragment
import mobi.valremex.videochat.dialogs.bottomsheet.previewsettings.StreamManager

import network.ApiClient2

import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfoAttributes

class LiveStreamUnfollowDialog : IosBottomSheetDialogFragment() {

	private var userId: String = ""
	private var username: String = ""
	private lateinit var mStreamManager: StreamManager

	override fun onAttach(context: Context) {
		super.onAttach(context)
		mStreamManager = activity as StreamManager
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		arguments?.let {
			userId = it.getString("userId") ?: ""
			username = it.getString("username") ?: ""
		}

		// A missing or empty value for either one closes the sheet, since both the title and the
		// request need them.
		if (userId.isEmpty() || username.isEmpty()) {
			dismiss()
		}
	}

	override fun onContentCreated(view: View) {
		setTitle(username)
		addDestructiveOption(getString(R.string.unfollow), null, object : ClickListener() {

			override fun onClick(v: View) {
				// Clears the local follow status before the request is sent. UnfollowCallback.onError
				// sets it back to true.
				mStreamManager.updateFollowStatus(userId, false)
				getCallback()
				// FollowApi takes a FollowableViewer, so a minimal VideoChatUserInfo is built
				// around the id.
				val userInfo = VideoChatUserInfo()
				userInfo.userId = userId
				userInfo.attributes = VideoChatUserInfoAttributes(false, true, false, false, false, false, null, false, false)
				val followable = FollowableViewer(userInfo)
				FollowApi.sendFollow(ApiClient2.getInstance(), followable, false, UnfollowCallback(this@LiveStreamUnfollowDialog))
				// The sheet closes right after sending; the callback keeps its own reference to
				// this dialog to reach userId and mStreamManager.
				dismiss()
			}
		})
	}

	fun getCallback(): ActionListener? {
		return null
	}

	fun getUserId(): String {
		return userId
	}

	class UnfollowCallback(private val dialog: LiveStreamUnfollowDialog) : FollowApi.FollowCallback {
		/**
		 * Nothing to do here, because the local status was already cleared before the request.
		 */
		override fun onSuccess(message: String?) {
		}

		/**
		 * Restores the follow status that was cleared before the request.
		 */
		override fun onError(message: String?) {
			dialog.mStreamManager.updateFollowStatus(dialog.getUserId(), true)

			dialog.getCallback()
		}
	}

	interface ActionListener {

	}

	companion object {
		/**
		 * The keys match the ones that onCreate reads.
		 */
		fun newInstance(userId: String, username: String) = LiveStreamUnfollowDialog().apply {
			arguments = Bundle().apply {
				putString("userId", userId)
				putString("username", username)
			}
		}
	}
}
