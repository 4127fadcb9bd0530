/*
 * Hosts the change-phone-number step inside NdActivityChangePhoneNumberPreferences as a Compose
 * screen. The screen reads the current number from a Compose state field, which starts empty and
 * is filled when PreferencesViewModel reports the loaded phone. Event registration starts from
 * onViewCreated, tied to the view lifecycle. A load error shows a message and closes the host
 * activity. Continuing hands the entered number to the verification fragment.
 */
package mobi.valremex.preferences.fragment.phone

import screens.ChangePhoneNumberScreen
import settings.PreferencesViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.core2.AppUtils
import phone.PhoneViewModel
import kotlinx.coroutines.launch
import mobi.valremex.preferences.activity.NdActivityChangePhoneNumberPreferences
import mobi.valremex.preferences.core.BasePreferencesFragment

class NdFragmentChangePhoneNumberPreferences : BasePreferencesFragment<PreferencesViewModel>() {

    companion object

    val phoneViewModel: PhoneViewModel by viewModels()
    /**
     * Compose state: each write recomposes the screen with the new number, so the loaded value
     * replaces the initial empty string.
     */
    private val phoneNumberState = mutableStateOf("")

    /**
     * Renames the JVM getter so that it does not clash with the getViewModel() override below.
     */
    @get:JvmName("preferencesViewModel") val viewModel: PreferencesViewModel by viewModels()

    override fun getViewModel(): PreferencesViewModel = viewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Cast once here; the onContinue lambda captures this reference.
        val activity = activity as NdActivityChangePhoneNumberPreferences
        activity.setViewVisible(true)

        return ComposeView(requireContext()).apply {
            setContent {
                ChangePhoneNumberScreen(
                    phoneNumber = phoneNumberState.value,
                    phoneViewModel = phoneViewModel,
                    onContinue = { newPhoneNumber ->
                        openVerificationFragment(activity, newPhoneNumber)
                    }
                )
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(view, savedInstanceState)
        launchEventCollector()
    }

    fun launchEventCollector() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The registration block runs each time the view lifecycle reaches STARTED, so
            // observeEvents may be called again after a stop and restart.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeViewModelEvents()
            }
        }
    }

    private fun observeViewModelEvents() {

        viewModel.observeEvents(
            onPhoneLoaded = {
                phoneNumberState.value = it
            },
            onError = {
                AppUtils.showMessage(nonNullContext, it)
                (activity as NdActivityChangePhoneNumberPreferences).finish()
            }
        )
    }

    fun openVerificationFragment(
        activity: NdActivityChangePhoneNumberPreferences,
        newPhoneNumber: String
    ) {
        val args = Bundle().apply {
            putString("newPhoneNumber", newPhoneNumber)
        }

        // The new number travels in the fragment arguments under the "newPhoneNumber" key, and the
        // fragment's simple class name serves as its tag.
        activity.showFragment(
            NdFragmentChangePhoneNumberVerification(),
            args,
            NdFragmentChangePhoneNumberVerification::class.java.simpleName
        )
    }
}
