/*
 * Holds the text, color, image and package settings for an in-call coin purchase sheet. The
 * settings are read once from a JSON object and passed between Android components as a Parcelable.
 * Callers go through getConfiguration, which returns null for a null JSON object instead of
 * building a config. The JSON constructor fills every field with optString or optInt, so absent
 * keys yield empty strings or 0 rather than exceptions. The Parcel is read back by position, so
 * writeToParcel and the Parcel constructor must list the fields in the same order. There are no
 * setters, so a built instance changes only by being rebuilt.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoChatInCallBuyCoinsConfig implements Parcelable {

    private String descriptionText;
    private String descriptionTextColor;
    private String buttonTextColor;
    private String buttonBackgroundColor;
    /**
     * The only numeric field; optInt turns a missing or non-numeric value into 0.
     */
    private int sheetDuration;
    private String backgroundImage;
    private String packageId;
    /**
     * Kept as a string even when the JSON holds a number: optString turns a JSON number 50 into
     * "50".
     */
    private String packageCoinAmount;
    private String coinBackgroundColor;
    private String circularViewColor;
    private String coinBackgroundStartColor;
    private String coinBackgroundEndColor;

    private static final String KEY_DESCRIPTION_TEXT = "descriptionText";
    private static final String KEY_DESCRIPTION_TEXT_COLOR = "descriptionTextColor";
    private static final String KEY_BUTTON_TEXT_COLOR = "buttonTextColor";
    private static final String KEY_BUTTON_BACKGROUND_COLOR = "buttonBackgroundColor";
    private static final String KEY_SHEET_DURATION = "sheetDuration";
    private static final String KEY_BACKGROUND_IMAGE = "backgroundImage";
    private static final String KEY_PACKAGE_ID = "packageId";
    private static final String KEY_PACKAGE_COIN_AMOUNT = "packageCoinAmount";
    private static final String KEY_COIN_BACKGROUND_COLOR = "coinBackgroundColor";
    private static final String KEY_CIRCULAR_VIEW_COLOR = "circularViewColor";
    /**
     * The JSON keys for the two coin background colors put Start and End after Color
     * (coinBackgroundColorStart), unlike the field names, so renaming fields must leave these
     * strings unchanged.
     */
    private static final String KEY_COIN_BACKGROUND_START_COLOR = "coinBackgroundColorStart";
    private static final String KEY_COIN_BACKGROUND_END_COLOR = "coinBackgroundColorEnd";


    /**
     * Requires a non-null object; use getConfiguration when the object may be missing. Only
     * descriptionText passes an explicit empty-string fallback, but the single-argument optString
     * calls also fall back to an empty string, so no string field is null after this constructor.
     */
    public VideoChatInCallBuyCoinsConfig(JSONObject configuration) {
        descriptionText = configuration.optString(KEY_DESCRIPTION_TEXT, "");
        descriptionTextColor = configuration.optString(KEY_DESCRIPTION_TEXT_COLOR);
        buttonTextColor = configuration.optString(KEY_BUTTON_TEXT_COLOR);
        buttonBackgroundColor = configuration.optString(KEY_BUTTON_BACKGROUND_COLOR);
        sheetDuration = configuration.optInt(KEY_SHEET_DURATION);
        backgroundImage = configuration.optString(KEY_BACKGROUND_IMAGE);
        packageId = configuration.optString(KEY_PACKAGE_ID);
        packageCoinAmount = configuration.optString(KEY_PACKAGE_COIN_AMOUNT);
        coinBackgroundColor = configuration.optString(KEY_COIN_BACKGROUND_COLOR);
        circularViewColor = configuration.optString(KEY_CIRCULAR_VIEW_COLOR);
        coinBackgroundStartColor = configuration.optString(KEY_COIN_BACKGROUND_START_COLOR);
        coinBackgroundEndColor = configuration.optString(KEY_COIN_BACKGROUND_END_COLOR);
    }

    private VideoChatInCallBuyCoinsConfig() {
    }

    /**
     * Null-safe factory: a null object gives a null result, so callers must check the return value
     * before calling any getter.
     */
    public static VideoChatInCallBuyCoinsConfig getConfiguration(JSONObject configuration) {
        if (configuration == null) {
            return null;
        }

        return new VideoChatInCallBuyCoinsConfig(configuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.descriptionText);
        dest.writeString(this.descriptionTextColor);
        dest.writeString(this.buttonTextColor);
        dest.writeString(this.buttonBackgroundColor);
        dest.writeInt(this.sheetDuration);
        dest.writeString(this.backgroundImage);
        dest.writeString(this.packageId);
        dest.writeString(this.packageCoinAmount);
        dest.writeString(this.coinBackgroundColor);
        dest.writeString(this.circularViewColor);
        dest.writeString(this.coinBackgroundStartColor);
        dest.writeString(this.coinBackgroundEndColor);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, including the int between the
     * strings; a string written as null comes back as null.
     */
    public VideoChatInCallBuyCoinsConfig(Parcel in) {
        this.descriptionText = in.readString();
        this.descriptionTextColor = in.readString();
        this.buttonTextColor = in.readString();
        this.buttonBackgroundColor = in.readString();
        this.sheetDuration = in.readInt();
        this.backgroundImage = in.readString();
        this.packageId = in.readString();
        this.packageCoinAmount = in.readString();
        this.coinBackgroundColor = in.readString();
        this.circularViewColor = in.readString();
        this.coinBackgroundStartColor = in.readString();
        this.coinBackgroundEndColor = in.readString();
    }

    /**
     * Android rebuilds instances through this public static field named CREATOR, which delegates
     * to the Parcel constructor.
     */
    public static final Creator<VideoChatInCallBuyCoinsConfig> CREATOR = new Creator<VideoChatInCallBuyCoinsConfig>() {
        public VideoChatInCallBuyCoinsConfig createFromParcel(Parcel source) {
            return new VideoChatInCallBuyCoinsConfig(source);
        }

        public VideoChatInCallBuyCoinsConfig[] newArray(int size) {
            return new VideoChatInCallBuyCoinsConfig[size];
        }
    };

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getCircularViewColor() {
        return circularViewColor;
    }

    public String getCoinBackgroundColor() {
        return coinBackgroundColor;
    }

    public String getCoinBackgroundEndColor() {
        return coinBackgroundEndColor;
    }

    public String getCoinBackgroundStartColor() {
        return coinBackgroundStartColor;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public String getPackageCoinAmount() {
        return packageCoinAmount;
    }

    public String getPackageId() {
        return packageId;
    }

    public int getSheetDuration() {
        return sheetDuration;
    }
}
