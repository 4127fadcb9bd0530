/*
 * Groups four text/count/visibility items, an optional redirect URL with a force flag, and a
 * go-live button flag. The data is parsed from JSON and passed between components as a Parcelable.
 * The JSON constructor builds each item through
 * WhiteListedUserInfoItem.getWhiteListedUserInfoItem, so a missing item key yields an empty item
 * rather than null. Redirect settings come from a nested object, and a parse error there is logged
 * through VideoChatConfigurationManager instead of thrown. Each item is nested in the Parcel with
 * writeParcelable and must be read back in the same order. Every field also has a setter.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelmelin.videochat.VideoChatConfigurationManager;

public class WhiteListedUserInfo implements Parcelable {

    private WhiteListedUserInfoItem matches;
    private WhiteListedUserInfoItem success;
    private WhiteListedUserInfoItem score;
    private WhiteListedUserInfoItem topInfo;
    private String redirectUrl;
    private boolean shouldForceRedirect;
    private boolean isGoLiveButtonEnabled;

    private static final String KEY_MATCHES = "matches";
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_SCORE = "score";
    private static final String KEY_TOP_INFO = "topInfo";
    private static final String KEY_REDIRECT_URL = "redirectUrl";
    private static final String KEY_SHOULD_FORCE_REDIRECT = "shouldForceRedirect";
    private static final String KEY_IS_GO_LIVE_BUTTON_ENABLED = "isGoLiveButtonEnabled";
    private static final String KEY_URL = "url";

    /**
     * info must be non-null; unlike the item factory, this constructor has no null check.
     */
    public WhiteListedUserInfo(JSONObject info) {
        this.matches = WhiteListedUserInfoItem.getWhiteListedUserInfoItem(info.optJSONObject(KEY_MATCHES));
        this.success = WhiteListedUserInfoItem.getWhiteListedUserInfoItem(info.optJSONObject(KEY_SUCCESS));
        this.score = WhiteListedUserInfoItem.getWhiteListedUserInfoItem(info.optJSONObject(KEY_SCORE));
        this.topInfo = WhiteListedUserInfoItem.getWhiteListedUserInfoItem(info.optJSONObject(KEY_TOP_INFO));
        // Redirect settings are read only when redirectUrl is present and not JSON null; otherwise
        // redirectUrl stays null and shouldForceRedirect stays false. The force flag is read
        // inside the nested object, not at the top level. For example,
        // {"redirectUrl":{"url":"u","shouldForceRedirect":true}} gives "u" and true. By contrast,
        // {"redirectUrl":"u"} makes getJSONObject throw, and both fields keep their defaults.
        if (info.has(KEY_REDIRECT_URL) && !info.isNull(KEY_REDIRECT_URL)) {
            try {
                JSONObject redirectUrl = info.getJSONObject(KEY_REDIRECT_URL);
                this.redirectUrl = redirectUrl.optString(KEY_URL, "");
                this.shouldForceRedirect = redirectUrl.optBoolean(KEY_SHOULD_FORCE_REDIRECT, false);
            } catch (JSONException e) {
                // The exception is logged and swallowed, so construction continues and the go-live
                // flag below is still read.
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
        }
        // A missing or non-boolean value gives false.
        this.isGoLiveButtonEnabled = info.optBoolean(KEY_IS_GO_LIVE_BUTTON_ENABLED, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores each item's class name before its fields, so the reader needs a
        // class loader that can resolve WhiteListedUserInfoItem. A null item is written as a null
        // marker and reads back as null.
        dest.writeParcelable(matches, flags);
        dest.writeParcelable(success, flags);
        dest.writeParcelable(score, flags);
        dest.writeParcelable(topInfo, flags);
        dest.writeString(this.redirectUrl);
        // Booleans are sent as bytes, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.shouldForceRedirect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isGoLiveButtonEnabled ? (byte) 1 : (byte) 0);
    }

    public WhiteListedUserInfo(Parcel in) {
        // This class loader lets readParcelable resolve WhiteListedUserInfoItem from the stored
        // class name. The reads must follow the exact order of writeToParcel: four items, then the
        // URL, then the two flags.
        ClassLoader loader = WhiteListedUserInfoItem.class.getClassLoader();
        this.matches = in.readParcelable(loader);
        this.success = in.readParcelable(loader);
        this.score = in.readParcelable(loader);
        this.topInfo = in.readParcelable(loader);
        this.redirectUrl = in.readString();
        this.shouldForceRedirect = in.readByte() != 0;
        this.isGoLiveButtonEnabled = in.readByte() != 0;
    }

    public static final Creator<WhiteListedUserInfo> CREATOR = new Creator<WhiteListedUserInfo>() {
        public WhiteListedUserInfo createFromParcel(Parcel source) {
            return new WhiteListedUserInfo(source);
        }

        public WhiteListedUserInfo[] newArray(int size) {
            return new WhiteListedUserInfo[size];
        }
    };

    public WhiteListedUserInfoItem getMatches() {
        return matches;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public WhiteListedUserInfoItem getScore() {
        return score;
    }

    public WhiteListedUserInfoItem getSuccess() {
        return success;
    }

    public WhiteListedUserInfoItem getTopInfo() {
        return topInfo;
    }

    public boolean isGoLiveButtonEnabled() {
        return isGoLiveButtonEnabled;
    }

    public boolean isShouldForceRedirect() {
        return shouldForceRedirect;
    }

    public void setGoLiveButtonEnabled(boolean goLiveButtonEnabled) {
        isGoLiveButtonEnabled = goLiveButtonEnabled;
    }

    public void setMatches(WhiteListedUserInfoItem matches) {
        this.matches = matches;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setScore(WhiteListedUserInfoItem score) {
        this.score = score;
    }

    public void setShouldForceRedirect(boolean shouldForceRedirect) {
        this.shouldForceRedirect = shouldForceRedirect;
    }

    public void setSuccess(WhiteListedUserInfoItem success) {
        this.success = success;
    }

    public void setTopInfo(WhiteListedUserInfoItem topInfo) {
        this.topInfo = topInfo;
    }
}
