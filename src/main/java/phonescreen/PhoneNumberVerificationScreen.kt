/*
 * Shows the phone change held in ChangePhoneNumberViewModel for confirmation, and hands the new
 * number to the host when the user asks for a code. The screen only reads uiState and never writes
 * it, so the send button stays disabled until a new number has been set on the view model. Cancel
 * goes straight to onClose and leaves the view model as it is.
 */
package phonescreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import mobi.valremex.R
import phoneviewmodel.ChangePhoneNumberViewModel

/**
 * Second step of changing the phone number: the change to confirm, and the button that has a
 * code sent to the new number.
 */
@Composable
fun PhoneNumberVerificationScreen(viewModel: ChangePhoneNumberViewModel, onNext: (String) -> Unit, onClose: () -> Unit) {
    // collectAsState recomposes the screen whenever the view model replaces its UiState, so a
    // later setNewPhoneNumber call shows up here at once.
    val state by viewModel.uiState.collectAsState()
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text(text = stringResource(R.string.fui_verify_phone_number), style = MaterialTheme.typography.titleMedium)
        // The whole current-number block, label included, is left out while currentPhoneNumber is
        // null.
        state.currentPhoneNumber?.let {
            Text(text = stringResource(R.string.current_phone_number), style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 16.dp))
            Text(text = it, style = MaterialTheme.typography.bodyLarge)
        }
        Text(text = stringResource(R.string.PhoneNumber), style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 16.dp))
        Text(text = state.newPhoneNumber, style = MaterialTheme.typography.bodyLarge)
        // Disabled while newPhoneNumber is empty, so onNext only ever gets a non-empty number,
        // passed exactly as stored without trimming.
        Button(
            onClick = { onNext(state.newPhoneNumber) },
            enabled = state.newPhoneNumber.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
        ) {
            Text(text = stringResource(R.string.send_code))
        }
        TextButton(onClick = onClose, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.cancel))
        }
    }
}
