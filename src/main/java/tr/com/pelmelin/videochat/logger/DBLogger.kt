/*
 * Keeps log messages in the app's database through a chain. Each log call writes a record on a
 * background coroutine, then passes the message to the optional next logger right away, so the
 * next logger may see it before the insert finishes. Reads run on the caller's thread and return
 * an empty list when no database instance exists.
 */
package tr.com.pelmelin.videochat.logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tr.com.pelmelin.videochat.db.DBLogRecord
import tr.com.pelmelin.videochat.db.VideoChatDatabase

/**
 * Stores log records in the local database and passes each message on to [nextLogger].
 */
class DBLogger private constructor(private val nextLogger: Logger? = null) : Logger {

    companion object {

        /**
         * Lets Java callers call create() with no argument, which gives a logger with no next
         * link.
         */
        @JvmOverloads
        fun create(nextLogger: Logger? = null): DBLogger {
            return DBLogger(nextLogger)
        }

        fun deleteOldLogs() {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    VideoChatDatabase.getInstance()?.logDao()?.deleteOldLogs()
                }
            }
        }
    }

    override fun getAllLogs(): List<LogRecord> {
        return VideoChatDatabase.getInstance()?.logDao()?.getLogs()?.map {
            LogRecord(it.id, it.level, it.message, it.date)
        } ?: emptyList()
    }

    override fun log(message: String, level: LogLevel) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                VideoChatDatabase.getInstance()?.logDao()?.insert(DBLogRecord.create(level, message))
            }
        }
        nextLogger?.log(message, level)
    }

    override fun deleteAllLogs(beforeId: Long) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                VideoChatDatabase.getInstance()?.logDao()?.deleteAll(beforeId)
            }
        }
    }
}
