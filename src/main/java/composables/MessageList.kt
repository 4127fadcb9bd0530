/*
 * Builds the group message screen as one column: top bar, a header row, a scrolling recipient list
 * and a composer row. The recipient list is computed again from items on each recomposition by
 * dropping removed users. The count, the rows and the send call all use that same filtered list,
 * so they always agree. The draft text is local state; sending passes the recipients and the text
 * to onSendMessage, then clears the field.
 */
package composables

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.facebook.drawee.view.SimpleDraweeView
import mobi.valremex.R
import mobi.valremex.nd.message.model.User
import ui.TopBar

/**
 * What the bulk message screen shows besides its recipients: the unread conversation count and
 * the group's name and image.
 */
data class BulkMessageArgs(
    val unreads: Int,
    val bulkMessageName: String?,
    val imageUrl: String?,
)

/**
 * A message to a group: the recipients (those removed from the list are left out of the send)
 * and the field to write it.
 */
@Composable
fun MessageList(
    items: List<User>,
    onSendMessage: (List<User>, String) -> Unit,
    bulkMessageArgs: BulkMessageArgs,
    onBackClick: () -> Unit,
    onViewProfile: (User) -> Unit,
    modifier: Modifier = Modifier,
) {
    /**
     * The draft is kept with remember, not rememberSaveable, so a configuration change that
     * recreates the activity clears it.
     */
    var message by remember { mutableStateOf("") }
    /**
     * The list is filtered on each recomposition rather than remembered. For example, with 5 items
     * of which 2 are removed, the header shows 3 and only those 3 receive the message.
     */
    val recipients = items.filter { !it.isRemoved }
    Column(modifier = modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        // A null group name gives an empty title.
        TopBar(title = bulkMessageArgs.bulkMessageName.orEmpty(), onBack = onBackClick)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Without an image URL the image slot is left out, and the recipient count moves to
            // the front of the row. The factory builds the view once, and update sets the URI
            // again on each recomposition.
            bulkMessageArgs.imageUrl?.let { url ->
                AndroidView(
                    modifier = Modifier.size(48.dp),
                    factory = { context -> SimpleDraweeView(context) },
                    update = { view -> view.setImageURI(Uri.parse(url)) }
                )
            }
            Text(text = recipients.size.toString(), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(start = 12.dp))
            // An unread count of zero or below hides the unread line.
            if (bulkMessageArgs.unreads > 0) {
                Text(text = stringResource(R.string.unread_conversations, bulkMessageArgs.unreads), modifier = Modifier.padding(start = 12.dp))
            }
        }
        // weight(1f) gives the list whatever height the header and composer leave, which keeps the
        // composer at the bottom.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Rows are built for recipients only. Tapping anywhere in a row passes that user to
            // onViewProfile.
            items(recipients) { user ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { onViewProfile(user) }.padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // update runs again whenever the row recomposes, so a reused row shows the
                    // image of its current user.
                    AndroidView(
                        modifier = Modifier.size(40.dp),
                        factory = { context -> SimpleDraweeView(context) },
                        update = { view -> view.setImageURI(Uri.parse(user.profileImage)) }
                    )
                    Text(text = user.displayName, modifier = Modifier.padding(start = 12.dp))
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = message, onValueChange = { message = it }, modifier = Modifier.weight(1f))
            // Sending is blocked while the text is blank, including spaces-only text, or while
            // there are no recipients. The text goes out untrimmed, and the field is cleared right
            // after the callback returns.
            Button(
                onClick = {
                    onSendMessage(recipients, message)
                    message = ""
                },
                enabled = message.isNotBlank() && recipients.isNotEmpty(),
                modifier = Modifier.padding(start = 8.dp)
            ) {
                Text(text = stringResource(R.string.Send))
            }
        }
    }
}
