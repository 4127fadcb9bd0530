/*
 * Lets the user type a new phone number under the current one and passes the trimmed entry to
 * onContinue. The typed text lives in PhoneViewModel rather than in the composable, so it survives
 * recomposition and can be read by anything else that holds the same view model.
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import mobi.valremex.R
import phone.PhoneViewModel

/**
 * First step of changing the phone number: the current number and a field for the new one.
 */
@Composable
fun ChangePhoneNumberScreen(phoneNumber: String, phoneViewModel: PhoneViewModel, onContinue: (String) -> Unit) {
    val newPhoneNumber by phoneViewModel.newPhoneNumber.collectAsState()
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text(text = stringResource(R.string.current_phone_number), style = MaterialTheme.typography.labelMedium)
        Text(text = phoneNumber, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(bottom = 16.dp))
        // Every keystroke goes to setNewPhoneNumber unchanged, spaces included; trimming happens
        // only when continuing.
        OutlinedTextField(
            value = newPhoneNumber,
            onValueChange = phoneViewModel::setNewPhoneNumber,
            label = { Text(text = stringResource(R.string.PhoneNumber)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth()
        )
        // Enabled only when the trimmed entry is non-blank and differs from the current number as
        // text. For example, with a current number of +15550100, typing " +15550100 " keeps the
        // button disabled, but the same number written in another format enables it.
        Button(
            onClick = { onContinue(newPhoneNumber.trim()) },
            enabled = newPhoneNumber.isNotBlank() && newPhoneNumber.trim() != phoneNumber,
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
        ) {
            Text(text = stringResource(R.string.continue_text))
        }
    }
}
