/*
 * Shows a Compose list of conversations with a group of users passed in by intent, and lets the
 * user send one message to that list. `start` packs the users, list name and image URL into
 * extras, and `readIntentExtras` reads them back into fields and into `conversationsState`.
 * Compose collects that flow and the view model's unread flow, redrawing `MessageList` whenever
 * either changes. Tapping a profile opens a chain of bottom sheets: the view-profile sheet leads
 * to the profile sheet, which can open the full profile activity, or to the remove sheet.
 * Confirming removal flags that user in `conversationsState`.
 */
package mobi.valremex.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.MutableStateFlow
import mobi.valremex.messages.dialog.MessageProfileBottomSheetDialog
import mobi.valremex.messages.dialog.MessageRemoveUserBottomSheet
import mobi.valremex.messages.dialog.MessageViewProfileBottomSheet
import mobi.valremex.nd.CoreFragmentActivity
import mobi.valremex.nd.message.model.User
import mobi.valremex.profile.NdUserProfileActivity
import mobi.valremex.R
import viewmodels.MessageViewModel
import composables.BulkMessageArgs
import composables.MessageList
import systembars.applySystemBarsStyle
import systembars.applyWindowStyle
import app.core2.AppUtils
import androidx.compose.foundation.layout.systemBarsPadding
import java.io.Serializable

class MessageViewBulkActivity : CoreFragmentActivity() {
    @JvmField
    var conversationsState = MutableStateFlow<List<User>?>(null)
    private var bulkMessageName: String? = null
    private var imageUrl: String? = null

    private val viewModel: MessageViewModel by viewModels()

    override fun readIntentExtras(intent: Intent) {
        super.readIntentExtras(intent)
        // This is an unchecked cast. A missing extra gives null, which leaves the screen empty.
        conversationsState.value = intent.getSerializableExtra("conversationIds") as List<User>?
        bulkMessageName = intent.getStringExtra("bulkMessageName")
        imageUrl = intent.getStringExtra("imageUrl")
    }

    /**
     * Each sheet is added as a tagged fragment, so sheets opened from other sheets stack up.
     * `commit` throws if it is called after the activity's state has been saved.
     */
    fun showSheet(sheet: BottomSheetDialogFragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .add(sheet, tag)
            .commit()
    }

    fun showToast(message: String) {
        AppUtils.toast(this, message)
    }

    /**
     * The profile sheet receives the user id as a string, and a callback that opens the full
     * profile with that id and the display name.
     */
    fun showUserProfile(user: User) {
        showSheet(
            MessageProfileBottomSheetDialog.create({
                NdUserProfileActivity.start(
                    this,
                    user.userId.toString(),
                    user.displayName
                )
            }, user.userId.toString()),
            "Message_User_Profile"
        )
    }

    fun removeUser(userId: Int) {
        showSheet(
            MessageRemoveUserBottomSheet.create {
                markUserRemoved(userId)
            },
            "Remove_User"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `setContent` call below installs a Compose view as the content view in place of this
        // layout.
        setContentView(R.layout.activity_messages_bulk)

        setContent {
            enableEdgeToEdge()

            applySystemBarsStyle(this)
            applyWindowStyle(window)

            // Both values are read as Compose state, so a new unread list or a new user list
            // triggers recomposition.
            val unreadList by viewModel.observeUnreads().collectAsState()
            val conversations by conversationsState.collectAsState()

            conversations?.let { users ->
                MessageList(
                    items = users,
                    onSendMessage = { list, message ->
                        viewModel.sendMessage(list, message) { error ->
                            showToast(error)
                        }
                    },
                    bulkMessageArgs = BulkMessageArgs(
                        unreads = unreadList,
                        bulkMessageName = bulkMessageName,
                        imageUrl = imageUrl
                    ),
                    onBackClick = { onBackPressed() },
                    onViewProfile = { user -> showViewProfile(user) },
                    modifier = Modifier.systemBarsPadding()
                )
            }
        }
    }

    /**
     * The first callback opens the profile sheet and the second the remove sheet. Each goes
     * through `showSheet`, so it opens on top of this one.
     */
    fun showViewProfile(user: User) {
        showSheet(
            MessageViewProfileBottomSheet.create(
                { showUserProfile(user) },
                { removeUser(user.userId) }
            ),
            "Message_View_Profile"
        )
    }

    fun markUserRemoved(userId: Int) {
        // Mapping builds a new list with copied users, so the StateFlow sees a changed value and
        // the UI redraws. For example, users 1 and 2 with `markUserRemoved(2)` give user 1
        // unchanged and a copy of user 2 with `isRemoved` true. An id that matches no user yields
        // an equal list, which the flow does not re-emit. A null list stays null.
        conversationsState.value = conversationsState.value?.map { user ->
            if (user.userId == userId) {
                user.copy(isRemoved = true)
            } else user
        }
    }

    companion object {
        fun start(
            context: Context,
            users: List<User>,
            bulkMessageName: String,
            bulkImageUrl: String
        ) {
            val intent = Intent(context, MessageViewBulkActivity::class.java)
            // The cast throws unless the runtime list is Serializable; handleIntent reads it back
            // as a List.
            intent.putExtra("conversationIds", users as Serializable)
            // These keys must match the ones read in `readIntentExtras`.
            intent.putExtra("bulkMessageName", bulkMessageName)
            intent.putExtra("imageUrl", bulkImageUrl)
            context.startActivity(intent)
        }
    }
}
