/*
 * Shows the screen that asks the user to confirm a new email address, as a Compose view, during an
 * email change. The pending address comes from the fragment arguments, and the screen shares the
 * activity-scoped ChangeEmailViewModel with the entry step. The screen displays the view model's
 * uiState counter and offers cancel and resend actions. While the view is started, a listener is
 * registered with EventRegistry. When an event arrives with confirmed set to true, a one-button
 * dialog appears, and its button finishes the activity.
 */
package mobi.valremex.preferences.fragment.email

import changeemail.ChangeEmailViewModel
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import emailconfirmation.ConfirmEmailScreen
import emailtype.EmailScreenType
import events.EventHub
import eventregistry.EventRegistry
import kotlinx.coroutines.launch
import mobi.valremex.R
import mobi.valremex.nd.NdOneButtonDialog
import mobi.valremex.preferences.activity.NdActivityChangeEmailPreferences
import mobi.valremex.preferences.core.BasePreferencesFragment
import app.core2.AppUtils

class NdFragmentConfirmYourNewEmailAddress : BasePreferencesFragment<ChangeEmailViewModel>() {
    /**
     * Stays empty unless onCreate finds a "newEmail" argument to copy in.
     */
    var newEmail: String = ""
    private val changeEmailViewModel by activityViewModels<ChangeEmailViewModel>()

    override fun getViewModel(): ChangeEmailViewModel = changeEmailViewModel

    /**
     * Ignores any event whose payload is null, and any whose "confirmed" key is missing or not
     * true, because optBoolean returns false in those cases.
     */
    private val confirmationListener =
        EventHub.EventListener { data, _, _ ->
            if (data != null && data.optBoolean("confirmed")) {
                showConfirmedDialog()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("newEmail")?.let { newEmail = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Assumes the host is NdActivityChangeEmailPreferences, and any other host throws
        // ClassCastException. Passing false undoes the true that the entry screen sets.
        val activity = this.activity as NdActivityChangeEmailPreferences
        activity.setEmailInputMode(false)
        return ComposeView(requireContext()).apply {
            setContent {
                // Collecting with the lifecycle means state.counter only drives recomposition
                // while the view is at least started.
                val state by getViewModel().uiState.collectAsStateWithLifecycle()
                ConfirmEmailScreen(
                    newEmail,
                    { clearPreferences(activity) },
                    EmailScreenType.CHANGE_EMAIL,
                    R.drawable.ic_nd_joycons,
                    stringResource(R.string.cancel_change_email),
                    stringResource(R.string.resend_confirmation_email),
                    state.counter,
                    { clearPreferences(activity) },
                    { resendConfirmation() },
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeState()
    }

    /**
     * Uses viewLifecycleOwner, which only exists once the view has been created, so it has to be
     * called from onViewCreated or later.
     */
    fun observeState() {
        // Because the coroutine is launched in the view's lifecycle scope, it ends when the view
        // is destroyed, not when the fragment is.
        viewLifecycleOwner.lifecycleScope.launch {
            // Register the confirmation listener each time the view reaches STARTED
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                EventRegistry.addListener(this@NdFragmentConfirmYourNewEmailAddress, confirmationListener)
            }
        }
    }

    private fun resendConfirmation() {
        // optString returns an empty string for a missing "flash" key, so nothing is shown in that
        // case.
        getViewModel().resendConfirmationEmail { jsonObject ->
            val flash = jsonObject.optString("flash")
            if (!TextUtils.isEmpty(flash)) {
                AppUtils.showMessage(nonNullContext, flash)
            }
        }
    }

    fun showConfirmedDialog() {
        val dialog = NdOneButtonDialog.Builder()
            .setIcon(R.drawable.ic_nd_check)
            .setTitle(getString(R.string.congratulations))
            .setMessage(getString(R.string.change_email_success_description))
            .setOnButtonClick {
                // Ends the whole change-email activity once the user acknowledges success.
                finishActivity()
            }.build()
        showDialog(dialog)
    }

    fun finishActivity() {
        (activity as NdActivityChangeEmailPreferences).finish()
    }

    /**
     * Receives the activity reference that onCreateView captured, not the current one.
     */
    fun clearPreferences(activity: NdActivityChangeEmailPreferences) {
        activity.close(null)
    }
}
