package account

import androidx.fragment.app.DialogFragment
import api.ProfileDeleteApi
import app.core2.AppUtils
import com.android.volley.Response
import mobi.valremex.R
import mobi.valremex.app.CoreApplication
import network.ApiRequests
import org.json.JSONObject

/**
 * The step after the user proved to own the account: the verification sheet closes and the account
 * is deleted, then the app signs out and starts again. The server's message is shown either way.
 */
object AccountDeletionNavigator {

    fun navigate(sheet: DialogFragment) {
        val context = sheet.requireContext().applicationContext
        sheet.dismiss()
        ProfileDeleteApi.deleteProfile(
            null,
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                AppUtils.showMessage(context, answer.optString("flash"))
                if (answer.optBoolean("success")) {
                    CoreApplication.getInstance().logout()
                }
            },
            Response.ErrorListener { AppUtils.showToast(context, R.string.unknown_error_message) }
        )
    }
}
