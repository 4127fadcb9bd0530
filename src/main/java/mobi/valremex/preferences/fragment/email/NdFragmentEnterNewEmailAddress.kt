/*
 * Shows the first step of an email change: a Compose text input screen bound to the
 * activity-scoped ChangeEmailViewModel. Submitting the address calls changeEmail, and its callback
 * shows any non-empty "flash" message. The callback then opens the confirmation fragment, passing
 * the address under "newEmail", the key that fragment reads in onCreate. The shared view model's
 * state is cleared when this fragment is destroyed.
 */
package mobi.valremex.preferences.fragment.email

import changeemail.ChangeEmailViewModel
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import app.core2.AppUtils
import mobi.valremex.preferences.activity.NdActivityChangeEmailPreferences
import mobi.valremex.preferences.core.BasePreferencesFragment
import textinput.NdOneTextInputBoxScreen

class NdFragmentEnterNewEmailAddress : BasePreferencesFragment<ChangeEmailViewModel>() {
    private val changeEmailViewModel by activityViewModels<ChangeEmailViewModel>()

    override fun getViewModel(): ChangeEmailViewModel = changeEmailViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val activity = this.activity as NdActivityChangeEmailPreferences
        // Turns email input mode on, and the confirmation step sets it back to false.
        activity.setEmailInputMode(true)
        return ComposeView(nonNullContext).apply {
            setContent {
                NdOneTextInputBoxScreen(getViewModel()) { newEmail -> submitNewEmail(activity, newEmail) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is scoped to the activity and outlives this fragment, so its state is
        // cleared here explicitly.
        getViewModel().clearState()
    }

    fun submitNewEmail(activity: NdActivityChangeEmailPreferences, newEmail: String) {
        getViewModel().changeEmail(newEmail) { jsonObject ->
            val flash = jsonObject.optString("flash")
            if (!TextUtils.isEmpty(flash)) {
                AppUtils.showMessage(nonNullContext, flash)
            }
            // Runs whether or not a flash message was present, so any response that reaches this
            // callback moves the flow on to confirmation.
            openConfirmation(activity, newEmail)
        }
    }

    fun openConfirmation(
        activity: NdActivityChangeEmailPreferences,
        newEmail: String,
    ) {
        val args = Bundle()
        // This key must match the one read by NdFragmentConfirmYourNewEmailAddress.onCreate, or
        // the confirmation screen shows an empty address.
        args.putString("newEmail", newEmail)
        activity.showFragment(
            NdFragmentConfirmYourNewEmailAddress(),
            args,
            NdFragmentConfirmYourNewEmailAddress::class.java.simpleName
        )
    }

    companion object
}
