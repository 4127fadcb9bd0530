/*
 * Renders the message box from four MessageBoxViewModel StateFlows: messages, bulk groups,
 * selected conversation ids and edit mode. The column holds a top bar, an optional row of
 * bulk-message groups and the conversation list with an optional load-more row. In edit mode it
 * also shows an action bar. Every change goes out through the callbacks except paging, which calls
 * the view model directly. Taps route by edit mode: outside it they open a message, inside it they
 * toggle selection.
 */
package ui

import android.net.Uri
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.facebook.drawee.view.SimpleDraweeView
import mobi.valremex.R
import mobi.valremex.nd.message.model.MessageItem
import mobi.valremex.nd.message.model.User
import viewmodel.MessageBoxViewModel

/**
 * The message box: the groups a whitelisted user can message at once, then the conversations.
 * A long press starts selecting; in edit mode the bar below reads or deletes.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBoxScreen(
    viewModel: MessageBoxViewModel,
    onBack: () -> Unit,
    onMessageClick: (MessageItem) -> Unit,
    onBulkMessage: (List<User>, String, String) -> Unit,
    onConversationMenu: (Pair<Int, MessageItem>) -> Unit,
    onConversationClick: (MessageItem) -> Unit,
    onBottomBarAction: (BottomBarAction) -> Unit,
    onInboxChanged: (List<MessageItem>) -> Unit,
) {
    val messages by viewModel.messages.collectAsState()
    val groups by viewModel.bulkGroups.collectAsState()
    val selected by viewModel.selected.collectAsState()
    val editing by viewModel.editMode.collectAsState()
    // Keyed on messages, so the effect runs again only when a list unequal to the last one is
    // emitted, and reports that inbox to the caller.
    LaunchedEffect(messages) { onInboxChanged(messages) }

    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(title = stringResource(R.string.messages), onBack = onBack)
        // With no groups the header and the row are left out entirely.
        if (groups.isNotEmpty()) {
            Text(text = stringResource(R.string.bulk_message), style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = 16.dp))
            LazyRow {
                // Each group hands its users, text and icon to onBulkMessage.
                items(groups) { group ->
                    Text(
                        text = group.text,
                        modifier = Modifier.clickable { onBulkMessage(group.users, group.text, group.icon) }.padding(16.dp)
                    )
                }
            }
        }
        // The notice is placed above the list, which still fills the remaining height through its
        // weight.
        if (messages.isEmpty()) {
            Text(text = stringResource(R.string.no_messages), modifier = Modifier.padding(16.dp))
        }
        LazyColumn(modifier = Modifier.weight(1f)) {
            // The index travels with the item to onConversationMenu on a long press. A tap in edit
            // mode goes to onConversationClick, the same callback as the checkbox; otherwise it
            // goes to onMessageClick.
            itemsIndexed(messages) { index, item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .combinedClickable(
                            onClick = { if (editing) onConversationClick(item) else onMessageClick(item) },
                            onLongClick = { onConversationMenu(index to item) }
                        )
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (editing) {
                        // The check comes only from the selected id set, so the box changes only
                        // once the view model emits a new set after onConversationClick.
                        Checkbox(checked = item.conversationId in selected, onCheckedChange = { onConversationClick(item) })
                    }
                    // factory makes the Drawee view once. update runs on recomposition and sets
                    // the URI again; a null photoSrc passes a null URI.
                    AndroidView(
                        modifier = Modifier.size(48.dp),
                        factory = { context -> SimpleDraweeView(context) },
                        update = { view -> view.setImageURI(item.photoSrc?.let { Uri.parse(it) }) }
                    )
                    Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                        // Unread conversations show their name in bold, read from
                        // messageIsRead.value.
                        Text(
                            text = item.displayName,
                            fontWeight = if (item.messageIsRead.value) FontWeight.Normal else FontWeight.Bold
                        )
                        Text(text = item.lastMessage.orEmpty(), maxLines = 1, style = MaterialTheme.typography.bodySmall)
                    }
                    Text(text = item.passedTime.orEmpty(), style = MaterialTheme.typography.bodySmall)
                }
            }
            // The row is shown only when the view model reports another page and at least one
            // message is listed; tapping asks the view model to load it.
            if (viewModel.hasNextPage() && messages.isNotEmpty()) {
                item {
                    TextButton(onClick = { viewModel.loadNextPage() }, modifier = Modifier.fillMaxWidth()) {
                        Text(text = stringResource(R.string.load_more_messages))
                    }
                }
            }
        }
        if (editing) {
            Row(modifier = Modifier.fillMaxWidth()) {
                // Read and Delete act on the selection, so they are disabled while nothing is
                // selected. ReadAll and DeleteAll stay enabled whenever the bar shows.
                TextButton(onClick = { onBottomBarAction(BottomBarAction.Read) }, enabled = selected.isNotEmpty()) {
                    Text(text = stringResource(R.string.mark_as_read))
                }
                TextButton(onClick = { onBottomBarAction(BottomBarAction.Delete) }, enabled = selected.isNotEmpty()) {
                    Text(text = stringResource(R.string.delete))
                }
                TextButton(onClick = { onBottomBarAction(BottomBarAction.ReadAll) }) {
                    Text(text = stringResource(R.string.mark_all_as_read))
                }
                TextButton(onClick = { onBottomBarAction(BottomBarAction.DeleteAll) }) {
                    Text(text = stringResource(R.string.delete_all_messages))
                }
            }
        }
    }
}
