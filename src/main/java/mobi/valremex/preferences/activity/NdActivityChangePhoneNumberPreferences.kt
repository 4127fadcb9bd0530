package mobi.valremex.preferences.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import mobi.valremex.R
import mobi.valremex.preferences.fragment.phone.NdFragmentChangePhoneNumberPreferences

class NdActivityChangePhoneNumberPreferences   : NdActivityBasePreferences() {

    override fun isToolbarBackEnabled(): Boolean = true

    /**
     * Shows or hides the optional view of the base screen, if there is one.
     */
    fun setViewVisible(show: Boolean) {
        getOptionalView()?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Shows the next step of the change with its arguments; back returns to the step before.
     */
    fun showFragment(fragment: Fragment, args: Bundle?, tag: String? = null) {
        fragment.arguments = args
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    fun openFragment(fragment: Fragment, args: Bundle?) {
        showFragment(fragment, args)
    }

    /**
     * Ends the change with RESULT_OK and data for the caller.
     */
    fun finishWithResult(data: Intent?) {
        setResult(RESULT_OK, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.nd_activity_change_phone_number_preferences)
        showFragment(NdFragmentChangePhoneNumberPreferences())
    }


    /**
     * Pops one fragment off the back stack at a time, so inner steps unwind before the activity
     * itself closes.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack();
        } else
            super.onBackPressed()
    }


    override fun onToolbarLayoutAdded(view: View) {
        super.onToolbarLayoutAdded(view)
        view.findViewById<TextView>(R.id.tvTitle).setText(R.string.nd_change_number)

        // Sends the toolbar back button through onBackPressed so it follows the same back-stack
        // rule as the system back.
        view.findViewById<View>(R.id.ibBack).setOnClickListener {
            this@NdActivityChangePhoneNumberPreferences.onBackPressed()
        }
    }

}
