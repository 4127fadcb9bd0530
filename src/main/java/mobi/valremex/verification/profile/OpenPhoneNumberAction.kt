/*
 * Opens the phone number screen through a launcher supplied by the caller, so its result goes to
 * the callback registered with that launcher.
 */
package mobi.valremex.verification.profile

import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import mobi.valremex.verification.phone.PhoneNumberActivity

class OpenPhoneNumberAction(
    private val activity: VerificationActivity,
    private val launcher: ActivityResultLauncher<Intent>
) {
    operator fun invoke() {
        val intent = Intent(activity, PhoneNumberActivity::class.java)
        launcher.launch(intent)
    }
}
