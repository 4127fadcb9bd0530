/*
 * Lets the user pick email or SMS verification for a password change, then routes the flow by the
 * server's reply. The arguments fill the view model shared at activity scope with the options,
 * info text, and old and new passwords, and VerificationChooser renders them and calls back for
 * send, success and error toast. Sending asks the view model to send the verification. A failed
 * reply shows its fail reason; a successful one branches on the selected option: email opens
 * NdFragmentChangePasswordEmailVerification with the reply's "field" as the email, SMS starts
 * verification on this screen, and anything else shows an error and finishes the activity. On
 * success the new password is saved and a success sheet is shown, and dismissing it finishes the
 * activity.
 */
package mobi.valremex.preferences.fragment.password

import choosers.VerificationChooser
import verification.VerificationType
import viewmodels.ChangePasswordViewModel
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import app.core2.AppUtils
import bundles.BundleUtils
import mobi.valremex.app.CoreApplication
import mobi.valremex.bottomsheets.nd.PasswordChangeSuccessBottomSheet
import mobi.valremex.preferences.activity.NdActivityChangePasswordPreferences
import mobi.valremex.preferences.core.BasePreferencesFragment
import mobi.valremex.preferences.pojo.changepassword.VerificationOption
import org.json.JSONObject

class NdFragmentVerifyEmailSmsOptions : BasePreferencesFragment<ChangePasswordViewModel>() {

    // Shared with the hosting activity and the other change-password screens
    private val sharedViewModel: ChangePasswordViewModel by activityViewModels()

    override fun getViewModel(): ChangePasswordViewModel = sharedViewModel

    override fun onExtractArguments(arguments: Bundle) {
        super.onExtractArguments(arguments)

        // The parcelable list is copied into a Kotlin List before it is handed over; a missing key
        // leaves the view model's options untouched.
        BundleUtils.getParcelableList(arguments, KEY_VERIFICATION_OPTIONS, VerificationOption::class.java)
            ?.toList()
            ?.let(getViewModel()::setVerificationOptions)

        // Each string is passed on only when present, so absent keys keep any value an earlier
        // screen set in the shared view model.
        arguments.getString(KEY_INFO)?.let(getViewModel()::setInfo)
        arguments.getString(KEY_OLD_PASSWORD)?.let(getViewModel()::setOldPassword)
        arguments.getString(KEY_NEW_PASSWORD)?.let(getViewModel()::setNewPassword)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        ComposeView(requireContext()).apply {
            setContent {
                composeContent()
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activityChangePassword = activity as NdActivityChangePasswordPreferences
        // Shows the toolbar, which the email-verification screen hides while it is displayed.
        activityChangePassword.setToolbarVisible(true)
    }

    @Composable
    fun composeContent() {
        // The chooser gets the view model itself and reads options and state from it, so this
        // fragment only handles the three callbacks.
        VerificationChooser.show(
            viewModel = getViewModel(),
            onVerificationSendClicked = { onSendClicked() },
            onPasswordChanged = { onPasswordChangedSuccess() },
            showToast = { showToastMessage() }
        )
    }

    private fun showToastMessage() {
        AppUtils.showToast(getNonNullContext(), getString(mobi.valremex.app.R.string.component_error_1_2_02))
    }

    private fun onSendClicked() {
        requestVerification()
    }

    /**
     * Clears the pending flag set for SMS, then saves the password and shows the success sheet.
     */
    private fun onPasswordChangedSuccess() {
        getViewModel().setVerificationPending(false)
        savePassword()
        showSuccessDialog()
    }

    private fun setSubmitting() {
        getViewModel().setVerificationPending(true)
    }

    private fun requestVerification() {
        getViewModel().sendVerification {
            handleVerifyResponse(it)
        }
    }

    private fun handleVerifyResponse(jsonObject: JSONObject) {
        // getBoolean and getString throw JSONException when the key is missing or cannot be
        // converted, so the reply must carry "success" and, on success, "field".
        val success = jsonObject.getBoolean(RESPONSE_SUCCESS)
        if (!success) {
            getViewModel().hideLoading()
            showFailure(jsonObject)
            return
        }
        val field = jsonObject.getString(RESPONSE_FIELD)
        // The branch follows the option selected in the view model, not anything in the reply; a
        // null result from fromValue falls to the else branch.
        handleVerificationType(VerificationType.Companion.fromValue(getViewModel().getSelectedOption()), field)
    }

    private fun handleVerificationType(
        verificationOptionType: VerificationType?,
        field: String,
    ) {
        // Returns early when isUnavailable reports true, before the activity cast and any
        // navigation.
        if (isUnavailable()) return

        val activityChangePassword = activity as NdActivityChangePasswordPreferences
        when (verificationOptionType) {
            VerificationType.EMAIL -> {
                getViewModel().hideLoading()
                // For email, the reply's "field" becomes the address shown on the next screen,
                // passed along with the new password.
                openChangePassword(activityChangePassword, field)
            }
            VerificationType.SMS -> {
                // For SMS the user stays on this screen: SMS verification starts, the field is
                // stored, and verification is marked pending until onPasswordChangedSuccess clears
                // it.
                getViewModel().startSmsVerification()
                getViewModel().setVerificationField(field)
                setSubmitting()
            }
            else -> {
                // A null or unknown type shows a generic error toast and closes the whole flow.
                AppUtils.showToast(getNonNullContext(), getString(mobi.valremex.app.R.string.component_error_1_2_00))
                activityChangePassword.finish()
            }
        }
    }

    private fun openChangePassword(activity: NdActivityChangePasswordPreferences, email: String) {
        // These keys match the ones NdFragmentChangePasswordEmailVerification reads in
        // onExtractArguments, "email" and "newPassword".
        val arguments = Bundle().apply {
            putString(KEY_EMAIL, email)
            putString(KEY_NEW_PASSWORD, getViewModel().getNewPassword())
        }

        // The fragment's class simple name is passed as its tag.
        activity.showFragment(NdFragmentChangePasswordEmailVerification(), arguments, NdFragmentChangePasswordEmailVerification::class.java.simpleName)
    }

    private fun savePassword() {
        CoreApplication.getInstance().getPreferences().putString(
            "password",
            getViewModel().getNewPassword()
        )
    }

    private fun showSuccessDialog() {
        val context = getNonNullContext()
        val bottomSheet = PasswordChangeSuccessBottomSheet.FACTORY.newInstance(context.getString(mobi.valremex.app.R.string.component_modal_bottom_sheet_close))
        bottomSheet.setOnDismissListener { dialogInterface -> onSuccessDialogDismissed(dialogInterface) }
        showDialog(bottomSheet)
    }

    private fun onSuccessDialogDismissed(dialogInterface: DialogInterface) {
        finishOnMainThread()
    }

    private fun finishOnMainThread() {
        // Posting defers finishing until after the dismiss listener has returned.
        Handler(Looper.getMainLooper()).post { finishActivity() }
    }

    private fun finishActivity() {
        val fragmentActivity = activity ?: return
        fragmentActivity.finish()
    }

    private fun showFailure(jsonObject: JSONObject) {
        AppUtils.showToast(getNonNullContext(), getFailReason(jsonObject))
    }

    private fun getFailReason(jsonObject: JSONObject): String =
        if (!jsonObject.isNull(RESPONSE_FAIL_REASON)) {
            jsonObject.getString(RESPONSE_FAIL_REASON)
        } else {
            getString(mobi.valremex.app.R.string.component_error_1_2_00)
        }

    companion object {
        private const val KEY_EMAIL = "email"
        private const val KEY_OLD_PASSWORD = "oldPassword"
        private const val KEY_NEW_PASSWORD = "newPassword"
        private const val KEY_VERIFICATION_OPTIONS = "verificationOptions"
        private const val KEY_INFO = "info"

        private const val RESPONSE_SUCCESS = "success"
        private const val RESPONSE_FIELD = "field"
        private const val RESPONSE_FAIL_REASON = "failReason"
    }
}
