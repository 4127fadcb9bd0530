/*
 * Draws the whole screen from its parameters and holds no state of its own: a close button over a
 * centred column. counter drives the resend button, which stays disabled and shows the remaining
 * seconds in brackets while counter is positive. The caller lowers counter to run the wait. Close
 * and cancel are separate callbacks, so the caller decides whether they differ.
 */
package emailconfirmation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import emailtype.EmailScreenType
import mobi.valremex.R

/**
 * The wait for the confirmation of an e-mail address: where the mail went, a button that sends it
 * again once counter (seconds) has run out, and a link that gives the change up.
 */
@Composable
fun ConfirmEmailScreen(
    email: String,
    onClose: () -> Unit,
    type: EmailScreenType,
    iconRes: Int,
    cancelText: String,
    resendText: String,
    counter: Int,
    onCancel: () -> Unit,
    onResend: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd)) {
            Icon(painter = painterResource(R.drawable.ic_close_black), contentDescription = null)
        }
        Column(modifier = Modifier.fillMaxWidth().align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
            Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(96.dp))
            Spacer(Modifier.height(24.dp))
            // The title resource comes from the screen type, so each type only needs its enum
            // entry to get its own heading.
            Text(text = stringResource(type.title), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            // The address fills the format argument of the fixed not-confirmed message.
            Text(text = stringResource(R.string.email_is_not_confirmed, email), textAlign = TextAlign.Center)
            Spacer(Modifier.height(32.dp))
            // The button is enabled at counter 0 or below. At 45 it reads the resend text followed
            // by (45) and stays disabled. The seconds are shown raw, unlike the minute format in
            // ActionCard.
            Button(onClick = onResend, enabled = counter <= 0, modifier = Modifier.fillMaxWidth()) {
                Text(text = if (counter > 0) "$resendText ($counter)" else resendText)
            }
            // The cancel link stays active at all times, including during the countdown.
            TextButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                Text(text = cancelText)
            }
        }
    }
}
