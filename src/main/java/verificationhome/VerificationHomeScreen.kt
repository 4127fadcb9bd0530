/*
 * Loads the user's verification status once and lists its steps, each opening the screen for its
 * type through a callback. The GET answer is decoded into a VerificationResponse held in Compose
 * state. A failed request or a failed decode sets failed and shows a generic error line. The
 * title, the step list and the tutorial button all come from that response, while the assistant
 * button is always shown. Gesture steps pass on a GestureUIModel built from the item's two sample
 * keys and URLs.
 */
package verificationhome

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.android.volley.Request
import com.android.volley.Response
import kotlinx.serialization.json.Json
import mobi.valremex.R
import mobi.valremex.verification.gesture.GestureSample
import mobi.valremex.verification.gesture.GestureUIModel
import mobi.valremex.verification.profile.VerificationItem
import mobi.valremex.verification.profile.VerificationResponse
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject
import ui.TopBar
import ui.screenPadding

/**
 * Lets answers carry fields the response classes do not declare.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * Start of the verification centre: the user's verification steps with their status, each
 * opening its own screen, the tutorial and the assistant.
 */
@Composable
fun VerificationHomeScreen(
    onTutorialClick: (String) -> Unit,
    onPickPhotoClick: () -> Unit,
    onUploadStoryClick: () -> Unit,
    onGestureClick: (GestureUIModel) -> Unit,
    onPhoneClick: () -> Unit,
    onChatBotClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    // Null while loading and after any failure; everything the server supplies is drawn from this
    // value.
    var response by remember { mutableStateOf<VerificationResponse?>(null) }
    var failed by remember { mutableStateOf(false) }
    // Keyed on Unit, so the status is fetched once per entry into the composition, with no retry.
    LaunchedEffect(Unit) {
        ApiClient2.getInstance().request(
            Request.Method.GET, "valremex/profile/verification_status", HashMap<String, String>(),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                response = runCatching { json.decodeFromString(VerificationResponse.serializer(), answer.toString()) }.getOrNull()
                // A decode failure counts the same as a failed request, so the error line shows
                // for either.
                failed = response == null
            },
            Response.ErrorListener { failed = true }
        )
    }

    Column(modifier = Modifier.fillMaxSize().screenPadding()) {
        TopBar(title = response?.pageTitle ?: stringResource(R.string.verification_status_screentitle), onBack = onBackClick)
        // On failure the response is null, so only the error line, the top bar and the assistant
        // button remain.
        if (failed) {
            Text(text = stringResource(R.string.something_went_wrong))
        }
        response?.items?.forEach { item ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Unknown types do nothing on a tap. A gesture step opens only when the
                        // item's isValid() is true, since toGestureModel below throws on any null
                        // sample key or URL.
                        when (item.type) {
                            "phone" -> onPhoneClick()
                            "photo" -> onPickPhotoClick()
                            "story" -> onUploadStoryClick()
                            "gesture" -> if (item.isValid()) onGestureClick(item.toGestureModel())
                        }
                    }
                    .padding(vertical = 12.dp)
            ) {
                Text(text = stepTitle(item.type), style = MaterialTheme.typography.titleSmall)
                // The status text is shown as the server sends it.
                Text(text = item.statusDescription, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The tutorial button appears only when the response carries a non-blank URL.
        response?.watchTutorialUrl?.takeIf { it.isNotBlank() }?.let { url ->
            TextButton(onClick = { onTutorialClick(url) }) {
                Text(text = stringResource(R.string.verification_watch_tutorial))
            }
        }
        Button(onClick = onChatBotClick, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.verification_ask_assistant))
        }
    }
}

/**
 * Composable because stringResource needs the composition; the four known types get local labels,
 * and any other type is shown as its raw string.
 */
@Composable
private fun stepTitle(type: String): String = when (type) {
    "phone" -> stringResource(R.string.step_phone_verification)
    "photo" -> stringResource(R.string.step_photo_verification)
    "story" -> stringResource(R.string.step_story_verification)
    "gesture" -> stringResource(R.string.verification_hand_gesture)
    else -> type
}

/**
 * The gesture step's two sample images, in the order the item lists them.
 */
private fun VerificationItem.toGestureModel() = GestureUIModel(
    sample = listOf(GestureSample(firstImageKey!!, firstImageUrl!!), GestureSample(secondImageKey!!, secondImageUrl!!)),
    stepIndex = 0,
    totalSteps = 2,
    showTutorial = false
)
