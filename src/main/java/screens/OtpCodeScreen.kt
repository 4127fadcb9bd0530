/*
 * Collects the one-time code for phoneNumber and reports a typed code, a resend or a back press to
 * the host through callbacks. The typed code is local remembered state and the error comes from
 * SettingsViewModel.error. The countdown arrives as a plain remainingSeconds argument, so the
 * caller has to keep passing fresh values for the resend button to appear.
 */
package screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import mobi.valremex.R
import settings.SettingsViewModel
import ui.TopBar

/**
 * Entry of the code sent to phoneNumber. Another code can be asked for once remainingSeconds is
 * over; a refused code shows the server's message.
 */
@Composable
fun OtpCodeScreen(
    phoneNumber: String,
    settingsViewModel: SettingsViewModel,
    remainingSeconds: Int,
    onBack: () -> Unit,
    onResend: () -> Unit,
    onOtpEntered: (String) -> Unit,
) {
    // Null hides the error line. An empty string, which SettingsViewModel sets on a network
    // failure or a missing flash, shows a generic message instead.
    val error by settingsViewModel.error.collectAsState()
    // Kept only in composition, so the typed code is lost if the screen leaves composition.
    var code by remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        TopBar(title = stringResource(R.string.fui_enter_confirmation_code), onBack = onBack)
        Text(text = phoneNumber, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(vertical = 8.dp))
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            modifier = Modifier.fillMaxWidth()
        )
        error?.let {
            Text(text = it.ifEmpty { stringResource(R.string.something_went_wrong) }, color = MaterialTheme.colorScheme.error)
        }
        // The code is passed as typed, without trimming; the button only requires it to be
        // non-empty.
        Button(onClick = { onOtpEntered(code) }, enabled = code.isNotEmpty(), modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(text = stringResource(R.string.continue_text))
        }
        // With remainingSeconds at 42, the line shows the resend label followed by 42. At 0 or
        // below, the resend button takes its place.
        if (remainingSeconds > 0) {
            Text(text = stringResource(R.string.fui_resend_code_in) + " " + remainingSeconds, modifier = Modifier.padding(top = 8.dp))
        } else {
            TextButton(onClick = onResend, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.fui_resend_code))
            }
        }
    }
}
