/*
 * Links the story step to the separate story camera through a local broadcast rather than an
 * activity result. The camera activity is started plainly, and only a broadcast with the upload
 * success action reaches this screen. The receiver lives exactly as long as the screen is in the
 * composition.
 */
package verificationstory

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import mobi.valremex.R
import mobi.valremex.nd.NdStoryCaptureActivity
import org.json.JSONObject
import ui.TopBar
import ui.screenPadding
import unnamed.StoryController

/**
 * Story verification: the user records a story in the story camera; when its upload succeeds
 * onUploaded runs. Back hands over the story being made (none here) and whether it is uploading.
 */
@Composable
fun VerificationStoryScreen(
    onInfoClick: () -> Unit,
    onUploaded: (JSONObject?) -> Unit,
    onBackClick: (StoryController?, JSONObject?, Boolean) -> Unit,
) {
    val context = LocalContext.current
    // Registered on entering the composition and unregistered in onDispose, so no broadcast
    // reaches onUploaded after the screen has left.
    DisposableEffect(Unit) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The intent's extras are not read, so onUploaded always gets null.
                onUploaded(null)
            }
        }
        // The local broadcast manager only delivers intents sent within this app's process.
        val broadcasts = LocalBroadcastManager.getInstance(context)
        broadcasts.registerReceiver(receiver, IntentFilter("mobi.valremex.story.UPLOAD_SUCCESS"))
        onDispose { broadcasts.unregisterReceiver(receiver) }
    }

    Column(modifier = Modifier.fillMaxSize().screenPadding()) {
        // Back passes fixed values, whatever the camera is doing.
        TopBar(title = stringResource(R.string.step_story_verification), onBack = { onBackClick(null, null, false) })
        IconButton(onClick = onInfoClick) {
            Icon(Icons.Filled.Info, contentDescription = null)
        }
        Text(text = stringResource(R.string.verification_story_info), modifier = Modifier.padding(vertical = 16.dp))
        // Starts the camera as its own activity; its outcome comes back only through the broadcast
        // above.
        Button(onClick = { NdStoryCaptureActivity.start(context) }, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.verification_record_story))
        }
    }
}
