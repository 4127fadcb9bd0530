/*
 * Holds the texts and the waiting duration for a fake match card and its dialog. The values are
 * read from a JSON object and can be passed between Android components as a Parcelable. Each JSON
 * value has its own fallback, so a missing key yields a placeholder text or a default duration
 * rather than null. writeToParcel and the Parcel constructor use the same field order and must be
 * changed together.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoChatFakeCallConfiguration implements Parcelable {
    /**
     * JSON keys read by the JSON constructor; all of them are looked up at the top level of the
     * given object.
     */
    private static final String KEY_DIALOG_CONTENT = "fakeMatchCardDialogContent";
    private static final String KEY_DIALOG_TITLE = "fakeMatchCardDialogTitle";
    private static final String KEY_DIALOG_BUTTON_TEXT = "fakeMatchCardDialogButtonText";
    private static final String KEY_DURATION = "fakeMatchCardDuration";
    private static final String KEY_ACCEPT_BUTTON_TEXT = "matchCardButtonTitle";
    private static final String KEY_PRICE_DESCRIPTION_TEXT = "priceDescriptionText";

    private String dialogButtonText;

    private int waitingDuration;
    private String dialogTitle;
    private String dialogContent;

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<VideoChatFakeCallConfiguration> CREATOR =
            new Parcelable.Creator<VideoChatFakeCallConfiguration>() {
                @Override
                public VideoChatFakeCallConfiguration createFromParcel(final Parcel source) {
                    return new VideoChatFakeCallConfiguration(source);
                }

                @Override
                public VideoChatFakeCallConfiguration[] newArray(final int size) {
                    return new VideoChatFakeCallConfiguration[size];
                }
            };

    /**
     * These fields are final and have no setters, so they keep the values read from JSON or from a
     * Parcel.
     */
    private final String acceptButtonText;
    private final String priceDescriptionText;

    /**
     * Reads every value with optInt or optString plus an explicit fallback, so a missing key never
     * throws. For example, an empty object {} gives a waitingDuration of 2000 and a dialogTitle of
     * "title". fakeCallJson must not be null.
     */
    public VideoChatFakeCallConfiguration(JSONObject fakeCallJson) {
        // 2000 is used when fakeMatchCardDuration is absent or cannot be read as a number.
        this.waitingDuration = fakeCallJson.optInt(KEY_DURATION, 2000);
        this.dialogTitle = fakeCallJson.optString(KEY_DIALOG_TITLE, "title");
        this.dialogContent = fakeCallJson.optString(KEY_DIALOG_CONTENT, "content");
        this.dialogButtonText = fakeCallJson.optString(KEY_DIALOG_BUTTON_TEXT, "dialogButtonText");
        this.acceptButtonText = fakeCallJson.optString(KEY_ACCEPT_BUTTON_TEXT, "acceptButtonText");
        // The fallback here is an empty string, unlike the placeholder texts used for the other
        // fields.
        this.priceDescriptionText = fakeCallJson.optString(KEY_PRICE_DESCRIPTION_TEXT, "");
    }

    /**
     * Each write must line up one for one with a read in the Parcel constructor, because the
     * parcel stores no field names.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.waitingDuration);
        dest.writeString(this.dialogTitle);
        dest.writeString(this.dialogContent);
        dest.writeString(this.dialogButtonText);
        dest.writeString(this.acceptButtonText);
        dest.writeString(this.priceDescriptionText);
    }

    /**
     * Reads values back in writeToParcel's order; it is public so that CREATOR can call it.
     */
    public VideoChatFakeCallConfiguration(final Parcel source) {
        this.waitingDuration = source.readInt();
        this.dialogTitle = source.readString();
        this.dialogContent = source.readString();
        this.dialogButtonText = source.readString();
        this.acceptButtonText = source.readString();
        this.priceDescriptionText = source.readString();
    }

    /**
     * Does the same as calling the JSON constructor. It has no null check, so the argument must
     * not be null.
     */
    public static VideoChatFakeCallConfiguration getCallConfiguration(JSONObject fakeCallJson) {
        return new VideoChatFakeCallConfiguration(fakeCallJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAcceptButtonText() {
        return this.acceptButtonText;
    }

    public String getDialogButtonText() {
        return this.dialogButtonText;
    }

    public String getDialogContent() {
        return this.dialogContent;
    }

    public String getDialogTitle() {
        return this.dialogTitle;
    }

    public String getPriceDescriptionText() {
        return this.priceDescriptionText;
    }

    public int getWaitingDuration() {
        return this.waitingDuration;
    }

    /**
     * Setters exist only for the dialog texts and the duration; the accept-button and price texts
     * stay final.
     */
    public void setDialogButtonText(final String dialogButtonText) {
        this.dialogButtonText = dialogButtonText;
    }

    public void setDialogContent(final String dialogContent) {
        this.dialogContent = dialogContent;
    }

    public void setDialogTitle(final String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public void setWaitingDuration(final int waitingDuration) {
        this.waitingDuration = waitingDuration;
    }
}
