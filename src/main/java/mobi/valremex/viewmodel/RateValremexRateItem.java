/*
 * An immutable pair of rate value and label that can travel in a Parcel. The Parcel constructor
 * reads rateValue and then label, the same order writeToParcel writes them, and CREATOR rebuilds
 * items through that constructor. Both fields are final, so an item never changes after it is
 * built.
 */
package mobi.valremex.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of the rate slider: the rate value and the label shown for it.
 */
public class RateValremexRateItem implements Parcelable {

    /**
     * Has no getter, so callers read this public field directly.
     */
    public final int rateValue;
    public final String label;

    public RateValremexRateItem(int rateValue, String label) {
        this.rateValue = rateValue;
        this.label = label;
    }

    public RateValremexRateItem(Parcel in) {
        this.rateValue = in.readInt();
        this.label = in.readString();
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(rateValue);
        out.writeString(label);
    }

    /**
     * Parcel and Bundle readers use this to recreate items, for example in a parcelled list of
     * slider steps.
     */
    public static final Parcelable.Creator<RateValremexRateItem> CREATOR = new Parcelable.Creator<RateValremexRateItem>() {
        public RateValremexRateItem createFromParcel(Parcel in) {
            return new RateValremexRateItem(in);
        }

        public RateValremexRateItem[] newArray(int size) {
            return new RateValremexRateItem[size];
        }
    };
}
