/*
 * Contract for storing leveled log messages, listing them and deleting them.
 */
package tr.com.pelmelin.videochat.logger

interface Logger {
    fun log(message: String, level: LogLevel = LogLevel.INFO)
    fun getAllLogs(): List<LogRecord>
    /**
     * Omitting the cutoff passes Long.MAX_VALUE, the largest possible Long.
     */
    fun deleteAllLogs(before: Long = Long.MAX_VALUE)
}
