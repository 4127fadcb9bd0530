/*
 * Builds the story watchers sheet: the info text, then one clickable name per StoryItem. A click
 * calls onOpenProfile with that item's user id and name.
 */
package ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import model.StoryItem

/**
 * Content of the story watchers sheet: the information line, then one row per watcher by name,
 * which opens the watcher's profile.
 */
@Composable
fun StoryWatchedUsersContent(
    images: List<StoryItem>?,
    onOpenProfile: (String, String) -> Unit,
    onShareMenu: (String) -> Unit,
    onPreview: (StoryItem) -> Unit,
    storyInfo: String,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(text = storyInfo, style = MaterialTheme.typography.titleSmall)
        // A null list is treated as empty, so then only the info line shows.
        images.orEmpty().forEach { item ->
            Text(
                text = item.userName,
                modifier = Modifier.fillMaxWidth().clickable { onOpenProfile(item.userId, item.userName) }.padding(vertical = 12.dp)
            )
        }
    }
}
