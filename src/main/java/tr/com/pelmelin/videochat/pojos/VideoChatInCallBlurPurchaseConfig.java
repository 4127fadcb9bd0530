/*
 * Holds the settings for an in-call purchase offer: when to show it, which coin package it refers
 * to, its texts, a button image, and a callback URL with an event name. getConfiguration returns
 * null for a null JSON object and otherwise builds an instance. The constructor reads top-level
 * keys, plus the event name from a nested callbackParams object. Instances can be passed between
 * Android components as a Parcelable, and writeToParcel and the Parcel constructor share one field
 * order. There are no setters, so the values change only by building a new instance.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoChatInCallBlurPurchaseConfig implements Parcelable {
    /**
     * Keys looked up at the top level of the config object, except KEY_EVENT, which is read from
     * the nested callbackParams object.
     */
    private static final String KEY_SHOW_AFTER_DURATION = "showAfterDuration";
    private static final String KEY_PACKAGE_ID = "packageId";
    private static final String KEY_PACKAGE_COIN_AMOUNT = "packageCoinAmount";
    private static final String KEY_PACKAGE_COIN_OFFER = "offerText";
    private static final String KEY_PACKAGE_TIMER_ENABLED = "timerEnabled";
    private static final String KEY_CALLBACK_URL = "callbackUrl";
    private static final String KEY_EVENT = "event";
    private static final String KEY_BODY_TEXT_1 = "bodyText1";
    private static final String KEY_BODY_TEXT_2 = "bodyText2";
    private static final String KEY_BUTTON_TEXT = "buttonText";
    private static final String KEY_BUTTON_IMAGE = "buttonImage";
    private int showAfterDuration;
    private String packageId;
    private String packageCoinAmount;
    private String packageCoinOffer;
    private boolean timerEnabled;
    private String callbackUrl;
    private String event;
    private String bodyText1;
    private String bodyText2;
    private String buttonText;
    private String buttonImage;

    /**
     * Android uses this to rebuild instances from a Parcel; createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<VideoChatInCallBlurPurchaseConfig> CREATOR = new Parcelable.Creator<VideoChatInCallBlurPurchaseConfig>() {
        @Override
        public VideoChatInCallBlurPurchaseConfig createFromParcel(Parcel source) {
            return new VideoChatInCallBlurPurchaseConfig(source);
        }

        @Override
        public VideoChatInCallBlurPurchaseConfig[] newArray(int size) {
            return new VideoChatInCallBlurPurchaseConfig[size];
        }
    };

    /**
     * Reads each top-level value with optInt, optString or optBoolean. A missing key therefore
     * gives 0, an empty string or false instead of throwing.
     */
    public VideoChatInCallBlurPurchaseConfig(JSONObject inCallPurchaseConfig) {
        this.showAfterDuration = inCallPurchaseConfig.optInt(KEY_SHOW_AFTER_DURATION);
        this.packageId = inCallPurchaseConfig.optString(KEY_PACKAGE_ID);
        this.packageCoinAmount = inCallPurchaseConfig.optString(KEY_PACKAGE_COIN_AMOUNT);
        this.packageCoinOffer = inCallPurchaseConfig.optString(KEY_PACKAGE_COIN_OFFER);
        this.timerEnabled = inCallPurchaseConfig.optBoolean(KEY_PACKAGE_TIMER_ENABLED);
        this.callbackUrl = inCallPurchaseConfig.optString(KEY_CALLBACK_URL);
        // callbackParams must be present as a JSON object, because the event name on the next line
        // is read from it directly.
        JSONObject callBackParams = inCallPurchaseConfig.optJSONObject("callbackParams");
        this.event = callBackParams.optString(KEY_EVENT);
        this.bodyText1 = inCallPurchaseConfig.optString(KEY_BODY_TEXT_1);
        this.bodyText2 = inCallPurchaseConfig.optString(KEY_BODY_TEXT_2);
        this.buttonText = inCallPurchaseConfig.optString(KEY_BUTTON_TEXT);
        this.buttonImage = inCallPurchaseConfig.optString(KEY_BUTTON_IMAGE);
    }

    /**
     * Writes values in the order the Parcel constructor reads them. The two must change together,
     * because the parcel carries no field names and one mismatch shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.showAfterDuration);
        dest.writeString(this.packageId);
        dest.writeString(this.packageCoinAmount);
        dest.writeString(this.bodyText1);
        dest.writeString(this.bodyText2);
        dest.writeString(this.buttonText);
        dest.writeString(this.buttonImage);
    }

    /**
     * Reads values back in writeToParcel's order; it is public so that CREATOR can call it.
     */
    public VideoChatInCallBlurPurchaseConfig(Parcel in) {
        this.showAfterDuration = in.readInt();
        this.packageId = in.readString();
        this.packageCoinAmount = in.readString();
        this.bodyText1 = in.readString();
        this.bodyText2 = in.readString();
        this.buttonText = in.readString();
        this.buttonImage = in.readString();
    }

    private VideoChatInCallBlurPurchaseConfig() {
    }

    /**
     * Returns null rather than throwing when no config JSON is given, so callers must check the
     * result before using it.
     */
    public static VideoChatInCallBlurPurchaseConfig getConfiguration(JSONObject inCallPurchaseConfig) {
        if (inCallPurchaseConfig == null) {
            return null;
        }
        return new VideoChatInCallBlurPurchaseConfig(inCallPurchaseConfig);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The getters below return the stored values directly, with no defaulting.
     */
    public String getBodyText1() {
        return this.bodyText1;
    }

    public String getBodyText2() {
        return this.bodyText2;
    }

    public String getButtonImage() {
        return this.buttonImage;
    }

    public String getButtonText() {
        return this.buttonText;
    }

    public String getCallbackUrl() {
        return this.callbackUrl;
    }

    public String getEvent() {
        return this.event;
    }

    public String getPackageCoinAmount() {
        return this.packageCoinAmount;
    }

    public String getPackageCoinOffer() {
        return this.packageCoinOffer;
    }

    public String getPackageId() {
        return this.packageId;
    }

    public int getShowAfterDuration() {
        return this.showAfterDuration;
    }

    public boolean isTimerEnabled() {
        return this.timerEnabled;
    }

    /**
     * Lists all eleven fields and wraps each string value in single quotes; a null string prints
     * as the word null.
     */
    @Override
    public String toString() {
        return "VideoChatInCallBlurPurchaseConfig{" +
                "showAfterDuration=" + showAfterDuration +
                ", packageId='" + packageId + '\'' +
                ", packageCoinAmount='" + packageCoinAmount + '\'' +
                ", packageCoinOffer='" + packageCoinOffer + '\'' +
                ", timerEnabled=" + timerEnabled +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", event='" + event + '\'' +
                ", bodyText1='" + bodyText1 + '\'' +
                ", bodyText2='" + bodyText2 + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", buttonImage='" + buttonImage + '\'' +
                '}';
    }
}
