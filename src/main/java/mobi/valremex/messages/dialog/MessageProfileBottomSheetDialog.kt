/*
 * Shows another user's profile in a bottom sheet, loaded by id from "profile/user/{id}": avatar,
 * names, an age/country/gender line, fan and follower counts, and follow, unfollow and
 * view-profile actions. setupContent inflates the layout, binds the view fields, starts the
 * request, and attaches click listeners only when the id differs from the signed-in user's. A
 * response passes through handleProfileResponse (flash toast, then a success check) and parseUser;
 * a failed request dismisses the sheet, and an unparseable one is reported to Crashlytics before
 * dismissing. The parsed user is shared state that the follow actions and updateFollowButtons read
 * afterwards.
 */
package mobi.valremex.messages.dialog

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import follow.FollowService
import formatting.DisplayFormatter
import listeners.ClickListener
import mobi.valremex.R
import mobi.valremex.app.ClassicDarkBottomsheet
import mobi.valremex.app.CoreApplication
import mobi.valremex.customviews.GradientTextView
import mobi.valremex.videochat.dialogs.bottomsheet.LiveStreamUnfollowDialog
import model.UserProfile
import network.ApiClient2 as NetworkClient
import org.json.JSONObject
import app.chat.media.DialogHelper
import app.core2.AppUtils

class MessageProfileBottomSheetDialog(
    val onProfileClick: () -> Unit = {},
    val userId: String = "",
) : ClassicDarkBottomsheet() {

    // Null until a response parses, so the follow action and the button state see null until then.
    private var user: UserProfile? = null
    private var avatar: SimpleDraweeView? = null
    private var usernameView: TextView? = null
    private var displayNameView: TextView? = null
    private var infoView: TextView? = null
    private var fanCountView: TextView? = null
    private var followersCountView: TextView? = null
    private var followButton: GradientTextView? = null
    private var viewProfileButton: GradientTextView? = null
    private var unfollowButton: TextView? = null

    // Read once, when the sheet is constructed; isOwnProfile compares it with userId.
    private val currentUserId = CoreApplication.getInstance().userAuthenticationData.userId

    fun isExpandable(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With an empty id (as in a sheet the system recreates) the sheet closes before anything
        // is built: no dialog is made, so no request to "profile/user/" with a blank id is ever sent.
        if (userId.isEmpty()) {
            showsDialog = false
            dismiss()
        }
    }

    // bindViews must run before loadUser, because populateViews writes into the bound fields.
    // removeAllViews keeps the content from being added twice if this runs again.
    override fun setupContent(view: View) {
        val content = view.findViewById<LinearLayout>(R.id.llContainer)
        content.removeAllViews()

        // If inflation gives null, nothing is added and no request is sent.
        val inflatedView = View.inflate(nonNullContext, R.layout.message_profile_bottom_sheet, null) ?: return

        content.addView(inflatedView)

        bindViews(inflatedView)
        loadUser()

        // For the user's own profile, no listeners are attached to any of the three buttons.
        if (!isOwnProfile()) {
            setupClickListeners()
        }
    }

    fun loadUser() {
        fetchProfile(
            onSuccess = { response ->
                handleUserResponse(response)
            },
            onError = {
                dismissOnError()
            },
        )
    }

    private fun handleUserResponse(response: JSONObject) {
        // Assigned even when null, which replaces any earlier user.
        user = parseUser(response)

        if (user == null) {
            reportMissingUser()
            return
        }

        // The response can arrive after the sheet has been detached, and populateViews calls
        // getString, which needs an attached fragment. The views are therefore filled only while
        // the sheet is added.
        if (isAdded && context != null) {
            populateViews()
        }
    }

    fun reportMissingUser() {
        AppUtils.showToast(nonNullContext, nonNullContext.getString(R.string.error_processing_request))
        FirebaseCrashlytics.getInstance().recordException(
            Exception("Parsed user object is null, dismissing the profile bottom sheet dialog"),
        )
        dismiss()
    }

    private fun dismissOnError() {
        dismiss()
    }

    // The Volley success callback gets three values and only the first is used. A network error
    // calls onError directly, so no flash message is shown in that case.
    fun fetchProfile(
        onSuccess: (JSONObject) -> Unit,
        onError: () -> Unit,
    ) {
        NetworkClient.getInstance().requestJson(
            com.android.volley.Request.Method.GET,
            "profile/user/$userId",
            null,
            { response, _, _ ->
                handleProfileResponse(response, onError, onSuccess)
            },
            { onError() },
        )
    }

    fun bindViews(view: View) {
        avatar = view.findViewById(R.id.ivAvatar)
        displayNameView = view.findViewById(R.id.tvName)
        usernameView = view.findViewById(R.id.tvUserName)
        infoView = view.findViewById(R.id.tvInfo)
        fanCountView = view.findViewById(R.id.tvFansCount)
        followersCountView = view.findViewById(R.id.tvFollowingCount)
        followButton = view.findViewById(R.id.btnFollow)
        viewProfileButton = view.findViewById(R.id.btnViewProfile)
        unfollowButton = view.findViewById(R.id.btnUnfollow)
    }

    fun setupClickListeners() {
        followButton?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View) {
                // Success and failure both recompute button visibility from user.isFollowing, so
                // the buttons show whatever state user holds after the call.
                FollowService.follow(NetworkClient.getInstance(), user, false, object : FollowService.FollowCallback {
                    override fun onUpdated(userId: String?) {
                        updateFollowButtons()
                    }

                    override fun onFailed(msg: String?) {
                        updateFollowButtons()
                    }
                })
            }
        })

        unfollowButton?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View) {
                // Hands off to a separate unfollow dialog, then closes this sheet. The username
                // falls back to "" when no user has loaded yet.
                DialogHelper.show(
                    context as AppCompatActivity,
                    LiveStreamUnfollowDialog.newInstance(userId, user?.username ?: ""),
                    this@MessageProfileBottomSheetDialog,
                )
                dismiss()
            }
        })

        viewProfileButton?.setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View) {
                onProfileClick()
                dismiss()
            }
        })
    }

    fun showFlashMessage(response: JSONObject) {
        // optString returns "" for a missing key, so with no "flash" field no toast appears.
        val msg = response.optString("flash")
        if (msg.isNullOrEmpty()) return

        AppUtils.showToast(nonNullContext, msg)
    }

    private fun handleProfileResponse(
        response: JSONObject,
        onError: () -> Unit,
        onSuccess: (JSONObject) -> Unit,
    ) {
        showFlashMessage(response)
        // The API reports a failed request with success = "false"
        if (!response.isNull("success") && response.optString("success") == "false") {
            onError()
            return
        }
        onSuccess(response)
    }

    fun updateFollowButtons() {
        // Runs first; the if/else below then sets visibility anyway. If isFollowing is true,
        // unfollow is shown; if it is false or there is no user, follow is shown. INVISIBLE keeps
        // each button's space in the layout.
        hideActionsForOwnProfile()
        if (user?.isFollowing == true) {
            followButton?.visibility = View.INVISIBLE
            unfollowButton?.visibility = View.VISIBLE
        } else {
            followButton?.visibility = View.VISIBLE
            unfollowButton?.visibility = View.INVISIBLE
        }
    }

    // Plain string equality; an empty userId has already closed the sheet in onCreate.
    fun isOwnProfile(): Boolean = userId == currentUserId

    fun hideActionsForOwnProfile() {
        if (isOwnProfile()) {
            followButton?.visibility = View.INVISIBLE
            unfollowButton?.visibility = View.INVISIBLE
            followButton?.setOnClickListener(null)
            unfollowButton?.setOnClickListener(null)
        }
    }

    private fun populateViews() {
        user?.let {
            avatar?.setImageURI(it.avatarUrl)
            displayNameView?.text = it.displayName
            usernameView?.text = it.username

            // The arguments follow the order the info_format placeholders expect: age, country
            // name, gender.
            val countryName = DisplayFormatter.formatCountry(it.country).getName()
            infoView?.text = getString(
                R.string.info_format,
                it.age,
                countryName,
                it.gender,
            )

            // Both counts come from the top level of the response, not from the nested user
            // object.
            fanCountView?.text = it.fanCount.toString()
            followersCountView?.text = it.followersCount.toString()
        }

        updateFollowButtons()
    }

    fun parseUser(response: JSONObject): UserProfile? {
        // Returns null only when "user" is absent or not an object. Missing fields get org.json
        // defaults: "" for strings, 0 for ints and false for the boolean. For example,
        // {"user":{"id":"7"},"fan_count":3} gives userId "7", username "", age 0, isFollowing
        // false and fanCount 3.
        val u = response.optJSONObject("user") ?: return null

        return UserProfile().also {
            it.userId = u.optString("id")
            it.username = u.optString("username")
            it.displayName = u.optString("display_name")
            it.avatarUrl = u.optString("user_photo_720_0")
            it.age = u.optInt("age")
            it.country = u.optString("country")
            it.gender = u.optString("gender")
            // The follow flag and the counts are read from the top-level response, while the
            // profile fields come from "user".
            it.isFollowing = response.optBoolean("is_following")
            it.fanCount = response.optInt("fan_count")
            it.followersCount = response.optInt("followers_count")
        }
    }

    companion object {
        fun create(
            onViewProfileClick: () -> Unit,
            userId: String,
        ): MessageProfileBottomSheetDialog {
            return MessageProfileBottomSheetDialog(onViewProfileClick, userId)
        }
    }
}
