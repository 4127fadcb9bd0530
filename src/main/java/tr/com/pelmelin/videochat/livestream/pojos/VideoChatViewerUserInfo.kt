package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
class VideoChatViewerUserInfo: VideoChatUserInfo {
    var inStreamSpentCoins: Int = 0
    var totalSpentCoins: Int = 0

    constructor()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only one int is written; inStreamSpentCoins and totalSpentCoins are not parceled.
        parcel.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoChatViewerUserInfo> = object : Parcelable.Creator<VideoChatViewerUserInfo> {
            override fun createFromParcel(parcel: Parcel): VideoChatViewerUserInfo {
                // Reads back that single int so the parcel stays aligned; both coin counts restart
                // at 0.
                parcel.readInt()
                return VideoChatViewerUserInfo()
            }

            override fun newArray(size: Int): Array<VideoChatViewerUserInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
