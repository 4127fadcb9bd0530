/*
 * Carries one verification choice (type, display text, selectable and selected flags) through
 * Android Parcels. writeToParcel and the creator must agree on field order: two strings, then each
 * nullable boolean as a presence int followed, only when present, by a value int.
 */
package mobi.valremex.preferences.pojo.changepassword

import android.os.Parcel
import android.os.Parcelable

data class VerificationOption(val type: String?, val text: String?, val isSelectable: Boolean?, val isSelected: Boolean?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Nullable booleans are written as a presence flag followed by the value.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(text)
        if (isSelectable == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isSelectable!!) 1 else 0)
        }
        if (isSelected == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isSelected!!) 1 else 0)
        }
    }

    class VerificationOptionCreator : Parcelable.Creator<VerificationOption> {
        override fun createFromParcel(parcel: Parcel): VerificationOption {
            // Reads in write order. Each presence int is read before its value, so ints 1,0 give
            // false, while a single 0 gives null and consumes no value int.
            return VerificationOption(parcel.readString(), parcel.readString(), if (parcel.readInt() == 0) null else parcel.readInt() != 0, if (parcel.readInt() == 0) null else parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<VerificationOption?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<VerificationOption> = VerificationOptionCreator()
    }
}
