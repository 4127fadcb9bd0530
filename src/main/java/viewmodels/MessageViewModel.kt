package viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.android.volley.Request
import com.android.volley.Response
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import mobi.valremex.R
import mobi.valremex.nd.message.model.User
import network.ApiClient2
import network.ApiRequests
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends one message to a group of users, and knows how many conversations are unread.
 */
class MessageViewModel(application: Application) : AndroidViewModel(application) {

    private var unreads: MutableStateFlow<Int>? = null

    /**
     * The unread conversation count, asked of the server when first observed.
     */
    fun observeUnreads(): StateFlow<Int> {
        unreads?.let { return it }
        val flow = MutableStateFlow(0)
        unreads = flow
        ApiClient2.getInstance().request(
            Request.Method.GET, "panel", HashMap<String, String>(),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ -> flow.value = answer.optInt("new_message_count") },
            Response.ErrorListener { }
        )
        return flow
    }

    /**
     * onError gets the server's message, or a generic one, when the message was not sent.
     */
    fun sendMessage(users: List<User>, message: String, onError: (String) -> Unit) {
        val receivers = JSONArray(users.map { it.userId })
        val generic = getApplication<Application>().getString(R.string.error_default)
        ApiClient2.getInstance().request(
            Request.Method.POST, "msg/send_bulk", hashMapOf("receivers" to receivers.toString(), "body" to message),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                if (!answer.optBoolean("success")) onError(answer.optString("flash").ifEmpty { generic })
            },
            Response.ErrorListener { onError(generic) }
        )
    }
}
