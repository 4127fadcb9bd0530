package phoneflow

// What the screens of the phone number flow ask their host to do.

class PhoneEntryActions(
    val onClose: () -> Unit,
    val onSendCode: () -> Unit,
    val onSelectCountry: () -> Unit,
)

class CountryActions(
    val onBack: () -> Unit,
    val onSelect: (Country) -> Unit,
)

class ReadCodeActions(
    val onClose: () -> Unit,
    val onNext: (String) -> Unit,
    val onResend: () -> Unit,
)
