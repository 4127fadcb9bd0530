package account

import phoneflow.VerificationError
import smsauth.SmsVerificationService
import smsauth.VerificationPurpose

/**
 * Proves that the user holds a phone number: the SMS sign-in service sends a code to it, and the
 * code the user types is checked against that one.
 */
object PhoneVerifier {

    fun sendCode(strPhone: String, onSuccess: () -> Unit, onError: (VerificationError?) -> Unit, type: VerificationType) {
        SmsVerificationService.sendCode(strPhone, onSuccess, onError, VerificationPurpose.valueOf(type.name))
    }

    fun verify(strPhone: String, strCode: String, onSuccess: () -> Unit, onError: (VerificationError?) -> Unit, type: VerificationType) {
        SmsVerificationService.verifyCode(strPhone, strCode, onSuccess, onError, VerificationPurpose.valueOf(type.name))
    }
}
