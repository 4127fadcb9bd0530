package share

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import mobi.valremex.nd.ShareBottomSheet

/**
 * Opens the app's share sheet, whose text comes from the server's share dialog; the post id and
 * pin flag are not part of that request.
 */
fun showShareMenu(
    view: View?,
    appContext: Context,
    activity: FragmentActivity?,
    sharePostId: String?,
    pinMessage: Boolean,
    supportFragmentManager: FragmentManager
) {
    ShareBottomSheet().show(supportFragmentManager, "ShareBottomSheet")
}
