/*
 * Shows the verification assistant chat and talks to the backend for it. On first composition a
 * GET loads the placeholder, welcome, topics and earlier messages into one ChatbotUiState held in
 * Compose state, and every later change replaces that state with a copy. A question, typed or
 * picked from a topic, joins the list at once and sets isTyping. That flag blocks further
 * questions and disables Send until the POST answer or an error clears it. Answers that do not
 * decode are dropped without a message, and only the typing flag changes.
 */
package verificationchat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.android.volley.Request
import com.android.volley.Response
import kotlinx.serialization.json.Json
import mobi.valremex.R
import mobi.valremex.verification.chatbot.ChatbotAnswerResponse
import mobi.valremex.verification.chatbot.ChatbotResponse
import mobi.valremex.verification.chatbot.ChatbotUiState
import mobi.valremex.verification.chatbot.Message
import mobi.valremex.verification.chatbot.Sender
import network.ApiClient2
import network.ApiRequests
import org.json.JSONObject
import ui.TopBar
import ui.screenPadding

/**
 * Shared by both requests; ignoreUnknownKeys lets an answer carry fields the response classes do
 * not declare without failing the decode.
 */
private val json = Json { ignoreUnknownKeys = true }

/**
 * The verification assistant: its welcome and topics, the conversation so far, and a field to ask
 * a question. Back ends the chat through onFinished.
 */
@Composable
fun VerificationChatBotScreen(onFinished: () -> Unit) {
    // The whole screen state is one value, so every callback reads and replaces it as a unit;
    // remember keeps it across recompositions, not past leaving the composition.
    var state by remember { mutableStateOf(ChatbotUiState()) }
    // Field text is kept apart from the chat state, so typing never touches the message list.
    var question by remember { mutableStateOf("") }
    // Keyed on Unit, so the initial load runs once each time the screen enters the composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        ApiClient2.getInstance().request(
            Request.Method.GET, "valremex/verification/chatbot", HashMap<String, String>(),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                runCatching { json.decodeFromString(ChatbotResponse.serializer(), answer.toString()) }.getOrNull()?.let {
                    // Builds a fresh ChatbotUiState, so only these three fields come from the
                    // answer and every other field takes its default; a failed request or decode
                    // leaves the state as it was.
                    state = ChatbotUiState(placeholder = it.placeholderText, welcome = it.welcome, messages = it.messages)
                }
            },
            Response.ErrorListener { }
        )
    }

    // Local to the composable, so topic rows and the Send button share one path; it reads state
    // when called, not when defined.
    fun ask(text: String) {
        // Rejects blank questions and any question while an answer is pending, so this screen has
        // at most one ask request in flight.
        if (text.isBlank() || state.isTyping) return
        // The date is in whole seconds: 12345678 ms becomes 12345.
        val asked = Message(role = Sender.USER.code, content = text, date = System.currentTimeMillis() / 1000)
        // The question shows before the server answers, and the isTyping set here is what the
        // check above and the Send button look at.
        state = state.copy(messages = state.messages + asked, isTyping = true)
        ApiClient2.getInstance().request(
            Request.Method.POST, "valremex/verification/chatbot/ask", hashMapOf("question" to text),
            ApiRequests.ResponseListener2<JSONObject> { answer, _, _ ->
                val reply = runCatching { json.decodeFromString(ChatbotAnswerResponse.serializer(), answer.toString()) }.getOrNull()
                // State is read when the answer arrives, so the question added earlier is kept;
                // only a decoded answer with success true adds a bot message, carrying its date
                // and feedback data.
                state = if (reply != null && reply.success) {
                    state.copy(
                        messages = state.messages + Message(Sender.BOT.code, reply.answer, reply.date, reply.feedbackData),
                        isTyping = false
                    )
                } else {
                    // A failed or undecodable answer only clears the flag, so the question stays
                    // in the list with no reply.
                    state.copy(isTyping = false)
                }
            },
            Response.ErrorListener { state = state.copy(isTyping = false) }
        )
    }

    // Top bar, then a list that takes all remaining height through weight, then the input row held
    // below it.
    Column(modifier = Modifier.fillMaxSize().screenPadding()) {
        // Falls back to the local string until a welcome has loaded, or when the answer has none.
        TopBar(title = state.welcome?.title ?: stringResource(R.string.verification_ask_assistant), onBack = onFinished)
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Welcome text and topic rows come before the messages, and only once a welcome
            // exists.
            state.welcome?.let { welcome ->
                item { Text(text = welcome.message, modifier = Modifier.padding(vertical = 8.dp)) }
                // A tap sends the topic's question text, not its display text, and leaves the
                // input field as it is.
                items(welcome.topics) { topic ->
                    Text(
                        text = topic.display,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.fillMaxWidth().clickable { ask(topic.question) }.padding(vertical = 8.dp)
                    )
                }
            }
            // User messages are aligned to the end and every other role to the start; null content
            // shows as empty text.
            items(state.messages) { message ->
                val mine = message.role == Sender.USER.code
                Text(
                    text = message.content.orEmpty(),
                    textAlign = if (mine) TextAlign.End else TextAlign.Start,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                )
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = question,
                onValueChange = { question = it },
                placeholder = { Text(text = state.placeholder) },
                modifier = Modifier.weight(1f)
            )
            // The enabled flag repeats the checks in ask, so a tap only gets through with a
            // question ask accepts; the field is cleared after ask has read it.
            Button(
                onClick = {
                    ask(question)
                    question = ""
                },
                enabled = question.isNotBlank() && !state.isTyping,
                modifier = Modifier.padding(start = 8.dp)
            ) {
                Text(text = stringResource(R.string.Send))
            }
        }
    }
}
