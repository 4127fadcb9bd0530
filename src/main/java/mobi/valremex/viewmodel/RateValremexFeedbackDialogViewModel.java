/*
 * Holds the three strings of a feedback rating dialog (title, subtitle and hint) and moves them
 * through Android Parcels. The Parcel constructor, reached through CREATOR, reads them back in the
 * order writeToParcel writes them.
 */
package mobi.valremex.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

public class RateValremexFeedbackDialogViewModel implements Parcelable {

    public String title;
    public String subtitle;
    public String hint;

    public RateValremexFeedbackDialogViewModel(String title, String subtitle, String hint) {
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(hint);
    }

    /**
     * Strings are read back positionally, so this order must stay title, subtitle, hint to match
     * writeToParcel; a null string written there reads back as null.
     */
    public RateValremexFeedbackDialogViewModel(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.hint = in.readString();
    }

    /**
     * Android reads this static CREATOR field by name to rebuild instances, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<RateValremexFeedbackDialogViewModel> CREATOR  = new Parcelable.Creator<RateValremexFeedbackDialogViewModel>() {
        public RateValremexFeedbackDialogViewModel createFromParcel(Parcel in) {
            return new RateValremexFeedbackDialogViewModel(in);
        }

        public RateValremexFeedbackDialogViewModel[] newArray(int size) {
            return new RateValremexFeedbackDialogViewModel[size];
        }
    };

    public String getHint() {
        return hint;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
