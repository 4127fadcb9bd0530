// Stand-in for the SMS sign-in service (sends a one-time code to a phone number and checks it),
// which can't be had here. Not the real service: no SMS leaves the device; the text it would carry
// is written to the log (tag "SmsVerificationService"), and the code is checked against it.
package smsauth

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.security.SecureRandom
import phoneflow.VerificationError

object SmsVerificationService {
    private val codes = HashMap<String, String>()
    private val main = Handler(Looper.getMainLooper())
    private val random = SecureRandom()

    fun sendCode(
        phoneNumber: String,
        onSuccess: () -> Unit,
        onFail: (VerificationError?) -> Unit,
        purpose: VerificationPurpose,
    ) {
        val code = String.format("%06d", random.nextInt(1000000))
        synchronized(codes) { codes[phoneNumber] = code }
        Log.i("SmsVerificationService", "$purpose code for $phoneNumber: $code")
        main.post { onSuccess() }
    }

    fun verifyCode(
        phoneNumber: String,
        code: String,
        onSuccess: () -> Unit,
        onFail: (VerificationError?) -> Unit,
        purpose: VerificationPurpose,
    ) {
        val sent = synchronized(codes) { codes[phoneNumber] }
        main.post {
            if (sent != null && sent == code) {
                synchronized(codes) { codes.remove(phoneNumber) }
                onSuccess()
            } else {
                onFail(VerificationError(null, null))
            }
        }
    }
}

enum class VerificationPurpose {
    CANDIDATE_PHONE_VERIFICATION,
    CHANGE_PASSWORD,
    DELETE_ACCOUNT,
}
