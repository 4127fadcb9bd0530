package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
open class VideoChatProfileModel : VideoChatUserInfo() {
    var diamondCount = 0
    var followerCount = 0
    var followingCount = 0
    /**
     * Only this class can assign photoCount; callers and subclasses can only read it.
     */
    var photoCount = 0
        private set
    var aboutText: String? = null

    // Only a marker value is written; the profile fields are not parcelled.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoChatProfileModel> =
            object : Parcelable.Creator<VideoChatProfileModel> {
                override fun createFromParcel(parcel: Parcel): VideoChatProfileModel {
                    // Reads back the single marker int that writeToParcel writes; the returned
                    // model holds only default values.
                    parcel.readInt()
                    return VideoChatProfileModel()
                }

                override fun newArray(size: Int): Array<VideoChatProfileModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
