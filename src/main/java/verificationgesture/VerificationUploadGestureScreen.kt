/*
 * Lets the user take one camera photo for each of two sample gestures, then passes both saved
 * files on. Each sample has its own launcher. A returned preview bitmap is written as JPEG to a
 * fixed file in the cache directory, and setting that file's path in state marks the step done.
 * Continue is enabled only when both paths are set and hands them to onRecorded in first, second
 * order. A retake overwrites the same file.
 */
package verificationgesture

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.facebook.drawee.view.SimpleDraweeView
import mobi.valremex.R
import java.io.File
import java.io.FileOutputStream
import ui.TopBar
import ui.screenPadding

/**
 * Gesture verification, first part: the user copies each sample gesture in a camera photo. Once
 * both photos are taken their files go to onRecorded.
 */
@Composable
fun VerificationUploadGestureScreen(
    firstSampleUrl: String,
    onBackClick: () -> Unit,
    secondSampleUrl: String,
    onCloseClick: () -> Unit,
    onRecorded: (String, String) -> Unit,
) {
    // Kept for the launcher callbacks, which need the cache directory when the camera returns.
    val context = LocalContext.current
    // Null until that step's photo is saved; a non-null path turns the step's button into retake
    // and counts toward enabling Continue.
    var firstPath by remember { mutableStateOf<String?>(null) }
    var secondPath by remember { mutableStateOf<String?>(null) }
    // TakePicturePreview returns a small preview bitmap, or null when the user backs out; with
    // null the path keeps its earlier value.
    val takeFirst = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let { firstPath = savePhoto(context.cacheDir, "gesture_first.jpg", it) }
    }
    // Same as the first launcher but with its own file name, so the two photos never overwrite
    // each other.
    val takeSecond = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let { secondPath = savePhoto(context.cacheDir, "gesture_second.jpg", it) }
    }

    Column(modifier = Modifier.fillMaxSize().screenPadding()) {
        TopBar(title = stringResource(R.string.verification_hand_gesture), onBack = onBackClick)
        // launch takes null because TakePicturePreview needs no input.
        GestureStep(sampleUrl = firstSampleUrl, done = firstPath != null) { takeFirst.launch(null) }
        GestureStep(sampleUrl = secondSampleUrl, done = secondPath != null) { takeSecond.launch(null) }
        // The !! cannot fail from this button, since enabled requires both paths to be non-null.
        Button(
            onClick = { onRecorded(firstPath!!, secondPath!!) },
            enabled = firstPath != null && secondPath != null,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(text = stringResource(R.string.continue_text))
        }
        TextButton(onClick = onCloseClick, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.cancel))
        }
    }
}

/**
 * One sample gesture and the button that takes the photo copying it.
 */
@Composable
private fun GestureStep(sampleUrl: String, done: Boolean, onTakePhoto: () -> Unit) {
    Row(modifier = Modifier.padding(vertical = 8.dp)) {
        AndroidView(
            modifier = Modifier.size(120.dp),
            factory = { context -> SimpleDraweeView(context) },
            update = { view -> view.setImageURI(Uri.parse(sampleUrl)) }
        )
        // Only the label changes between take and retake; a step can be redone any number of
        // times.
        Button(onClick = onTakePhoto, modifier = Modifier.padding(start = 16.dp)) {
            Text(text = stringResource(if (done) R.string.verification_retake_photo else R.string.verification_take_photo))
        }
    }
}

/**
 * Writes JPEG at quality 100 over any file of that name and returns its absolute path; use closes
 * the stream even if compress throws.
 */
private fun savePhoto(dir: File, name: String, bitmap: Bitmap): String {
    val file = File(dir, name)
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    return file.absolutePath
}
