/*
 * A bottom sheet that checks the user's phone with an SMS code before account deletion.
 * newInstance stores the number in arguments under "phone_number", and onCreate copies it into the
 * view model, where verifyCode and sendVerificationCode read it. onActivityCreated requests the
 * first code, and the Compose dialog lets the user enter a code or ask for another one. Both
 * PhoneVerifier calls pass VerificationType.DELETE_ACCOUNT. A successful check navigates to the
 * deletion flow, and any error reaches the view model as a message, with a generic string used
 * when the error has none.
 */
package mobi.valremex.preferences.fragment

import account.AccountDeletionNavigator
import account.PhoneVerifier
import account.VerificationType
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import mobi.valremex.R
import mobi.valremex.app.NdCoreBottomSheetDialogFragment
import ui.PhoneVerificationActions
import ui.PhoneVerificationDialog
import viewmodel.DeleteAccountPhoneViewModel

class DeleteAccountPhoneVerificationBottomSheet : NdCoreBottomSheetDialogFragment() {

    val viewModel: DeleteAccountPhoneViewModel by viewModels()
    /**
     * Assigned in onContentCreated from the inflated layout and null before that.
     */
    private var composeView: ComposeView? = null

    fun verifyCode(strCode: String) {
        // Returns silently when either the entered code or the phone number held by the view model
        // is empty.
        if(TextUtils.isEmpty(strCode) || TextUtils.isEmpty(viewModel.phoneNumber)) {
            return
        }
        PhoneVerifier.verify(
            strPhone = viewModel.phoneNumber,
            strCode = strCode,
            onSuccess = ::navigateToAccountDeletion,
            onError = { viewModel.showError(it?.message ?: getString(R.string.all_flash_err_message)) },
            type = VerificationType.DELETE_ACCOUNT
        )
    }

    fun sendVerificationCode() {
        if(TextUtils.isEmpty(viewModel.phoneNumber)) {
            return
        }

        PhoneVerifier.sendCode(
            strPhone = viewModel.phoneNumber,
            onSuccess = { },
            onError = { viewModel.showError(it?.message ?: getString(R.string.all_flash_err_message)) },
            type = VerificationType.DELETE_ACCOUNT
        )
    }

    private fun navigateToAccountDeletion() {
        AccountDeletionNavigator.navigate(this)
    }

    override fun onContentCreated(v: View?) {
        val containerView = v?.findViewById<LinearLayout>(R.id.ll_layout_toolbar)
        // The toolbar container is cleared and reused as the host for the Compose dialog, so its
        // earlier children do not stay beside it.
        containerView?.removeAllViews()

        val ndCommonDialogRootView = View.inflate(nonNullContext, R.layout.nd_common_dialog_root, null).apply {

            composeView = findViewById(R.id.compose_view_dialog)
            composeView?.setContent {
                PhoneVerificationDialog(
                    actions = PhoneVerificationActions(
                        onCloseClick = ::dismiss,
                        onSmsCodeEntered = ::verifyCode,
                        onResendCode = ::sendVerificationCode
                    )
                )
            }
        }

        containerView?.addView(ndCommonDialogRootView)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Request the first SMS code as soon as the sheet is set up
        sendVerificationCode()
    }

    private fun applyStyle() {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialogStyle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the view model's phone number is left as it is. A Bundle without the
        // key gives an empty string, which makes both verifier methods return early.
        arguments?.let {
            val phoneNumber = it.getString("phone_number", "")
            viewModel.phoneNumber = phoneNumber
        }
        applyStyle()
    }

    companion object {
        @JvmStatic
        fun newInstance(phoneNumber: String): DeleteAccountPhoneVerificationBottomSheet {
            val args = Bundle()
            // This key must match the one read in onCreate, or the sheet ends up with an empty
            // phone number.
            args.putString("phone_number", phoneNumber)
            val fragment = DeleteAccountPhoneVerificationBottomSheet()
            fragment.arguments = args
            return fragment
        }
    }
}
