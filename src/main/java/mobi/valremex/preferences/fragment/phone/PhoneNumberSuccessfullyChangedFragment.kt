/*
 * Shows a Compose success screen for a changed phone number and, when the user taps done, finishes
 * the host activity with a null result. The number shown comes from the "newPhoneNumber" argument
 * that the verification fragment sets.
 */
package mobi.valremex.preferences.fragment.phone

import screens.SuccessScreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView

import mobi.valremex.app.CoreFragment
import mobi.valremex.preferences.activity.NdActivityChangePhoneNumberPreferences

class PhoneNumberSuccessfullyChangedFragment : CoreFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws ClassCastException if the host is not this activity type.
        val activity = activity as NdActivityChangePhoneNumberPreferences
        activity.setViewVisible(false)

        return ComposeView(requireContext()).apply {
            setContent {
                SuccessScreen(
                    newPhone = arguments?.getString("newPhoneNumber"),
                    onDone = { onDoneClicked(activity) },
                )
            }
        }
    }

    private fun onDoneClicked(activity: NdActivityChangePhoneNumberPreferences) {
        activity.finishWithResult(null)
    }

}
