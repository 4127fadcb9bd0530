/*
 * Renders a private story's capture step from its StoryState. In Preview with a file present, it
 * plays the clip and offers a description, send and delete. Otherwise the body holds only a
 * gallery button, shown when the config enables the gallery, or nothing at all. Every action is a
 * callback, so the screen never changes the story itself.
 */
package storyui

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import mobi.valremex.R
import ui.TopBar
import ui.screenPadding
import unnamed.PrivateStory
import unnamed.StoryState

/**
 * Capture of a private video story: a clip picked from the gallery (when the config allows it),
 * its preview, a description, and posting. Back goes through discardRecorded.
 */
@Composable
fun PrivateStoryCaptureScreen(
    story: PrivateStory,
    discardRecorded: () -> Unit,
    postDescription: (String) -> Unit,
    setFilterModeOn: (Boolean) -> Unit,
    pickMedia: () -> Unit,
) {
    // Collected so the screen switches between preview and picking when the story's state changes.
    val state by story.storyState.collectAsState()
    // The description is kept only here and passed to postDescription on send; sending does not
    // reset it.
    var description by remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().screenPadding()) {
        TopBar(title = stringResource(R.string.recorded_video_post_title), onBack = discardRecorded)
        // Copied to a local val so the null check below smart-casts it for use inside the view's
        // update lambda.
        val file = story.storyFile
        if (state == StoryState.Preview && file != null) {
            // The VideoView is built once. update sets the URI and starts playback on creation and
            // again on later updates.
            AndroidView(
                modifier = Modifier.fillMaxWidth().height(320.dp),
                factory = { context -> VideoView(context) },
                update = { view ->
                    view.setVideoURI(file)
                    view.start()
                }
            )
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                placeholder = { Text(text = stringResource(R.string.p_story_hint)) },
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
            )
            Button(onClick = { postDescription(description) }, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                Text(text = stringResource(R.string.Send))
            }
            // Delete and the top bar's back action both call discardRecorded.
            TextButton(onClick = discardRecorded, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.delete))
            }
        } else if (story.storyConfig.isGalleryEnabled) {
            Button(onClick = pickMedia, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                Text(text = stringResource(R.string.SelectFromGallery))
            }
        }
    }
}
