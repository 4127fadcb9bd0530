/*
 * One log entry, whose date is serialized as epoch milliseconds through DateAsLongSerializer.
 */
package tr.com.pelmelin.videochat.logger

import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class LogRecord(
    @Transient val id: Long,
    val level: LogLevel,
    val message: String,
    @Serializable(with = DateAsLongSerializer::class)
    val date: Date
)
