/*
 * Shows a Compose screen for confirming a new phone number, inside a host activity of type
 * NdActivityChangePhoneNumberPreferences, and hands the confirmed number on to the SMS code step.
 * onCreate copies the "newPhoneNumber" argument into the shared view model. onCreateView hides the
 * host's own view, loads the current number from the stored profile and sets the screen's content.
 * While the view is started, a collector keeps setting a flag on the view model.
 */
package mobi.valremex.preferences.fragment.phone

import phonescreen.PhoneNumberVerificationScreen
import phoneviewmodel.ChangePhoneNumberViewModel
import profile.UserProfile
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import settings.Settings
import kotlinx.coroutines.launch
import mobi.valremex.app.CoreApplication
import mobi.valremex.preferences.activity.NdActivityChangePhoneNumberPreferences
import mobi.valremex.preferences.core.BasePreferencesFragment

class NdFragmentChangePhoneNumberVerification :
    BasePreferencesFragment<ChangePhoneNumberViewModel>() {

    /**
     * Scoped to the host activity, so other fragments of that activity share this instance and its
     * values.
     */
    private val viewModelLazy: Lazy<ChangePhoneNumberViewModel> = activityViewModels<ChangePhoneNumberViewModel>()
    private var settings: Settings? = null

    override fun getViewModel(): ChangePhoneNumberViewModel = viewModelLazy.value
    /**
     * The first call stores Settings.getInstance() in the field, and later calls reuse it.
     */
    fun getSettings(): Settings = settings
        ?: Settings.getInstance().also { settings = it }

    private fun launchLifecycleCollector() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs the block again each time the view returns to STARTED, and stops when the view
            // is destroyed.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getViewModel().updateFlags(mapOf("mail_verification_control" to "true"))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When the argument is absent, the view model's new number is left unchanged.
        arguments?.getString("newPhoneNumber")?.let(getViewModel()::setNewPhoneNumber)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        val currentPreferences = activity as NdActivityChangePhoneNumberPreferences
        currentPreferences.setViewVisible(false)
        loadCurrentPhoneNumber()

        val mainView = ComposeView(requireContext())
        mainView.setContent {
            PhoneNumberVerificationScreen(
                viewModel = getViewModel(),
                onNext = { openSmsVerification(it) },
                onClose = { currentPreferences.onBackPressed() }
            )
        }

        return mainView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs when the fragment itself is destroyed, not when only its view is.
        getViewModel().clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        launchLifecycleCollector()
    }

    fun openSmsVerification(newPhoneNumber: String) {
        val data = Bundle().apply {
            // Uses the same key that onCreate reads.
            putString("newPhoneNumber", newPhoneNumber)
        }

        val currentPreferences = activity as NdActivityChangePhoneNumberPreferences
        currentPreferences.showFragment(
            NdFragmentSmsCodeVerification(),
            data
        )
    }

    // Uses the settings, looking them up on first use.
    fun loadCurrentPhoneNumber() {
        val currentViewModel = getViewModel()
        val settings = getSettings()
        // A null profile passes a null current number to the view model.
        val profile = settings?.userProfile as UserProfile?
        currentViewModel.setCurrentPhoneNumber(profile?.phoneNumber())
    }
}
