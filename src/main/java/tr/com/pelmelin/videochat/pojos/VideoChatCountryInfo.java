/*
 * Parsed from one element of the entry response's countries array and passed around as a
 * Parcelable. The JSON constructor reads four keys, and the Parcel constructor reads the same four
 * values in the order writeToParcel writes them. Only selected can change after construction,
 * through setSelected; canSelect stays as the server sent it.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One region of the random-call region list: its label, the key sent to the server, whether the
 * user may pick it and whether it is the current one.
 */
public class VideoChatCountryInfo implements Parcelable {

    private static final String KEY_TEXT = "text";
    private static final String KEY_SERVER_KEY = "serverKey";
    private static final String KEY_CAN_SELECT = "canSelect";
    private static final String KEY_SELECTED = "selected";

    public static final Parcelable.Creator<VideoChatCountryInfo> CREATOR = new Parcelable.Creator<VideoChatCountryInfo>() {
        public VideoChatCountryInfo createFromParcel(Parcel in) {
            return new VideoChatCountryInfo(in);
        }

        public VideoChatCountryInfo[] newArray(int size) {
            return new VideoChatCountryInfo[size];
        }
    };

    private final String text;
    private final String serverKey;
    private final boolean canSelect;
    private boolean selected;

    /**
     * A missing or unreadable canSelect or selected reads as false, so an entry the server does
     * not mark is neither selectable nor current.
     */
    public VideoChatCountryInfo(JSONObject jsonObject) {
        text = jsonObject.optString(KEY_TEXT, "");
        serverKey = jsonObject.optString(KEY_SERVER_KEY, "");
        canSelect = jsonObject.optBoolean(KEY_CAN_SELECT, false);
        selected = jsonObject.optBoolean(KEY_SELECTED, false);
    }

    /**
     * The order must mirror writeToParcel: text, serverKey, then the two flags as single bytes,
     * where nonzero means true.
     */
    protected VideoChatCountryInfo(Parcel in) {
        text = in.readString();
        serverKey = in.readString();
        canSelect = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(serverKey);
        dest.writeByte((byte) (canSelect ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getText() {
        return text;
    }

    public String getServerKey() {
        return serverKey;
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes the mark in place. getSelectedRegionServerKey in VideoChatRandomCallEntry reads this
     * flag, so setting it on one item of that entry's list changes the key the method returns.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
