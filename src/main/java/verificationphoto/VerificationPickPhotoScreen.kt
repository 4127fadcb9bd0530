/*
 * Loads the signed-in user's profile photos and lets the user choose one to send for verification.
 * The photos come from one GET on first composition and fill a three-column grid, where a tap
 * makes a photo the selection and outlines it. The upload itself is left to the caller. onUpload
 * gets the chosen photo, the main-photo choice and a callback that reports success through
 * onResult(true).
 */
package verificationphoto

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.DialogFragment
import com.android.volley.Request
import com.android.volley.Response
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.serialization.json.Json
import mobi.valremex.R
import mobi.valremex.app.CoreApplication
import mobi.valremex.verification.photo.PhotoItem
import mobi.valremex.verification.photo.ProfilePhotosResponse
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject
import ui.TopBar
import ui.screenPadding

/**
 * Lets the photo answer carry fields the response classes do not declare.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * Photo verification: the user picks one of the photos of their profile and sends it, optionally
 * as the main photo. Sending returns to the caller through onResult.
 */
@Composable
fun VerificationPickPhotoScreen(
    onShowDialog: (DialogFragment) -> Unit,
    onUpload: (PhotoItem, Boolean, () -> Unit) -> Unit,
    onBackClick: () -> Unit,
    onLaunchRequest: (ActivityResultLauncher<*>) -> Unit,
    onResult: (Boolean) -> Unit,
) {
    // Stays empty when the request fails or the answer does not decode, so the grid is simply
    // blank.
    var photos by remember { mutableStateOf<List<PhotoItem>>(emptyList()) }
    // Compared with == against each grid item to decide which cell gets the outline; a new tap
    // replaces it, so at most one photo is selected.
    var selected by remember { mutableStateOf<PhotoItem?>(null) }
    var setAsMain by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // Read when the effect starts, so the user id at that moment decides whose photos load.
        val userId = CoreApplication.getInstance().userAuthenticationData.userId
        ApiClient2.getInstance().request(
            Request.Method.GET, "photo/page/$userId/-1/0", HashMap<String, String>(),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                photos = runCatching { json.decodeFromString(ProfilePhotosResponse.serializer(), answer.toString()).photoArray }
                    .getOrDefault(emptyList())
            },
            Response.ErrorListener { }
        )
    }

    Column(modifier = Modifier.fillMaxSize().screenPadding()) {
        TopBar(title = stringResource(R.string.step_photo_verification), onBack = onBackClick)
        // weight(1f) gives the grid the height left after the checkbox row and button, which stay
        // visible below it.
        LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.weight(1f)) {
            // Each 96 dp cell shows url350Square, or fileName when that is null, in a Fresco view.
            items(photos) { photo ->
                AndroidView(
                    modifier = Modifier
                        .padding(4.dp)
                        .size(96.dp)
                        .border(2.dp, if (photo == selected) MaterialTheme.colorScheme.primary else Color.Transparent)
                        .clickable { selected = photo },
                    factory = { context -> SimpleDraweeView(context) },
                    update = { view -> view.setImageURI(Uri.parse(photo.url350Square ?: photo.fileName)) }
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only passed along with the upload; changing it sends nothing by itself.
            Checkbox(checked = setAsMain, onCheckedChange = { setAsMain = it })
            Text(text = stringResource(R.string.verification_set_as_main_photo))
        }
        // Nothing here tracks a running upload; onResult(true) is reached only when the caller
        // invokes the callback it is given.
        Button(
            onClick = {
                selected?.let { photo ->
                    onUpload(photo, setAsMain) { onResult(true) }
                }
            },
            enabled = selected != null,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = stringResource(R.string.upload_button))
        }
    }
}
