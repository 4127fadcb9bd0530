/*
 * Dialog content for confirming account deletion with a password. VerificationDialogFrame draws a
 * title row with a close button and puts the given content below it. PasswordVerificationDialog
 * fills that frame with a masked field, the error from DeleteAccountPasswordViewModel's state and
 * a submit button. The typed password lives only in local state and leaves only through
 * onPasswordSubmitted. Showing the error is left to the view model.
 */
package ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import mobi.valremex.R
import viewmodel.DeleteAccountPasswordViewModel

/**
 * Carries both callbacks as one value; onCloseClick goes to the frame's close button.
 */
data class PasswordVerificationActions(val onCloseClick: () -> Unit, val onPasswordSubmitted: (String) -> Unit)

/**
 * The password asked for before the account is deleted, with the message of a refused one.
 */
@Composable
fun PasswordVerificationDialog(actions: PasswordVerificationActions, viewModel: DeleteAccountPasswordViewModel = viewModel()) {
    /**
     * By default the view model comes from viewModel(), so it is tied to the current owner rather
     * than to this composable.
     */
    val state by viewModel.state.collectAsState()
    /**
     * Kept with remember, so it survives recomposition but not a configuration change.
     */
    var password by remember { mutableStateOf("") }
    VerificationDialogFrame(stringResource(R.string.dialog_delete_account_title), actions.onCloseClick) {
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text(text = stringResource(R.string.Password)) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        // The error line is shown only while the view model's errorMessage is non-null.
        state.errorMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        // Disabled while the field is empty, so an empty password is never submitted; submitting
        // does not clear the field.
        Button(onClick = { actions.onPasswordSubmitted(password) }, enabled = password.isNotEmpty(), modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.delete))
        }
    }
}

/**
 * A verification dialog's title with its close button over the content.
 */
@Composable
fun VerificationDialogFrame(title: String, onClose: () -> Unit, content: @Composable () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Box(modifier = Modifier.fillMaxWidth()) {
            Text(text = title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.align(Alignment.CenterStart))
            IconButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterEnd)) {
                Icon(painter = painterResource(R.drawable.ic_close_black), contentDescription = null)
            }
        }
        // The content goes below the header in the same padded column.
        content()
    }
}
