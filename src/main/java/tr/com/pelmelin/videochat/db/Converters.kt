/*
 * Room type converters mapping Date to epoch milliseconds and back, passing null through
 * unchanged.
 */
package tr.com.pelmelin.videochat.db

import androidx.room.TypeConverter

import java.util.Date

class Converters {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? =
        value?.let { Date(it) }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? =
        date?.time
}
