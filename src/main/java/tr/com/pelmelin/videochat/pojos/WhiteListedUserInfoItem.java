/*
 * Holds one text, count and visibility triple used by WhiteListedUserInfo. It is built from JSON
 * or from a Parcel and can be edited through setters. getWhiteListedUserInfoItem never returns
 * null: a null object gives an empty item.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WhiteListedUserInfoItem implements Parcelable {

    private String text;
    private int count;
    private boolean visible;

    private static final String KEY_TEXT = "text";
    private static final String KEY_COUNT = "count";
    private static final String KEY_VISIBLE = "visible";

    /**
     * For null, the no-arg constructor leaves text null, count 0 and visible false. For {}, the
     * JSON constructor gives text "", count 0 and visible false, so text differs between the two
     * cases.
     */
    public static WhiteListedUserInfoItem getWhiteListedUserInfoItem(JSONObject info) {
        if (info == null) {
            return new WhiteListedUserInfoItem();
        }

        return new WhiteListedUserInfoItem(info);
    }

    /**
     * Requires a non-null object. The fallbacks for count and visible match Java's defaults, but
     * text falls back to "" rather than null.
     */
    public WhiteListedUserInfoItem(JSONObject item) {
        this.text = item.optString(KEY_TEXT, "");
        this.count = item.optInt(KEY_COUNT, 0);
        this.visible = item.optBoolean(KEY_VISIBLE, false);
    }

    public WhiteListedUserInfoItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order text, count, visible must match the Parcel constructor. visible is sent as a 1
        // or 0 byte, and any nonzero byte reads back as true.
        dest.writeString(this.text);
        dest.writeInt(this.count);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
    }

    public WhiteListedUserInfoItem(Parcel in) {
        this.text = in.readString();
        this.count = in.readInt();
        this.visible = in.readByte() != 0;
    }

    public static final Creator<WhiteListedUserInfoItem> CREATOR = new Creator<WhiteListedUserInfoItem>() {
        public WhiteListedUserInfoItem createFromParcel(Parcel source) {
            return new WhiteListedUserInfoItem(source);
        }

        public WhiteListedUserInfoItem[] newArray(int size) {
            return new WhiteListedUserInfoItem[size];
        }
    };

    public int getCount() {
        return count;
    }

    public String getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
