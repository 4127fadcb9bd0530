/*
 * Shows an e-mail field bound to ChangeEmailViewModel's uiState, with a full-width continue button
 * below it. Each keystroke goes to setEmail, and the new state flows back through the collected
 * uiState to redraw the field. The button stays disabled until the trimmed text matches the
 * platform's e-mail pattern.
 */
package textinput

import android.util.Patterns
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import changeemail.ChangeEmailViewModel
import mobi.valremex.R

/**
 * One input box for the new e-mail address; the button hands on a well-formed address, trimmed.
 */
@Composable
fun NdOneTextInputBoxScreen(viewModel: ChangeEmailViewModel, onSubmit: (String) -> Unit) {
    // Collecting here recomposes this screen on every uiState emission, so the field and the
    // button's enabled state follow each change.
    val state by viewModel.uiState.collectAsState()
    val email = state.email.trim()
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        OutlinedTextField(
            value = state.email,
            onValueChange = viewModel::setEmail,
            label = { Text(text = stringResource(R.string.new_email_address)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // onClick captures the email trimmed in this composition, which is the same text the
        // enabled check used.
        Button(
            onClick = { onSubmit(email) },
            enabled = Patterns.EMAIL_ADDRESS.matcher(email).matches(),
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
        ) {
            Text(text = stringResource(R.string.continue_text))
        }
    }
}
