/*
 * A bottom sheet that asks for the user's password before account deletion. onContentCreated
 * empties the toolbar container and puts in an inflated layout whose ComposeView hosts the
 * password dialog. Submitting in the dialog calls submitPassword, which passes non-empty input to
 * PasswordVerifier. On success control moves to the account deletion flow, and on failure the view
 * model gets an error message to show. onCreate applies the sheet dialog style.
 */
package mobi.valremex.preferences.fragment

import account.AccountDeletionNavigator
import account.PasswordVerifier
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import mobi.valremex.R
import mobi.valremex.app.NdCoreBottomSheetDialogFragment
import ui.PasswordVerificationActions
import ui.PasswordVerificationDialog
import viewmodel.DeleteAccountPasswordViewModel

class DeleteAccountPasswordVerificationBottomSheet : NdCoreBottomSheetDialogFragment() {

    val viewModel: DeleteAccountPasswordViewModel by viewModels()
    /**
     * Set only inside onContentCreated, so it is null until content has been created.
     */
    private var composeView: ComposeView? = null

    fun submitPassword(strPassword: String) {
        // Empty input returns before any verifier call, so no request is made and no error is
        // shown.
        if(TextUtils.isEmpty(strPassword)) {
            return
        }

        // The result arrives through callbacks: success goes straight to navigation, and failure
        // is passed to the view model for display.
        PasswordVerifier.verify(
            strPassword,
            onSuccess = ::navigateToAccountDeletion,
            onError = { strFlash ->
                // Fall back to the generic error text when the server sends no message
                viewModel.showError(if(TextUtils.isEmpty(strFlash)) getString(R.string.all_flash_err_message) else strFlash)
            }
        )
    }

    fun navigateToAccountDeletion() {
        AccountDeletionNavigator.navigate(this)
    }

    override fun onContentCreated(v: View?) {
        // The base layout's toolbar container is reused as the host for the Compose dialog;
        // clearing it first keeps its earlier children from showing next to the dialog.
        val containerView = v?.findViewById<LinearLayout>(R.id.ll_layout_toolbar)
        containerView?.removeAllViews()

        val ndCommonDialogRootView = View.inflate(nonNullContext, R.layout.nd_common_dialog_root, null).apply {

            composeView = findViewById(R.id.compose_view_dialog)
            composeView?.setContent {
                PasswordVerificationDialog(
                    actions = PasswordVerificationActions(
                        onCloseClick = ::dismiss,
                        onPasswordSubmitted = ::submitPassword
                    )
                )
            }
        }

        containerView?.addView(ndCommonDialogRootView)
    }

    private fun applyStyle() {
        // Runs after super.onCreate in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SheetDialogStyle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyStyle()
    }

    companion object {
        @JvmStatic
        fun newInstance(): DeleteAccountPasswordVerificationBottomSheet {
            // No arguments are stored, because this sheet reads nothing from a Bundle.
            return DeleteAccountPasswordVerificationBottomSheet()
        }
    }
}
