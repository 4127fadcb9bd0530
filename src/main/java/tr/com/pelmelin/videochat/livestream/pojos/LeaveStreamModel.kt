/*
 * Holds the summary shown when a stream ends (viewer, diamond and follower counts plus top
 * gifters), serializable with kotlinx.serialization and passable between Android components as a
 * Parcelable. writeToParcel writes the three counts, then the list size, then each gifter; the
 * Creator reads them back in exactly that order, so both sides must change together.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import java.util.ArrayList

@Serializable
data class LeaveStreamModel(
    val totalViewers: Int = 0,
    val earnedDiamonds: Int = 0,
    val newFollowers: Int = 0,
    val topGifters: List<VideoChatViewerUserInfo> = emptyList()
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(totalViewers)
        dest.writeInt(earnedDiamonds)
        dest.writeInt(newFollowers)
        // The size goes first so createFromParcel knows how many entries to read; two gifters are
        // written as 2 followed by two parcelables.
        dest.writeInt(topGifters.size)
        topGifters.forEach { user ->
            dest.writeParcelable(user, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LeaveStreamModel> = Creator()
    }

    class Creator : Parcelable.Creator<LeaveStreamModel> {
        override fun createFromParcel(parcel: Parcel): LeaveStreamModel {
            val totalViewers = parcel.readInt()
            val earnedDiamonds = parcel.readInt()
            val newFollowers = parcel.readInt()
            val size = parcel.readInt()
            // Entries are read as they were written; null entries are not rejected
            val topGifters = ArrayList<VideoChatViewerUserInfo?>(size)
            for (i in 0 until size) {
                // This class's loader is passed so the entry type can be resolved while
                // unparceling.
                topGifters.add(parcel.readParcelable(LeaveStreamModel::class.java.classLoader))
            }
            @Suppress("UNCHECKED_CAST")
            return LeaveStreamModel(
                totalViewers,
                earnedDiamonds,
                newFollowers,
                topGifters as List<VideoChatViewerUserInfo>
            )
        }

        override fun newArray(size: Int): Array<LeaveStreamModel?> {
            return arrayOfNulls(size)
        }
    }
}
