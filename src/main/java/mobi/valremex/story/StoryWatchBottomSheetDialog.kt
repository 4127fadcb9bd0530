/*
 * Bottom sheet that shows who watched a story, drawn with Compose inside an inflated layout that
 * replaces the sheet's dim_content children. The watcher list and info text come in through the
 * constructor or newInstance and are handed unchanged to StoryWatchedUsersContent. Each of the
 * three callbacks (open profile, share, preview) does its action first and then dismisses the
 * sheet.
 */
package mobi.valremex.story

import android.view.View
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import model.StoryItem
import ui.StoryWatchedUsersContent
import share.showShareMenu
import mobi.valremex.R
import mobi.valremex.app.ClassicDarkBottomsheet
import mobi.valremex.nd.CoreActivity
import mobi.valremex.profile.NdUserProfileActivity

class StoryWatchBottomSheetDialog(
    private val watchedUsers: ArrayList<StoryItem>? = null,
    private val watchedUsersInfo: String = ""
) : ClassicDarkBottomsheet() {
    
    private var composeView: ComposeView? = null

    init {
        setHeightRatio(0.7f)
    }

    fun hasCustomContent(): Boolean = true

    override fun setupContent(view: View) {
        val content: LinearLayout = view.findViewById(R.id.dim_content)
        // Clearing first means a repeated setupContent call replaces the old root instead of
        // stacking a second copy.
        content.removeAllViews()
        
        // Инфлейтим лейаут окна
        val root = View.inflate(nonNullContext, R.layout.dialog_story_watch, null)
        // If the layout has no view with this id, nothing is rendered, but the empty root is still
        // added below.
        composeView = root.findViewById(R.id.story_watch_compose_view)

        composeView?.let { watchView ->
            watchView.setContent {
                StoryWatchedUsersContent(
                    images = watchedUsers,
                    onOpenProfile = { userId, userName ->
                        openProfile(userId, userName)
                        dismiss()
                    },
                    onShareMenu = { postId ->
                        showShareMenu(
                            view = this@StoryWatchBottomSheetDialog.view,
                            appContext = watchView.context,
                            activity = activity,
                            sharePostId = postId,
                            pinMessage = false,
                            supportFragmentManager = childFragmentManager
                        )
                        dismiss()
                    },
                    onPreview = { item ->
                        try {
                            (activity as CoreActivity).openStoryPreview(item)
                        } catch (e: Exception) {
                            // If the host activity is not a CoreActivity, the cast throws; the
                            // exception is recorded and the sheet still dismisses.
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                        dismiss()
                    },
                    storyInfo = watchedUsersInfo
                )
            }
        }
        
        content.addView(root)
    }

    private fun openProfile(userId: String, userName: String) {
        NdUserProfileActivity.start(activity, userId, userName)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            watchedUsers: ArrayList<StoryItem>?,
            watchedUsersInfo: String
        ): StoryWatchBottomSheetDialog {
            // Passes the list and info text straight to the constructor.
            return StoryWatchBottomSheetDialog(watchedUsers, watchedUsersInfo)
        }
    }
}
