/*
 * Holds the settings for an in-call side purchase offer: delay, package, offer text, timer flag
 * and a callback URL with its event name. The settings are parsed from a JSON object and the class
 * is marked Parcelable. getConfiguration returns null for a null object and otherwise delegates to
 * the JSON constructor. That constructor reads flat keys plus one nested callbackParams object.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoChatInCallSidePurchaseConfig implements Parcelable {

    private int showAfterDuration;
    private String packageId;
    private String packageCoinAmount;
    private String packageCoinOffer;
    private boolean timerEnabled;
    private String callbackUrl;
    private String event;

    private static final String KEY_SHOW_AFTER_DURATION = "showAfterDuration";
    private static final String KEY_PACKAGE_ID = "packageId";
    private static final String KEY_PACKAGE_COIN_AMOUNT = "packageCoinAmount";
    /**
     * The offer text is stored under the JSON key offerText, even though the field and getter are
     * named packageCoinOffer.
     */
    private static final String KEY_PACKAGE_COIN_OFFER = "offerText";
    private static final String KEY_PACKAGE_TIMER_ENABLED = "timerEnabled";
    private static final String KEY_CALLBACK_URL = "callbackUrl";
    private static final String KEY_EVENT = "event";

    /**
     * Expects a non-null object. A missing key gives 0 for the duration, false for the timer flag
     * and an empty string for the text fields.
     */
    public VideoChatInCallSidePurchaseConfig(JSONObject configuration) {
        showAfterDuration = configuration.optInt(KEY_SHOW_AFTER_DURATION);
        packageId = configuration.optString(KEY_PACKAGE_ID);
        packageCoinAmount = configuration.optString(KEY_PACKAGE_COIN_AMOUNT);
        packageCoinOffer = configuration.optString(KEY_PACKAGE_COIN_OFFER);
        timerEnabled = configuration.optBoolean(KEY_PACKAGE_TIMER_ENABLED);
        callbackUrl = configuration.optString(KEY_CALLBACK_URL);
        // optJSONObject returns null when callbackParams is absent or not an object. In that case
        // event is set to an empty string rather than left null. For example,
        // {"callbackParams":{"event":"x"}} gives "x", while a config without callbackParams gives
        // "".
        JSONObject callbackParams = configuration.optJSONObject("callbackParams");
        event = callbackParams != null ? callbackParams.optString(KEY_EVENT) : "";
    }

    private VideoChatInCallSidePurchaseConfig() {
    }

    /**
     * Null-safe factory: a null object gives a null result, so the caller must check it before
     * using the getters.
     */
    public static VideoChatInCallSidePurchaseConfig getConfiguration(JSONObject configuration) {
        if (configuration == null) {
            return null;
        }

        return new VideoChatInCallSidePurchaseConfig(configuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.showAfterDuration);
        dest.writeString(this.packageId);
        dest.writeString(this.packageCoinAmount);
    }

    /**
     * Reads back in the same order that writeToParcel writes.
     */
    public VideoChatInCallSidePurchaseConfig(Parcel in) {
        this.showAfterDuration = in.readInt();
        this.packageId = in.readString();
        this.packageCoinAmount = in.readString();
    }

    public static final Creator<VideoChatInCallSidePurchaseConfig> CREATOR = new Creator<VideoChatInCallSidePurchaseConfig>() {
        public VideoChatInCallSidePurchaseConfig createFromParcel(Parcel source) {
            return new VideoChatInCallSidePurchaseConfig(source);
        }

        public VideoChatInCallSidePurchaseConfig[] newArray(int size) {
            return new VideoChatInCallSidePurchaseConfig[size];
        }
    };

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getEvent() {
        return event;
    }

    public String getPackageCoinAmount() {
        return packageCoinAmount;
    }

    public String getPackageCoinOffer() {
        return packageCoinOffer;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getShowAfterDuration() {
        return showAfterDuration;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }
}
