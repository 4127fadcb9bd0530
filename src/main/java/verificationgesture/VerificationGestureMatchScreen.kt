/*
 * Shows the two gesture samples beside the user's own photos and sends both photos to the backend.
 * Each row pairs a sample loaded by URL with the photo decoded from its file path. A tap on Send
 * reads both files, base64-encodes them and posts them with the two sample keys, and a sending
 * flag disables the button until the request ends. Every answer and every error leads to exactly
 * one call, onDone or onError.
 */
package verificationgesture

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.android.volley.Request
import com.android.volley.Response
import com.facebook.drawee.view.SimpleDraweeView
import java.io.File
import mobi.valremex.R
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject
import ui.TopBar
import ui.screenPadding

/**
 * Gesture verification, second part: each sample beside the photo copying it, and the button
 * that sends both photos with their sample keys.
 */
@Composable
fun VerificationGestureMatchScreen(
    firstSampleUrl: String,
    secondSampleUrl: String,
    firstKey: String,
    secondKey: String,
    firstPath: String,
    secondPath: String,
    onBackClick: () -> Unit,
    onCloseClick: () -> Unit,
    onError: () -> Unit,
    onDone: () -> Unit,
) {
    // Set on tap and cleared in both callbacks, so Send stays disabled for exactly one request.
    var sending by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxSize().screenPadding()) {
        TopBar(title = stringResource(R.string.verification_hand_gesture), onBack = onBackClick)
        SampleAndPhoto(firstSampleUrl, firstPath)
        SampleAndPhoto(secondSampleUrl, secondPath)
        // Both files are read and encoded at the moment of the tap, so the photos sent are the
        // files as they stand then.
        Button(
            onClick = {
                sending = true
                val params = hashMapOf(
                    "firstPhoto" to encodePhoto(firstPath),
                    "secondPhoto" to encodePhoto(secondPath),
                    "firstImageKey" to firstKey,
                    "secondImageKey" to secondKey
                )
                ApiClient2.getInstance().request(
                    Request.Method.POST, "valremex/profile/photo_verification", params,
                    ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                        sending = false
                        // Only an explicit success false counts as a failure; an answer with no
                        // success key, or with success true, is taken as done.
                        if (answer.has("success") && !answer.optBoolean("success")) onError() else onDone()
                    },
                    Response.ErrorListener {
                        // Cleared before onError so the button works again if the screen stays.
                        sending = false
                        onError()
                    }
                )
            },
            enabled = !sending,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = stringResource(R.string.Send))
        }
        // Cancel leaves through onCloseClick without any request, and it stays enabled while a
        // request is being sent.
        TextButton(onClick = onCloseClick, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.cancel))
        }
    }
}

/**
 * One row: the sample from its URL in a Fresco view, then the user's photo, both 120 dp.
 */
@Composable
private fun SampleAndPhoto(sampleUrl: String, photoPath: String) {
    Row(modifier = Modifier.padding(vertical = 8.dp)) {
        // factory builds the view once, and update gives it the sample URI once the view exists.
        AndroidView(
            modifier = Modifier.size(120.dp),
            factory = { context -> SimpleDraweeView(context) },
            update = { view -> view.setImageURI(Uri.parse(sampleUrl)) }
        )
        // The file is decoded again on each recomposition of the row; when decodeFile returns
        // null, no photo is drawn and the row shows only the sample.
        BitmapFactory.decodeFile(photoPath)?.let {
            Image(bitmap = it.asImageBitmap(), contentDescription = null, modifier = Modifier.padding(start = 16.dp).size(120.dp))
        }
    }
}

/**
 * The photo file as base64 JPEG, the form the photo verification request takes.
 */
private fun encodePhoto(path: String): String = Base64.encodeToString(File(path).readBytes(), Base64.DEFAULT)
