/*
 * A logger that ignores every message, stores nothing and always reports an empty log list.
 */
package tr.com.pelmelin.videochat.logger

internal class DummyLogger : Logger {

    override fun getAllLogs(): List<LogRecord> = emptyList()

    override fun log(message: String, level: LogLevel) {

    }

    override fun deleteAllLogs(beforeId: Long) {
        // nop
    }
}
