/*
 * Dialog content for confirming account deletion with an SMS code, in the same frame as the
 * password dialog. It shows the phone number from DeleteAccountPhoneViewModel, a code field, the
 * state's error text, a submit button and a resend link. The code stays in local state until
 * onSmsCodeEntered receives it.
 */
package ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import mobi.valremex.R
import viewmodel.DeleteAccountPhoneViewModel

/**
 * Close, submit and resend callbacks; the frame uses onCloseClick and the resend link uses
 * onResendCode.
 */
data class PhoneVerificationActions(val onCloseClick: () -> Unit, val onSmsCodeEntered: (String) -> Unit, val onResendCode: () -> Unit)

/**
 * The SMS code asked for before the account is deleted: the number it went to, its entry, and a
 * link that sends another code.
 */
@Composable
fun PhoneVerificationDialog(actions: PhoneVerificationActions, viewModel: DeleteAccountPhoneViewModel = viewModel()) {
    val state by viewModel.state.collectAsState()
    var code by remember { mutableStateOf("") }
    VerificationDialogFrame(stringResource(R.string.fui_enter_confirmation_code), actions.onCloseClick) {
        Text(text = viewModel.phoneNumber, style = MaterialTheme.typography.bodyLarge)
        // The NumberPassword keyboard offers digits, but no visual transformation is set, so the
        // typed code stays readable.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        state.errorMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        // Any non-empty code enables submit; no length is checked here.
        Button(onClick = { actions.onSmsCodeEntered(code) }, enabled = code.isNotEmpty(), modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.delete))
        }
        // Asking for another code leaves the typed code in the field.
        TextButton(onClick = actions.onResendCode, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.fui_resend_code))
        }
    }
}
