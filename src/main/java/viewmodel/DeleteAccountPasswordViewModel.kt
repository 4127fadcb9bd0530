package viewmodel

/**
 * The password check before the account is deleted: the message of a refused password.
 */
class DeleteAccountPasswordViewModel : BaseViewModel()
