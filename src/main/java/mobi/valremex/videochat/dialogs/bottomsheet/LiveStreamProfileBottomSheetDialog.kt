/*
 * Shows a bottom-sheet profile card for a user seen in a live stream. The card is filled first
 * from the fragment arguments and then refreshed through the host activity's loadStreamInfo.
 * onAttach captures the host as a LiveStreamView, onCreate reads the arguments and starts the
 * refresh, and setupContent inflates the views, wires the buttons and draws what is already known.
 * Profile values live in nullable fields that bindProfile copies into the views only when
 * non-null, so a refresh overwrites values without blanking missing ones. Follow, unfollow and the
 * more menu are wired only for other users; follow calls FollowApi, while unfollow and more hand
 * off to a dialog that replaces this one.
 */
package mobi.valremex.videochat.dialogs.bottomsheet

import mobi.valremex.R
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import api.FollowApi

import com.facebook.drawee.view.SimpleDraweeView

import livestream.controls.LiveStreamView

import livestream.notifications.FollowableViewer

import mobi.valremex.app.ClassicDarkBottomsheet
import mobi.valremex.app.CoreApplication
import mobi.valremex.customviews.GradientTextView

import listeners.ClickListener

import tr.com.pelmelin.videochat.livestream.enumerations.StreamerState
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatPhotoItem
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfoAttributes

import app.chat.media.WindowUtils

import ui.dialogs.DialogExtensionsKt.showDialogReplacing

import network.ApiClient2

class LiveStreamProfileBottomSheetDialog: ClassicDarkBottomsheet() {
    companion object {
        /**
         * Builds the dialog from a bare user id; the name and photo are left out of the bundle
         * when null, so onCreate reads them back as null and those views stay empty until the
         * refresh fills them.
         */
        fun newInstance(userId: String, displayName: String? = null,
                        item: VideoChatPhotoItem? = null, backgroundDim: Boolean = false) : LiveStreamProfileBottomSheetDialog {
            return LiveStreamProfileBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putString("userId", userId); displayName?.also {
                        putString("displayName", displayName) }
                    item?.also { putParcelable("userPhoto", item) }
                    putBoolean("backgroundDim", backgroundDim)
                }
            }
        }

        /**
         * Builds the dialog from a full user record, which onCreate prefers over the separate
         * keys, so the name, photo, following state and location can show before the refresh
         * returns.
         */
        fun newInstanceFromUserInfo(videoChatUserInfo: VideoChatUserInfo, backgroundDim: Boolean) : LiveStreamProfileBottomSheetDialog {
            return LiveStreamProfileBottomSheetDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("userInfo", videoChatUserInfo)
                    putBoolean("backgroundDim", backgroundDim)
                }
            }
        }
    }

    /**
     * Host activity cast in onAttach; it supplies the stream state, the refreshed user data and
     * the follow-status update.
     */
    private lateinit var streamManager: LiveStreamView
    private lateinit var userId: String
    private var username: String? = null
    private var displayName: String? = null
    private var locationAndGender: String? = null
    private var photoUrl: String? = null
    private var followerCount: Int? = null
    private var diamondCount: Int? = null
    /**
     * Tri-state: null means the following state is not known yet, which hides both follow buttons
     * and makes a follow click do nothing.
     */
    private var following: Boolean? = null
    /**
     * Full user record from the arguments or the refresh; the more button is shown only once it is
     * set, and the more menu is built from it.
     */
    private var userInfo: VideoChatUserInfo? = null

    private lateinit var userImage: SimpleDraweeView
    private lateinit var moreButton: ImageView
    private lateinit var usernameView: TextView
    private lateinit var displayNameView: TextView
    private lateinit var locationAndGenderView: TextView
    private lateinit var diamondCountView: TextView
    private lateinit var followerCountView: TextView
    private lateinit var followButton: GradientTextView
    private lateinit var followingButtonDisabled: TextView

    /**
     * Read once when the dialog object is created; comparing it with userId decides whether this
     * is the viewer's own profile.
     */
    private val currentUserId = CoreApplication.getInstance().userAuthenticationData.userId

    fun updateFollowButtons() {
        // no follow buttons on the own profile, or while the following state is unknown (following == null)
        if (userId == currentUserId) {
            followButton.visibility = View.INVISIBLE
            followingButtonDisabled.visibility = View.INVISIBLE
            followButton.setOnClickListener(null)
            followingButtonDisabled.setOnClickListener(null)
            return
        }
        // Example: true shows only the following view, whose click opens the unfollow dialog;
        // false shows only the follow button.
        when (following) {
            true -> {
                followButton.visibility = View.INVISIBLE
                followingButtonDisabled.visibility = View.VISIBLE
            }
            false -> {
                followButton.visibility = View.VISIBLE
                followingButtonDisabled.visibility = View.INVISIBLE
            }
            else -> {
                followButton.visibility = View.INVISIBLE
                followingButtonDisabled.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs once from setupContent with the argument data and again when the refresh arrives.
     */
    fun bindProfile() {
        photoUrl?.also { userImage.setImageURI(photoUrl) }
        displayName?.also { displayNameView.text = it }
        username?.also { usernameView.text = it }
        locationAndGender?.also { locationAndGenderView.text = it }
        diamondCount?.also { diamondCountView.text = it.toString() }
        followerCount?.also { followerCountView.text = it.toString() }
        // The more button is made visible only when userInfo exists; if it is still null here, the
        // button's visibility is left unchanged. On the own profile or an ended stream the button
        // is removed with GONE.
        if (userId != currentUserId && streamManager.streamerState != StreamerState.ENDED) {
            userInfo?.also {
                moreButton.visibility = View.VISIBLE
            }
            updateFollowButtons()
        }
        else {
            moreButton.visibility = View.GONE
            updateFollowButtons()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement LiveStreamView or this cast fails; capturing it here makes it
        // ready before onCreate calls loadStreamInfo.
        streamManager = activity as LiveStreamView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.also {
            // The backgroundDim flag sets darkTheme, which the more-button click also checks
            // before recoloring the system bars.
            darkTheme = it.getBoolean("backgroundDim")
            // A full userInfo record wins; the separate keys are read only when it is absent.
            it.getParcelable<VideoChatUserInfo>("userInfo")?.also { u ->
                userId = u.userId
                username = u.username
                displayName = u.displayName
                photoUrl = u.photo.urlMediumSquare()
                following = u.attributes?.isFollowing
                // Here the gender value goes into the string as stored, whereas the refresh maps
                // it to a word first.
                locationAndGender = getString(R.string.user_location_info, u.age, u.gender, u.country)
                userInfo = u
            } ?: run {
                // A missing id becomes an empty string so the check below can catch it instead of
                // leaving the lateinit field unset.
                userId = it.getString("userId") ?: ""
                username = it.getString("username")
                displayName = it.getString("displayName")
                photoUrl =
                    it.getParcelable<VideoChatPhotoItem>("userPhoto")?.urlMediumSquare()
            }
            // Without a user id there is nothing to load. super.onCreate still runs first, as the
            // fragment lifecycle requires, and the dialog closes itself before any request is
            // made.
            if (userId.isEmpty()) {
                super.onCreate(savedInstanceState)
                dismiss()
                return
            }
        }
        super.onCreate(savedInstanceState)
        // refresh user data
        streamManager.loadStreamInfo(userId) { u ->
            username = u.username
            photoUrl = u.photo.urlMediumSquare()
            displayName = u.displayName
            followerCount = u.followerCount
            diamondCount = u.diamondCount
            following = u.attributes?.isFollowing
            // Only "1" maps to Female; any other value, for example "0" or null, yields Male.
            val userGender = if (u.gender == "1") "Female" else "Male"
            locationAndGender =
                nonNullContext.getString(R.string.user_location_info, u.age, userGender, u.country)
            userInfo = u
            // Views may only be changed on the UI thread, so binding is posted there; if the
            // dialog is no longer attached, activity is null and the data is only stored.
            activity?.runOnUiThread {
                bindProfile()
            }
        }
    }

    override fun usesDefaultLayout(): Boolean {
        return false
    }

    override fun setupContent(view: View) {
        val content = view.findViewById<LinearLayout>(R.id.dialog_content)
        // Earlier content is cleared before the profile layout is inflated, so a repeat call does
        // not stack two copies.
        content.removeAllViews()
        content.addView(
            View.inflate(nonNullContext, R.layout.layout_liveview_user_info_content, null)
                ?.apply {
                    userImage = findViewById(R.id.iv_user_photo)
                    moreButton = findViewById(R.id.iv_more)
                    displayNameView = findViewById(R.id.tv_display_name)
                    usernameView = findViewById(R.id.tv_username)
                    locationAndGenderView = findViewById(R.id.tv_age_gender_location)
                    diamondCountView = findViewById(R.id.tv_diamond_count)
                    followerCountView = findViewById(R.id.tv_follower_count)
                    followButton = findViewById(R.id.tv_follow)
                    followingButtonDisabled = findViewById(R.id.tv_following)

                    // On the own profile no listeners are attached, and updateFollowButtons hides
                    // the follow views anyway.
                    if (userId != currentUserId) {
                        if (streamManager.streamerState != StreamerState.ENDED) {
                            moreButton.setOnClickListener(object : ClickListener() {
                                override fun onClicked(v: View?) {
                                    userInfo?.let { u ->
                                        val dialog = this@LiveStreamProfileBottomSheetDialog
                                        // When the sheet is not dark-themed, the system bars are
                                        // recolored before the more sheet replaces this one with
                                        // the same record and theme flag.
                                        if (!dialog.darkTheme) WindowUtils.setSystemBarsColorRes(context as AppCompatActivity, R.color.colorPrimaryDark)
                                        showDialogReplacing(
                                            context as AppCompatActivity,
                                            LiveStreamProfileMoreBottomSheetDialog.newInstance(
                                                u,
                                                dialog.darkTheme
                                            ),
                                            dialog
                                        )
                                        dialog.dismiss()
                                    }
                                }
                            })
                        }
                        followButton.setOnClickListener(object : ClickListener() {
                            override fun onClicked(v: View?) {
                                // A click before the following state is known does nothing.
                                when (following) {
                                    null -> {}
                                    else -> {
                                        // The request carries a new user object holding only the
                                        // id and a fresh attributes pair; FollowResultCallback
                                        // then updates following and the buttons.
                                        FollowApi.sendFollow(
                                            ApiClient2.getInstance(),
                                            FollowableViewer(VideoChatUserInfo().apply {
                                                userId = this@LiveStreamProfileBottomSheetDialog.userId
                                                attributes = VideoChatUserInfoAttributes(false, false)
                                            }),
                                            false,
                                            FollowResultCallback(this@LiveStreamProfileBottomSheetDialog)
                                        )
                                    }
                                }
                            }
                        })
                        followingButtonDisabled.setOnClickListener(object : ClickListener() {
                            override fun onClicked(v: View?) {
                                // The unfollow dialog needs a username, so the click does nothing
                                // until the arguments or the refresh provide one.
                                when (val u = username) {
                                    null -> return
                                    else -> {
                                        showDialogReplacing(
                                            context as AppCompatActivity,
                                            LiveStreamUnfollowDialog.newInstance(this@LiveStreamProfileBottomSheetDialog.userId, u),
                                            this@LiveStreamProfileBottomSheetDialog
                                        )
                                        this@LiveStreamProfileBottomSheetDialog.dismiss()
                                    }
                                }
                            }
                        })
                    }
                })
        // First draw with whatever onCreate took from the arguments.
        bindProfile()
    }

    /**
     * Turns the FollowApi outcome into dialog state; as a nested class it can write the dialog's
     * private fields directly.
     */
    class FollowResultCallback(private val dialog: LiveStreamProfileBottomSheetDialog) : FollowApi.FollowCallback {
        /**
         * On success the user is marked as followed and updateFollowStatus is called with true. The buttons
         * are then redrawn.
         */
        override fun onSuccess(message: String?) {
            dialog.following = true
            dialog.streamManager.updateFollowStatus(dialog.userId, true)
            dialog.updateFollowButtons()
        }

        override fun onError(message: String?) {
            // On error the state reverts to not-following and updateFollowStatus is called with false. This
            // shows the follow button again.
            dialog.following = false
            dialog.streamManager.updateFollowStatus(dialog.userId, false)
            dialog.updateFollowButtons()
        }
    }
}
