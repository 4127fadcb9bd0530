/*
 * Reads every record from activeLogger on the IO dispatcher and serializes the list to one JSON
 * array string. It POSTs that string as the "logs" parameter to videochat/locallogs through the
 * network request layer of the configuration manager. The list captured before the request sets
 * the delete cutoff when the server answers.
 */
package tr.com.pelmelin.videochat.helpers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.json.JSONObject
import tr.com.pelmelin.videochat.RequestType
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.logger.LogRecord
import tr.com.pelmelin.videochat.logger.activeLogger

// Uploads all stored logs; on success, clears stored logs up to the last one sent.
internal suspend fun sendLocalLogsOnIo() {
    // Reading the log store and encoding run on Dispatchers.IO rather than on the caller's thread.
    withContext(Dispatchers.IO) {
        val logs = activeLogger.getAllLogs()
        // ListSerializer wraps the LogRecord serializer so the whole list becomes a single string
        // value in the request parameters.
        val logObject = Json.encodeToString(ListSerializer(LogRecord.serializer()), logs)
        val requestParams = hashMapOf("logs" to logObject)
        VideoChatConfigurationManager.getInstance().networkRequestLayer.makeRequest(
            RequestType.POST,
            "videochat/locallogs",
            requestParams,
            object : VideoChatNetworkRequestListener {
                override fun onSuccess(response: JSONObject) {
                    // optBoolean gives false when "success" is missing or not a boolean, so stored
                    // logs are kept for such responses.
                    if (response.optBoolean("success")) {
                        if (logs.isNotEmpty()) {
                            // The empty check is needed because last() throws on an empty list;
                            // the id of the last uploaded record is the cutoff passed to
                            // deleteAllLogs.
                            val ts = logs.last().id
                            activeLogger.deleteAllLogs(ts)
                            println("Logs have been sent successfully, clearing logs older than $ts")
                        }
                    }
                }
                override fun onError() {
                }
            }
        )
    }
}
