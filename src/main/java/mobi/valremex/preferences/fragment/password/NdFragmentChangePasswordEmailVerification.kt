/*
 * Shows the email-verification step of a password change as a Compose action card, and ends the
 * flow once the host activity reports the change as confirmed. The arguments supply the email to
 * display and the new password. The password goes into the view model shared at activity scope
 * with the other change-password screens. The card's change action asks the view model to request
 * the password change, then shows any flash message from the JSON reply. When the activity's
 * password-changed event fires with true, the new password is written to app preferences and a
 * success bottom sheet is shown; dismissing it finishes the activity on the main thread.
 */
package mobi.valremex.preferences.fragment.password

import cards.ActionCard
import actions.ActionType
import viewmodels.ChangePasswordViewModel
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.core2.AppUtils
import mobi.valremex.app.CoreApplication
import mobi.valremex.bottomsheets.nd.PasswordChangeSuccessBottomSheet
import mobi.valremex.preferences.activity.NdActivityChangePasswordPreferences
import mobi.valremex.preferences.core.BasePreferencesFragment
import org.json.JSONObject

class NdFragmentChangePasswordEmailVerification :
    BasePreferencesFragment<ChangePasswordViewModel>() {

    /**
     * Email shown on the card; it is read when the card is composed, so it holds whatever
     * onExtractArguments stored, or null if the argument was absent.
     */
    private var email: String? = null

    // Shared with the hosting activity and the other change-password screens
    private val sharedViewModel: ChangePasswordViewModel by activityViewModels()

    override fun getViewModel(): ChangePasswordViewModel = sharedViewModel

    override fun onExtractArguments(arguments: Bundle) {
        super.onExtractArguments(arguments)

        email = arguments.getString(KEY_EMAIL)

        // The new password is set only when the argument is present, so a missing key keeps any
        // value the shared view model already holds from an earlier screen.
        arguments.getString(KEY_NEW_PASSWORD)?.let(getViewModel()::setNewPassword)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        // The cast throws ClassCastException if another activity hosts this fragment; the toolbar
        // hidden here is shown again only by the card's close action.
        val activityChangePassword =
            activity as NdActivityChangePasswordPreferences

        activityChangePassword.setToolbarVisible(false)

        return ComposeView(requireContext()).apply {
            setContent {
                composeContent(
                    activityChangePassword = activityChangePassword
                )
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // is registered again for each new view.
        observeVerification()
    }

    private fun observeVerification() {

        val activityChangePassword =
            activity as NdActivityChangePasswordPreferences

        // The activity reports when the password change has been confirmed
        activityChangePassword.getPasswordChangedEvent().observe(viewLifecycleOwner) { success ->

            if (success == true) {

                // Only an explicit true reaches here, and null or false leave the screen as it is.
                // Saving comes before the dialog so the stored password is updated even if the
                // dialog is dismissed at once.
                savePassword()
                showSuccessDialog()
            }
        }
    }

    @Composable
    private fun composeContent(
        activityChangePassword: NdActivityChangePasswordPreferences,
    ) {

        // The timer shown on the card recomposes on each new timerSeconds, and collection runs
        // only while the view lifecycle is at least started.
        val state by getViewModel().uiState.collectAsStateWithLifecycle()

        // The close action makes the toolbar visible before navigating back, because onCreateView
        // hid it.
        ActionCard.show(
            email = email,

            onClose = {
                activityChangePassword.setToolbarVisible(true)
                activityChangePassword.navigateBack(null)
            },

            actionType = ActionType.CHANGE_PASSWORD,

            iconRes =
                mobi.valremex.app.R.drawable.ic_general_success,

            title =
                stringResource(
                    mobi.valremex.app.R.string.account_password_change_email_verification_title
                ),

            description =
                stringResource(
                    mobi.valremex.app.R.string.account_password_change_email_verification_description
                ),

            timerSeconds = state.timerSeconds,

            onChangeClicked = { subscribeChangeResult() },
        )
    }

    /**
     * Called with the reply to requestPasswordChange. It always hides loading, and shows the flash
     * text only when "flash" holds a non-empty value, since optString yields an empty string for a
     * missing key.
     */
    private fun handleChangeResult(jsonObject: JSONObject) {

        getViewModel().hideLoading()

        val flash =
            jsonObject.optString(RESPONSE_FLASH)

        if (!TextUtils.isEmpty(flash)) {

            AppUtils.showFlashMessage(
                getNonNullContext(),
                flash,
            )
        }
    }

    private fun subscribeChangeResult() {

        // This reply only hides loading and shows a message; completion of the change is signalled
        // separately through the activity's password-changed event.
        getViewModel().requestPasswordChange {
            handleChangeResult(it)
        }
    }

    private fun savePassword() {

        // Stores the new password under the "password" key in the app preferences.
        CoreApplication.getInstance()
            .getPreferences()
            .putString(
                "password",
                getViewModel().getNewPassword(),
            )
    }

    private fun finishOnMainThread() {

        // Posting defers finishing until after the dismiss callback has returned, rather than
        // finishing the activity from inside it.
        Handler(Looper.getMainLooper()).post {
            finishActivity()
        }
    }

    private fun finishActivity() {

        // activity is null once the fragment is detached, and then nothing is finished.
        val fragmentActivity = activity ?: return

        fragmentActivity.finish()
    }

    private fun showSuccessDialog() {

        val context =
            getNonNullContext()

        val dialog =
            PasswordChangeSuccessBottomSheet.FACTORY.newInstance(
                context.getString(
                    mobi.valremex.app.R.string.component_modal_bottom_sheet_close,
                )
            )

        // Any dismissal of the success sheet finishes the activity and so ends the flow.
        dialog.setOnDismissListener { dialogInterface ->
            onSuccessDialogDismissed(dialogInterface)
        }

        showDialog(dialog)
    }

    private fun onSuccessDialogDismissed(
        dialogInterface: DialogInterface,
    ) {
        finishOnMainThread()
    }

    companion object {

        private const val RESPONSE_FLASH = "flash"

        private const val KEY_EMAIL = "email"

        private const val KEY_NEW_PASSWORD = "newPassword"
    }
}
