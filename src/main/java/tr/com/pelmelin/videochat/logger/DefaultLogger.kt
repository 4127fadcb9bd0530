/*
 * Sends warnings and errors to the Android log, but only in debug mode. It stores no records, so
 * reads return an empty list and deletes do nothing.
 */
package tr.com.pelmelin.videochat.logger

import android.util.Log
import tr.com.pelmelin.videochat.VideoChatConfigurationManager

class DefaultLogger : Logger {

    companion object {
        private const val TAG = "VideoChatLogger"
    }

    override fun getAllLogs(): List<LogRecord> = emptyList()

    override fun log(message: String, level: LogLevel) {
        // only logs in debug mode
        if (!VideoChatConfigurationManager.getInstance().isDebug()) return
        // Other levels are dropped even in debug mode.
        when (level) {
            LogLevel.WARNING -> Log.w(TAG, message)
            LogLevel.ERROR -> Log.e(TAG, message)
            else -> Unit
        }
    }

    override fun deleteAllLogs(beforeId: Long) {
        // nop
    }
}
