/*
 * Holds a user profile that kotlinx.serialization can decode and that Android components can pass
 * as a Parcelable. A companion Parceler writes the fields in a fixed order, and create() reads
 * them back in that same order. readUserFields reuses create() so a subclass can load these fields
 * before its own.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
open class VideoChatUserInfo : Parcelable {
    lateinit var userId: String
    lateinit var username: String
    lateinit var displayName: String
    var age: Int = 0
    lateinit var gender: String
    @SerialName("userPhoto")
    lateinit var photo: VideoChatPhotoItem
    var country: String? = null
    var attributes: VideoChatUserInfoAttributes? = null

    /**
     * Reads the user fields that the Parceler's write() emits into this instance, for subclasses
     * that parcel their own fields after them.
     */
    fun readUserFields(parcel: Parcel) {
        // create() builds a separate instance and moves the parcel past the user fields; its
        // values are then copied onto this object.
        val info = create(parcel)
        userId = info.userId
        username = info.username
        displayName = info.displayName
        age = info.age
        gender = info.gender
        photo = info.photo
        country = info.country
        attributes = info.attributes
    }

    companion object : Parceler<VideoChatUserInfo> {
        override fun create(parcel: Parcel): VideoChatUserInfo {
            val info = VideoChatUserInfo()
            // Strings and the photo are read with !!, so a null in the parcel throws
            // NullPointerException here; country and attributes may come back null.
            info.userId = parcel.readString()!!
            info.username = parcel.readString()!!
            info.displayName = parcel.readString()!!
            info.age = parcel.readInt()
            info.gender = parcel.readString()!!
            info.photo = parcel.readParcelable<VideoChatPhotoItem>(VideoChatPhotoItem::class.java.classLoader)!!
            info.country = parcel.readString()
            info.attributes = parcel.readParcelable(VideoChatUserInfoAttributes::class.java.classLoader)
            return info
        }

        override fun VideoChatUserInfo.write(parcel: Parcel, flags: Int) = with(parcel) {
            // This write order must match create() exactly, since inserting or reordering a write
            // shifts every later read.
            writeString(userId)
            writeString(username)
            writeString(displayName)
            writeInt(age)
            writeString(gender)
            writeParcelable(photo, flags)
            writeString(country)
            writeParcelable(attributes, flags)
        }
    }
}
