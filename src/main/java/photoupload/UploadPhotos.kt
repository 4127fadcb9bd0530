package photoupload

import android.app.Activity
import com.android.volley.Request
import com.android.volley.Response
import app.core2.AppUtils
import mobi.valremex.R
import mobi.valremex.verification.photo.PhotoItem
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject

/**
 * Sends one of the user's photos for photo verification, optionally making it the main photo.
 * onUploaded runs once the server took it; otherwise its message (or a generic one) is shown.
 */
fun uploadPhotos(activity: Activity, item: PhotoItem, setAsMain: Boolean, onUploaded: () -> Unit) {
    val params = hashMapOf("photoId" to item.id, "setAsMain" to if (setAsMain) "1" else "0")
    ApiClient2.getInstance().request(
        Request.Method.POST, "valremex/profile/verification_photo", params,
        ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
            if (answer.optBoolean("success")) {
                onUploaded()
            } else {
                AppUtils.showFlashMessage(activity, answer.optString("flash").ifEmpty { activity.getString(R.string.error_default) })
            }
        },
        Response.ErrorListener { AppUtils.showToast(activity, R.string.error_default) }
    )
}
