/*
 * Runs a phone-verification flow: the user enters a number, confirms it in a dialog, receives an
 * SMS code, and the activity returns a result to whoever started it. Compose screens are driven by
 * action objects whose callbacks move between the entry, country-picker and code-reading routes.
 * The number held in PhoneNumberViewModel is passed to SmsVerificationService for both sending and
 * checking. A successful check sets RESULT_OK and finishes the activity. Any failure is stored in
 * the view model as a message, falling back to a string resource when the error or its message is
 * null.
 */
package mobi.valremex.verification.phone

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import app.chat.media.DialogHelper

import mobi.valremex.R

import mobi.valremex.nd.DialogBuilderHost

import phoneflow.CountryActions
import phoneflow.PhoneEntryActions
import phoneflow.PhoneNumberViewModel
import phoneflow.ReadCodeActions
import phoneflow.VerificationError

import smsauth.SmsVerificationService
import smsauth.VerificationPurpose

import ui.screenPadding

class PhoneNumberActivity : AppCompatActivity() {
    companion object {
        /**
         * The caller gets the outcome in onActivityResult under the requestCode it passes here.
         */
        fun startForResult(requestCode: Int, context: Activity) {
            val intent = Intent(context, PhoneNumberActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * All routes share this activity-scoped instance, so the entered number and the chosen country
     * persist while navigating between screens.
     */
    private val viewModel: PhoneNumberViewModel by viewModels()

    /**
     * When the number is null or empty, this returns without calling either callback, and the `!!`
     * below depends on that check.
     */
    fun requestCode(onSuccess: () -> Unit, onFail: (VerificationError?) -> Unit) {
        if (TextUtils.isEmpty(viewModel.phoneNumber.value)) return
        SmsVerificationService.sendCode(
            viewModel.phoneNumber.value!!,
            onSuccess = onSuccess,
            onFail = onFail,
            purpose = VerificationPurpose.CANDIDATE_PHONE_VERIFICATION
        )
    }

    /**
     * If either the code or the number is empty, this returns silently and the UI gets neither
     * callback.
     */
    fun verifyCode(smsCode: String, onSuccess: () -> Unit, onFail: (VerificationError?) -> Unit) {
        if (TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(viewModel.phoneNumber.value)) return
        SmsVerificationService.verifyCode(
            viewModel.phoneNumber.value!!,
            smsCode,
            onSuccess,
            onFail,
            VerificationPurpose.CANDIDATE_PHONE_VERIFICATION
        )
    }

    fun showPhoneDialog(navigator: NavHostController) {
        // The root is null because the dialog hosts the view; the label formats the current number
        // into the confirmation string.
        val view = layoutInflater.inflate(R.layout.dialog_phone_confirm, null)
        val phoneLabel = view.findViewById<TextView>(R.id.phone_label)
        phoneLabel.text = getString(R.string.is_this_number_yours, viewModel.phoneNumber.value)

        DialogBuilderHost.DialogBuilder()
            .setTitle(getString(R.string.verify_your_phone))
            .setView(view)
            .setNegativeButton(getString(R.string.edit)) {}
            .setPositiveButton(getString(R.string.send_code)) {
                requestCode({
                    // Results arrive asynchronously, so navigation and state changes are skipped
                    // once the activity is finishing.
                    if (!DialogHelper.isActivityFinishing(this)) {
                        navigator.navigate(PhoneRoute.ReadCode.route)
                    }
                }, {
                    if (!DialogHelper.isActivityFinishing(this)) {
                        viewModel.setErrorMessage(it?.message ?: getString(R.string.auth_sdk_error))
                        // Error code "6" still leads on to the code entry screen
                        if (it?.code == "6") {
                            // The message set just above remains in the view model, so the code
                            // screen can still show it after this navigation.
                            navigator.navigate(PhoneRoute.ReadCode.route)
                        }
                    }
                })
            }.show(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Surface(modifier = Modifier.fillMaxSize().screenPadding()) {
                // remember keeps one controller across recompositions, and showPhoneDialog
                // captures that same instance for its navigation.
                val navigator = rememberNavController()

                PhoneNumberNavHost(
                    navController = navigator,
                    phoneEntryActions = PhoneEntryActions(
                        onClose = { onBackPressed() },
                        onSendCode = { showPhoneDialog(navigator) },
                        onSelectCountry = {
                            navigator.navigate(PhoneRoute.CountryPicker.route)
                        }
                    ),
                    countryActions = CountryActions(
                        onBack = { navigator.popBackStack() },
                        onSelect = {
                            viewModel.selectCountry(it)
                            navigator.popBackStack()
                        }
                    ),
                    readCodeActions = ReadCodeActions(
                        onClose = {
                            navigator.popBackStack()
                        },
                        onNext = { code ->
                            verifyCode(code, {
                                // The result carries only the verified flag and does not include
                                // the phone number.
                                val resultIntent = Intent()
                                resultIntent.putExtra("isPhoneVerified", true)
                                this@PhoneNumberActivity.setResult(Activity.RESULT_OK, resultIntent)
                                this@PhoneNumberActivity.finish()
                            }, {
                                // On a failed check the user stays on the code screen, and the
                                // message is shown there.
                                viewModel.setErrorMessage(it?.message ?: getString(R.string.auth_sdk_error))
                            })
                        },
                        onResend = {
                            requestCode({
                                // Setting an empty string clears any earlier error after a resend
                                // succeeds.
                                viewModel.setErrorMessage("")
                            }, {
                                viewModel.setErrorMessage(it?.message ?: getString(R.string.auth_sdk_error))
                            })
                        }
                    ),
                    viewModel = viewModel
                )
            }
        }
    }
}
