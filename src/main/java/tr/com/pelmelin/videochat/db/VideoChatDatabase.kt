/*
 * Room database holding the log table, opened lazily as a single shared instance from the
 * configured application context. No migrations are registered and destructive fallback is
 * enabled, so a version change drops and recreates the database and stored logs are lost.
 */
package tr.com.pelmelin.videochat.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import tr.com.pelmelin.videochat.VideoChatConfigurationManager

@Database(entities = [DBLogRecord::class], version = 2, exportSchema = false)
@TypeConverters(Converters::class)
internal abstract class VideoChatDatabase : RoomDatabase() {

    abstract fun logDao(): VideoChatLogDao

    companion object {
        @Volatile
        private var instance: VideoChatDatabase? = null

        /**
         * Returns null until an application context has been configured. Synchronization stops
         * concurrent first calls from building two instances.
         */
        @Synchronized
        fun getInstance(): VideoChatDatabase? {
            val context: Context? =
                VideoChatConfigurationManager.getInstance().applicationContext
            if (instance == null && context != null) {
                instance =
                    Room.databaseBuilder(
                        context,
                        VideoChatDatabase::class.java,
                        "VideoChatDB.db"
                    ).fallbackToDestructiveMigration().build()
            }
            return instance
        }
    }
}
