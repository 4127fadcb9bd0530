/*
 * Carries a notification's title, body and timeout in seconds across Android Parcels.
 * writeToParcel writes the three fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package mobi.valremex.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class RandomCallNotification implements Parcelable {

    public String title;
    public String body;
    public int timeoutSeconds;

    public RandomCallNotification(String title, String body, int timeoutSeconds) {
        this.title = title;
        this.body = body;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(body);
        out.writeInt(timeoutSeconds);
    }

    /**
     * Reads must mirror writeToParcel exactly: title, then body, then the int timeout. Swapping
     * any two would silently put values into the wrong fields.
     */
    public RandomCallNotification(Parcel in) {
        this.title = in.readString();
        this.body = in.readString();
        this.timeoutSeconds = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<RandomCallNotification> CREATOR  = new Parcelable.Creator<RandomCallNotification>() {
        public RandomCallNotification createFromParcel(Parcel in) {
            return new RandomCallNotification(in);
        }

        public RandomCallNotification[] newArray(int size) {
            return new RandomCallNotification[size];
        }
    };

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
