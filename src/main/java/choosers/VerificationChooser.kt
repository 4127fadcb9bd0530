/*
 * Reads all its state from ChangePasswordViewModel.uiState and picks one of two phases from
 * verificationPending. In the first phase the options become radio rows that report a pick through
 * selectOption, and the send button hands control to the caller's onVerificationSendClicked. In
 * the second phase the typed code is passed to verifySmsCode together with the success and toast
 * callbacks. While loading is true, whichever button is showing stays disabled, which blocks
 * repeat requests.
 */
package choosers

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import mobi.valremex.R
import viewmodels.ChangePasswordViewModel

/**
 * How a password change is verified: the server's ways (those it doesn't offer can't be picked) and
 * the button that starts the chosen one; once an SMS code was sent, the entry of that code.
 */
object VerificationChooser {

    @Composable
    fun show(
        viewModel: ChangePasswordViewModel,
        onVerificationSendClicked: () -> Unit,
        onPasswordChanged: () -> Unit,
        showToast: () -> Unit,
    ) {
        val state by viewModel.uiState.collectAsState()
        // The code lives in composition, not in the view model. It survives the switch between
        // phases but is lost when show leaves composition.
        var code by remember { mutableStateOf("") }
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            // The optional info line appears above both phases. A null value shows nothing.
            state.info?.let { Text(text = it, style = MaterialTheme.typography.bodyLarge) }
            if (!state.verificationPending) {
                state.options.forEach { option ->
                    val enabled = option.isSelectable == true
                    // The whole row is the click target. selectable gives the row radio-button
                    // semantics and ignores taps on disabled options.
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).selectable(
                            selected = option.type == state.selectedOption,
                            enabled = enabled,
                            onClick = { viewModel.selectOption(option.type) }
                        ),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onClick is null so the row handles the tap. Otherwise a tap on the
                        // button and a tap on the row would be handled separately.
                        RadioButton(selected = option.type == state.selectedOption, onClick = null, enabled = enabled)
                        Text(text = option.text.orEmpty(), modifier = Modifier.padding(start = 8.dp))
                    }
                }
                // Sending needs a chosen option and no request in flight. Before any pick,
                // selectedOption is null and the button stays disabled.
                Button(
                    onClick = onVerificationSendClicked,
                    enabled = !state.loading && state.selectedOption != null,
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
                ) {
                    Text(text = stringResource(R.string.Send))
                }
            } else {
                Text(text = stringResource(R.string.fui_enter_confirmation_code), style = MaterialTheme.typography.titleMedium)
                // Text from state.field is shown under the heading. A null value becomes an empty
                // line.
                Text(text = state.field.orEmpty(), modifier = Modifier.padding(vertical = 8.dp))
                // The number-password keyboard type brings up a numeric keypad for the code. Every
                // edit replaces the remembered value.
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth()
                )
                // An empty code keeps confirm disabled. The string is passed on as typed, with no
                // trimming or length check here.
                Button(
                    onClick = { viewModel.verifySmsCode(code, onPasswordChanged, showToast) },
                    enabled = !state.loading && code.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
                ) {
                    Text(text = stringResource(R.string.confirm))
                }
            }
        }
    }
}
