/*
 * Wraps a VideoChatUserInfo so it can be observed and parcelled. updateUserFollowStatus edits the
 * wrapped info in place, then notifies observers with the given id. Observers and the changed flag
 * are not parcelled.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import java.util.Observable

class ObservableStreamerUserInfo(internal val mStreamerUserInfo: VideoChatUserInfo) : Observable(), Parcelable {

    val streamerUserInfo: VideoChatUserInfo
        get() = mStreamerUserInfo

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(streamerUserInfo, flags)
    }

    fun updateUserFollowStatus(userId: String, isUserFollowingAfter: Boolean) {
        // userId is not compared with this user's id, and the flag is set whenever attributes is
        // non-null.
        streamerUserInfo.attributes?.isFollowing = isUserFollowingAfter

        setChanged()
        notifyObservers(userId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObservableStreamerUserInfo> = object : Parcelable.Creator<ObservableStreamerUserInfo> {
            override fun createFromParcel(source: Parcel): ObservableStreamerUserInfo {
                // Reads back what writeToParcel wrote with writeParcelable, and the !! throws if
                // the parcel held null.
                val streamerUserInfo = source.readParcelable<VideoChatUserInfo>(ObservableStreamerUserInfo::class.java.classLoader)
                return ObservableStreamerUserInfo(streamerUserInfo!!)
            }

            override fun newArray(size: Int): Array<ObservableStreamerUserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
