/*
 * Shows the video chat settings fragment under a custom toolbar. The toolbar title depends on a
 * whitelisted-user flag taken from the launching intent.
 */
package mobi.valremex.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import mobi.valremex.R
import mobi.valremex.preferences.activity.NdActivityBasePreferences
import videochat.VideoChatSettingsFragment

class VideoChatSettingsActivity : NdActivityBasePreferences() {

    private var isWhitelistedUser = false

    override fun isToolbarEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is read before setContentLayout and showFragment run. A missing intent or extra
        // leaves it false.
        intent?.let { isWhitelistedUser = it.getBooleanExtra("isWhitelistedUser", false) }
        setContentLayout(2131558733)
        showFragment(VideoChatSettingsFragment())
    }

    override fun onToolbarLayoutAdded(view: View) {
        super.onToolbarLayoutAdded(view)
        val toolbarTitle: TextView = view.findViewById(R.id.tv_action_bar_title)
        // The title is chosen from two string resources by the flag.
        if (isWhitelistedUser) toolbarTitle.setText(2132017984)
        else toolbarTitle.setText(2132017973)
        val btnBackLayout = view.findViewById<View>(R.id.fl_action_bar_back_arrow_holder)
        // Taps on the back arrow holder go to the normal back handling.
        btnBackLayout.setOnClickListener { onBackPressed() }
    }

}
