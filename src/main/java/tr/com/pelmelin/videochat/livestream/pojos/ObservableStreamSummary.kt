/*
 * Wraps a LeaveStreamModel so it can be both observed and parcelled. updateUserFollowStatus edits
 * the wrapped model in place and then notifies observers with the user id. Only the model is
 * parcelled, so registered observers and the changed flag are not carried across.
 */
package tr.com.pelmelin.videochat.livestream.pojos

import android.os.Parcel
import android.os.Parcelable
import java.util.Observable

class ObservableStreamSummary(internal val mStreamSummary: LeaveStreamModel) : Observable(), Parcelable {

    val streamSummary: LeaveStreamModel
        get() = mStreamSummary

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Uses the model's own format, which CREATOR reads back through LeaveStreamModel.CREATOR.
        streamSummary.writeToParcel(out, flags)
    }

    fun updateUserFollowStatus(userId: String, isUserFollowingAfter: Boolean) {
        // Only updated when exactly one top gifter has this id
        val searchedViewerUserInfo = streamSummary.topGifters.singleOrNull { it.userId == userId }
        searchedViewerUserInfo?.attributes?.isFollowing = isUserFollowingAfter
        // setChanged runs even when no gifter matched, so observers are notified on every call.
        setChanged()
        notifyObservers(userId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObservableStreamSummary> = object : Parcelable.Creator<ObservableStreamSummary> {
            override fun createFromParcel(source: Parcel): ObservableStreamSummary {
                val streamSummary: LeaveStreamModel = LeaveStreamModel.CREATOR.createFromParcel(source)
                return ObservableStreamSummary(streamSummary)
            }

            override fun newArray(size: Int): Array<ObservableStreamSummary?> {
                return arrayOfNulls(size)
            }
        }
    }
}
