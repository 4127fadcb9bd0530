/*
 * Serializable, parcelable item holding a checked flag, key, text, icon and a list of User
 * objects. writeToParcel and Creator.createFromParcel must keep the same field order: flag as an
 * int, three strings, the user count, then each user.
 */
package mobi.valremex.nd.message.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class DataModel(var isChecked:Boolean = false, var key:String, var text:String, var icon:String, var users: List<User>):Parcelable{

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataModel> = Creator()
    }

    class Creator : Parcelable.Creator<DataModel>{

        override fun createFromParcel(parcel: Parcel): DataModel {
            val isChecked = parcel.readInt() != 0
            val key = parcel.readString()!!
            val text = parcel.readString()!!
            val icon = parcel.readString()!!
            // The count written by writeToParcel sets how many User records follow; a count of
            // zero gives an empty list.
            val size = parcel.readInt()
            val users = ArrayList<User>(size)
            for (i in 0..size-1){
                // Each user is read by the parcelize creator, so it must match what
                // User.writeToParcel wrote.
                users.add(kotlinx.parcelize.parcelableCreator<User>().createFromParcel(parcel))
            }

            return DataModel(isChecked,key,text,icon,users)
        }

        override fun newArray(size: Int): Array<DataModel?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is stored as 1 or 0, and createFromParcel treats any nonzero value as true.
        parcel.writeInt(if(isChecked) 1 else 0)
        parcel.writeString(key)
        parcel.writeString(text)
        parcel.writeString(icon)
        parcel.writeInt(users.size)

        for (user in users){
            user.writeToParcel(parcel,flags)
        }

    }
}
