/*
 * Pages through the received-gift history from the server and lists each gift with its image,
 * sender, optional message, date and points. Remembered state holds three values: the list so far,
 * the next page to ask for (null when there is none) and a loading flag. Page 0 loads when the
 * screen enters composition. Later pages load only from the load-more row.
 */
package screens

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.android.volley.Request
import com.android.volley.Response
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.serialization.json.Json
import mobi.valremex.R
import mobi.valremex.gift.historyList.GiftInfoModel
import mobi.valremex.gift.historyList.GiftListModel
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject
import ui.TopBar
import ui.screenPadding

/**
 * Fields that the models do not declare are ignored, so extra keys in the answer do not make
 * decoding fail.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * The gifts the user received, newest first, one page at a time.
 */
@Composable
fun GiftListHistoryScreen(onBack: () -> Unit) {
    var gifts by remember { mutableStateOf<List<GiftInfoModel>>(emptyList()) }
    // Starts at 0 so the first page is requested; null means there are no more pages and hides the
    // load-more row.
    var nextPage by remember { mutableStateOf<Int?>(0) }
    var loading by remember { mutableStateOf(false) }

    fun loadPage(page: Int) {
        loading = true
        // A network error only clears loading and leaves nextPage as it was, so the load-more row
        // comes back for a retry. Before the first page has loaded, the list is still empty and
        // the row stays hidden.
        ApiClient2.getInstance().request(
            Request.Method.GET, "gift/history/$page", HashMap<String, String>(),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                loading = false
                // The JSONObject is turned back into text for kotlinx decoding. Any decoding
                // exception becomes null and is treated like a refused answer.
                val model = runCatching { json.decodeFromString(GiftListModel.serializer(), answer.toString()) }.getOrNull()
                // Pages are appended, never replaced. A refused or undecodable page sets nextPage
                // to null, which stops further loading while the screen stays composed.
                if (model != null && model.success) {
                    gifts = gifts + model.giftList
                    nextPage = model.nextPage
                } else {
                    nextPage = null
                }
            },
            Response.ErrorListener { loading = false }
        )
    }

    // The Unit key runs this once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { loadPage(0) }

    Column(modifier = Modifier.fillMaxSize().screenPadding()) {
        TopBar(title = stringResource(R.string.gift_history), onBack = onBack)
        LazyColumn(modifier = Modifier.weight(1f)) {
            items(gifts) { gift -> GiftRow(gift) }
            // The row needs a next page, a non-empty list and no request in flight, which keeps a
            // double tap from loading the same page twice.
            nextPage?.let { page ->
                if (gifts.isNotEmpty() && !loading) {
                    item {
                        TextButton(onClick = { loadPage(page) }, modifier = Modifier.fillMaxWidth()) {
                            Text(text = stringResource(R.string.load_more))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun GiftRow(gift: GiftInfoModel) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The image view is created once per row, and its URI is set again on each update.
        AndroidView(
            modifier = Modifier.size(48.dp),
            factory = { context -> SimpleDraweeView(context) },
            update = { view -> view.setImageURI(Uri.parse(gift.giftImageURL)) }
        )
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(text = gift.senderName, style = MaterialTheme.typography.titleSmall)
            if (gift.message.isNotEmpty()) {
                Text(text = gift.message, style = MaterialTheme.typography.bodyMedium)
            }
            Text(text = gift.date, style = MaterialTheme.typography.bodySmall)
        }
        Text(text = gift.points.toString(), style = MaterialTheme.typography.titleSmall)
    }
}
