/*
 * Pages through the conversations of one message box over msg/page and keeps the edit-mode
 * selection on them. loadMessages resets paging, and loadNextPage appends each decoded page to
 * messages. A page that marks the user as whitelisted also sets the fans icon and starts one
 * bulk-groups load. Selection lives in each item's isChecked flag, and every change goes through
 * setChecked, which rewrites the flags and republishes the checked ids in selected. The delete and
 * mark-as-read calls post through request and change the local list only after an answer whose
 * "success" is true.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import com.android.volley.Request
import com.android.volley.Response
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import mobi.valremex.app.CoreApplication
import mobi.valremex.nd.message.model.DataModel
import mobi.valremex.nd.message.model.MessageBoxItem
import mobi.valremex.nd.message.model.MessageBulkModel
import mobi.valremex.nd.message.model.MessageItem
import network.ApiClient2
import network.ApiRequests
import org.json.JSONArray
import org.json.JSONObject
import ui.SelectionAction

/**
 * The conversations of one message box mode, the selection made on them in edit mode, and the
 * requests that read or delete them.
 */
class MessageBoxViewModel : ViewModel() {

    /**
     * Fields that the page models do not declare are skipped instead of failing the decode; any
     * other decode failure turns into null through runCatching.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Put into the msg/page path on each request, so setMode has to come before loadMessages for
     * the first page to use it.
     */
    private var mode = 0
    /**
     * The page to ask for next: "0" starts a listing, and "" or "-1" mean there is nothing more.
     */
    private var nextPage: String = "0"
    private val inbox = mutableListOf<MessageItem>()

    private val _messages = MutableStateFlow<List<MessageItem>>(emptyList())
    val messages: StateFlow<List<MessageItem>> = _messages

    private val _bulkGroups = MutableStateFlow<List<DataModel>>(emptyList())
    val bulkGroups: StateFlow<List<DataModel>> = _bulkGroups

    private val _selected = MutableStateFlow<Set<Long>>(emptySet())

    /**
     * The conversation ids selected in edit mode.
     */
    val selected: StateFlow<Set<Long>> = _selected

    private val _editMode = MutableStateFlow(false)
    val editMode: StateFlow<Boolean> = _editMode

    private val _selectionAction = MutableStateFlow(SelectionAction.None)
    val selectionAction: StateFlow<SelectionAction> = _selectionAction

    private val fansIcon = MutableStateFlow(false)

    fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * Shown to whitelisted users, who have fans.
     */
    fun fansIconVisible(): StateFlow<Boolean> = fansIcon

    /**
     * The list the message box last showed.
     */
    fun inboxMessages(): MutableList<MessageItem> = inbox

    /**
     * Example: after a page answering nextPage "3" this is true; after "-1", or after a page that
     * failed to decode and set "", it stays false until loadMessages resets it.
     */
    fun hasNextPage(): Boolean = nextPage.isNotEmpty() && nextPage != "-1"

    /**
     * Loads the first page again; loadNextPage appends the following ones.
     */
    fun loadMessages() {
        // Reset before loading, because otherwise hasNextPage could refuse and the old
        // conversations would stay in front of the new first page.
        nextPage = "0"
        _messages.value = emptyList()
        loadNextPage()
    }

    fun loadNextPage() {
        if (!hasNextPage()) return
        val userId = CoreApplication.getInstance().userAuthenticationData.userId
        request(Request.Method.GET, "msg/page/$userId/$mode/$nextPage", HashMap(), { answer ->
            val page = runCatching { json.decodeFromString(MessageBoxItem.serializer(), answer.toString()) }.getOrNull()
            if (page != null) {
                _messages.value = _messages.value + page.conversations
                nextPage = page.nextPage
                fansIcon.value = page.isWhitelisted == true
                // Bulk groups are asked for only while none are held, so if they came back empty
                // the next page asks again.
                if (fansIcon.value && _bulkGroups.value.isEmpty()) loadBulkGroups()
            } else {
                // An unreadable page ends paging; a network error leaves nextPage as it was, so
                // the same page can be asked for again.
                nextPage = ""
            }
        }, { })
    }

    /**
     * The groups of fans a whitelisted user can message at once.
     */
    private fun loadBulkGroups() {
        request(Request.Method.GET, "msg/bulk_groups", HashMap(), { answer ->
            runCatching { json.decodeFromString(MessageBulkModel.serializer(), answer.toString()) }.getOrNull()
                ?.takeIf { it.success }?.data?.let { _bulkGroups.value = it }
        }, { })
    }

    fun setEditMode(editing: Boolean) {
        _editMode.value = editing
        // Leaving edit mode clears every check, so selected becomes empty.
        if (!editing) setChecked { false }
    }

    fun setSelectionAction(action: SelectionAction) {
        _selectionAction.value = action
    }

    /**
     * Starts the selection with the conversation at pair's index.
     */
    fun selectConversation(pair: Pair<Int, MessageItem>, onSelected: () -> Unit) {
        _editMode.value = true
        // Matches by identity, so only that very item joins the ones already checked; the pair's
        // index is not used.
        setChecked { it.isChecked || it === pair.second }
        onSelected()
    }

    /**
     * In edit mode, flips the conversation's selection; onDeselected runs when none is left.
     */
    fun deselectConversation(onDeselected: () -> Unit, conversation: MessageItem) {
        if (!_editMode.value) return
        setChecked { if (it === conversation) !it.isChecked else it.isChecked }
        // Checked after the flip, so unchecking the last selected item leads to onDeselected.
        if (_messages.value.none { it.isChecked }) onDeselected()
    }

    fun selectAll() {
        setChecked { true }
    }

    fun deselectAll() {
        setChecked { false }
    }

    fun deleteSelected(onDone: () -> Unit, onFail: () -> Unit) {
        val selected = _messages.value.filter { it.isChecked }
        // The ids travel as one JSON array string; for example, ids 12 and 15 become "[12,15]".
        val ids = JSONArray(selected.map { it.conversationId })
        request(Request.Method.POST, "msg/delete_multiple", hashMapOf("deleteIds" to ids.toString()), { answer ->
            if (succeeded(answer)) {
                // Removes the items captured when the call was made, which were the checked ones
                // at that moment.
                _messages.value = _messages.value - selected.toSet()
                // Keeps each remaining flag but republishes selected, so the ids of the deleted
                // items drop out of it.
                setChecked { it.isChecked }
                onDone()
            } else onFail()
        }, onFail)
    }

    fun markSelectedAsRead(onDone: () -> Unit, onFail: () -> Unit) {
        val selected = _messages.value.filter { it.isChecked }
        val ids = JSONArray(selected.map { it.conversationId })
        request(Request.Method.POST, "msg/mark_as_read_multiple", hashMapOf("readIds" to ids.toString()), { answer ->
            if (succeeded(answer)) {
                selected.forEach { it.messageIsRead.value = true }
                onDone()
            } else onFail()
        }, onFail)
    }

    fun markAllAsRead(onDone: () -> Unit, onFail: () -> Unit) {
        request(Request.Method.GET, "msg/mark_all_as_read", HashMap(), { answer ->
            if (succeeded(answer)) {
                _messages.value.forEach { it.messageIsRead.value = true }
                onDone()
            } else onFail()
        }, onFail)
    }

    /**
     * Deletes every conversation of mode, keeping none.
     */
    fun deleteAll(mode: String, onDone: () -> Unit, onFail: () -> Unit) {
        // An empty excepts array keeps no conversation out of the delete; mode here is the
        // caller's string, not the mode field.
        val params = hashMapOf("excepts" to JSONArray().toString(), "mode" to mode)
        request(Request.Method.POST, "msg/delete_multiple_with_excepts", params, { answer ->
            if (succeeded(answer)) {
                _messages.value = emptyList()
                setChecked { false }
                onDone()
            } else onFail()
        }, onFail)
    }

    /**
     * optBoolean gives false when "success" is missing or cannot be read as a boolean, so such
     * answers count as failures.
     */
    private fun succeeded(answer: JSONObject): Boolean = answer.optBoolean("success")

    /**
     * Sets each conversation's selection.
     */
    private fun setChecked(checked: (MessageItem) -> Boolean) {
        // Changing isChecked does not replace the messages list, so the new set in selected is
        // what tells observers that the selection changed.
        _messages.value.forEach { it.isChecked = checked(it) }
        _selected.value = _messages.value.filter { it.isChecked }.map { it.conversationId }.toSet()
    }

    /**
     * The answer's cache and unchanged flags are dropped, and any error only calls onFail.
     */
    private fun request(method: Int, path: String, params: HashMap<String, String>, onAnswer: (JSONObject) -> Unit, onFail: () -> Unit) {
        ApiClient2.getInstance().request(
            method, path, params,
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ -> onAnswer(answer) },
            Response.ErrorListener { onFail() }
        )
    }
}
