package tr.com.pelmelin.videochat.db

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Date

import tr.com.pelmelin.videochat.logger.LogLevel

@Entity(tableName = "VideoChatLog")
data class DBLogRecord(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val level: LogLevel,
    val message: String,
    val date: Date
) {

    override fun toString(): String =
        "DBLogRecord(id=$id, level=$level, message=$message, date=$date)"

    companion object {
        /**
         * Passes id 0 so that Room assigns a fresh key on insert. The date defaults to the moment
         * create is called.
         */
        @JvmStatic
        fun create(
            level: LogLevel,
            message: String,
            date: Date = Date()
        ): DBLogRecord =
            DBLogRecord(0, level, message, date)
    }
}
