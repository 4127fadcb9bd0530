/*
 * Confirms that the phone number changed, shows the new number when one is given, and hands the
 * single button's tap to onDone. It holds no state and reads no view model.
 */
package screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import mobi.valremex.R

/**
 * Last step of changing the phone number: the new number is in place.
 */
@Composable
fun SuccessScreen(newPhone: String?, onDone: () -> Unit) {
    // Content is centered both ways, so the message sits in the middle of the screen.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(text = stringResource(R.string.phone_number_changed), style = MaterialTheme.typography.titleMedium)
        // A null newPhone leaves out the number line, leaving only the title and the button.
        newPhone?.let { Text(text = it, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.padding(top = 8.dp)) }
        Button(onClick = onDone, modifier = Modifier.fillMaxWidth().padding(top = 24.dp)) {
            Text(text = stringResource(R.string.done))
        }
    }
}
