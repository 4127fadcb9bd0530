/*
 * Room access to insert, read and prune log rows.
 */
package tr.com.pelmelin.videochat.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface VideoChatLogDao {

    @Insert
    fun insert(dbLogRecord: DBLogRecord)

    @Query("SELECT * FROM VideoChatLog")
    fun getLogs(): List<DBLogRecord>

    /**
     * Dates are stored as epoch milliseconds, so the seconds from strftime are scaled by 1000
     * before comparing against now minus seven days.
     */
    @Query("DELETE FROM VideoChatLog WHERE date < strftime('%s', 'now', '-7 day') * 1000")
    fun deleteOldLogs()

    /**
     * Removes only the single row whose id matches.
     */
    @Query("DELETE FROM VideoChatLog WHERE id = :id")
    fun deleteAll(id: Long)

}
