/*
 * Holds a video-chat user's profile: counts and an about text on top of the inherited user fields.
 * It can be serialized with kotlinx and passed as an Android Parcelable. writeToParcel and CREATOR
 * must stay in step. A field added, removed or reordered in one must change the same way in the
 * other, or later reads shift and return wrong values.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
open class VideoChatProfileModel : VideoChatUserInfo() {
    var diamondCount = 0
    var followerCount = 0
    var followingCount = 0
    var photoCount = 0
        /**
         * Only code inside this class, such as CREATOR's apply block, can set photoCount; other
         * callers can only read it.
         */
        private set
    var aboutText: String? = null

    // The user fields go first, written by VideoChatUserInfo's Parceler, then the profile fields.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The with block brings the VideoChatUserInfo companion's write extension into scope, so
        // it runs on this profile object.
        with(VideoChatUserInfo) { this@VideoChatProfileModel.write(out, flags) }
        out.writeInt(diamondCount)
        out.writeInt(followerCount)
        out.writeInt(followingCount)
        out.writeInt(photoCount)
        out.writeString(aboutText)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoChatProfileModel> =
            object : Parcelable.Creator<VideoChatProfileModel> {
                override fun createFromParcel(parcel: Parcel): VideoChatProfileModel {
                    // Reads back what writeToParcel writes, in the same order.
                    return VideoChatProfileModel().apply {
                        readUserFields(parcel)
                        diamondCount = parcel.readInt()
                        followerCount = parcel.readInt()
                        followingCount = parcel.readInt()
                        photoCount = parcel.readInt()
                        aboutText = parcel.readString()
                    }
                }

                // Parcelable.Creator needs this to build typed arrays; every slot starts as null.
                override fun newArray(size: Int): Array<VideoChatProfileModel?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
