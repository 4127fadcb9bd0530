/*
 * Shows a Compose screen where the user enters the SMS code sent to a new phone number, then opens
 * the success fragment once the change is verified. The number comes from the "newPhoneNumber"
 * argument read in onCreate, and the first code is requested there, before the view exists. The
 * screen's countdown comes from the activity-scoped OtpViewModel's uiFlow. Resend goes back
 * through sendOtpRequest. An entered code goes to SettingsViewModel.verifyPhoneChange, whose
 * success callback passes the same number on to PhoneNumberSuccessfullyChangedFragment.
 */
package mobi.valremex.preferences.fragment.phone

import screens.OtpCodeScreen

import otp.OtpViewModel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.core2.AppUtils

import settings.SettingsViewModel

import mobi.valremex.R
import mobi.valremex.app.CoreFragment
import mobi.valremex.preferences.activity.NdActivityChangePhoneNumberPreferences

class NdFragmentSmsCodeVerification : CoreFragment() {

    /**
     * Stays empty when the argument is missing; in that case no code is requested and verification
     * sends an empty number.
     */
    private var newPhoneNumber: String = ""

    /**
     * activityViewModels shares this OTP state with the host activity and its other fragments, so
     * it outlives this fragment.
     */
    val otpViewModel: OtpViewModel by activityViewModels()
    /**
     * viewModels scopes this one to the fragment alone.
     */
    private val settingsViewModel: SettingsViewModel by viewModels()

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        val activity = activity as NdActivityChangePhoneNumberPreferences
        activity.setViewVisible(false)

        return ComposeView(requireContext()).apply {
            setContent {
                // Recomposes on each uiFlow emission while the lifecycle is at least STARTED,
                // which keeps remainingSeconds current.
                val uiState by otpViewModel.uiFlow().collectAsStateWithLifecycle()
                OtpCodeScreen(
                    phoneNumber = newPhoneNumber,
                    settingsViewModel = settingsViewModel,
                    remainingSeconds = uiState.remainingSeconds,
                    onBack = { activity.onBackPressed() },
                    onResend = {
                        sendOtpRequest()
                    },
                    onOtpEntered = { otpValue ->
                        verifyOtp(activity, otpValue)
                    },
                )
            }
        }
    }

    fun verifyOtp(activity: NdActivityChangePhoneNumberPreferences, otpValue: String) {
        settingsViewModel.verifyPhoneChange(
            phoneNumber = newPhoneNumber,
            code = otpValue,
            onSuccess = {
                navigateToSuccess(activity, newPhoneNumber)
            }
        )
    }

    fun sendOtpRequest() {
        otpViewModel.requestOtp(
            onError = {
                showSendError()
            },
            onToast = { message ->
                showToast(message)
            }
        )
    }

    private fun showSendError() {
        otpViewModel.resetState()
        showToast(getString(R.string.error_sending_code))
    }

    private fun showToast(message: String) {
        AppUtils.showToast(nonNullContext, message)
    }

    fun navigateToSuccess(activity: NdActivityChangePhoneNumberPreferences, newPhoneNumber: String) {
        activity.openFragment(
            PhoneNumberSuccessfullyChangedFragment(), Bundle().apply {
                // Must match the key that PhoneNumberSuccessfullyChangedFragment reads.
                putString("newPhoneNumber", newPhoneNumber)
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("newPhoneNumber")?.let {
            newPhoneNumber = it
            // savedInstanceState is null only on first creation, so recreation, for example after
            // rotation, does not send a second code.
            if (savedInstanceState == null) sendOtpRequest()
        }
    }
}
