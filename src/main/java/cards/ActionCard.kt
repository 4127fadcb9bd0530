/*
 * Lays out the card in one stateless composable: a close button pinned top-right over a centred
 * column. The resend button's enabled state and label depend on timerSeconds alone, so the caller
 * must recompose with a falling value to run the countdown. User actions leave only through
 * onClose and onChangeClicked.
 */
package cards

import actions.ActionType
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import mobi.valremex.R

/**
 * Card of an action waiting for an e-mail confirmation: icon, title, description, the address the
 * mail went to, and a button that sends the mail again once the countdown is over.
 */
object ActionCard {

    @Composable
    fun show(
        email: String?,
        onClose: () -> Unit,
        actionType: ActionType,
        iconRes: Int,
        title: String,
        description: String,
        timerSeconds: Int,
        onChangeClicked: () -> Unit,
    ) {
        // The Box lets the close button sit in the corner while the column stays centred in the
        // same padded area.
        Box(modifier = Modifier.fillMaxSize().padding(24.dp)) {
            IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd)) {
                Icon(painter = painterResource(R.drawable.ic_close_black), contentDescription = null)
            }
            Column(
                modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(96.dp))
                Spacer(Modifier.height(24.dp))
                Text(text = title, style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
                Spacer(Modifier.height(12.dp))
                Text(text = description, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
                // A null or empty address drops both its spacer and its text, so no extra gap is
                // left under the description.
                if (!email.isNullOrEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Text(text = email, style = MaterialTheme.typography.bodyLarge, textAlign = TextAlign.Center)
                }
                Spacer(Modifier.height(32.dp))
                // The mail can be sent again only when the countdown has run out.
                val waiting = timerSeconds > 0
                // onChangeClicked is what the resend button calls. Because the button is disabled
                // while waiting, the callback cannot fire during the countdown.
                Button(onClick = onChangeClicked, enabled = !waiting, modifier = Modifier.fillMaxWidth()) {
                    val label = stringResource(R.string.resend_confirmation_email)
                    // The countdown is shown as minutes and zero-padded seconds. For example, 75
                    // becomes 1:15 and 9 becomes 0:09. At zero or below, only the plain label
                    // shows.
                    Text(text = if (waiting) "$label (${timerSeconds / 60}:${"%02d".format(timerSeconds % 60)})" else label)
                }
            }
        }
    }
}
