package viewmodel

/**
 * The SMS check before the account is deleted: the phone number the code goes to, and the message
 * of a code that was not sent or not right.
 */
class DeleteAccountPhoneViewModel : BaseViewModel() {
    var phoneNumber: String = ""
}
