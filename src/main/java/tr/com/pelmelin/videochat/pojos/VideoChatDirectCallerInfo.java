/*
 * Holds the details of one direct video call: the other party's profile, the signaling
 * credentials, and several display and timing values. getCallInfo builds an instance from a JSON
 * object. It reads call-level keys from the top of that object and profile keys from a nested
 * calleeData object. The result can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor share one fixed field order, so the two must always be
 * edited together.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoChatDirectCallerInfo implements Parcelable {

    /**
     * Keys read by getCallInfo. The profile keys (age, display name, real display name, gender,
     * location, verified, subscribed, photo, story URL and user id) are looked up inside
     * calleeData. The remaining keys are looked up at the top level of the caller JSON.
     */
    private static final String KEY_AGE_INFO = "ageInfo";
    private static final String KEY_CALLEE_DATA = "calleeData";
    private static final String KEY_DISPLAY_NAME = "displayName";
    /**
     * The JSON key name differs from the field it fills, which is hangUpDialogShown.
     */
    private static final String KEY_HANG_UP_DIALOG_ON_CLOSE = "hangUpDialogShownOnUserClose";
    private static final String KEY_GENDER_INFO = "genderInfo";
    private static final String KEY_LOCATION_INFO = "locationInfo";
    private static final String KEY_MATCH_SUBSCRIBED = "isSubscribed";
    private static final String KEY_MATCH_VERIFIED = "isVerified";
    private static final String KEY_PHOTO = "photo";
    private static final String KEY_REAL_DISPLAY_NAME = "realDisplayName";
    private static final String KEY_SHOW_TYPE = "showType";
    private static final String KEY_SIGNALING_TOKEN = "signalingToken";
    private static final String KEY_SIGNALING_USERNAME = "signalingUsername";
    private static final String KEY_STORY_URL = "storyUrl";
    private static final String KEY_TOP_DESCRIPTION_TEXT = "topDescriptionText";
    private static final String KEY_TOP_DESCRIPTION_TYPE = "topDescriptionType";
    private static final String KEY_USER_COINS = "userCoins";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_POINTS = "userPoints";
    private static final String KEY_RTM_CHANNEL_CODE = "rtmChannelCode";
    private static final String KEY_CALL_INVITATION_DELAY_MS = "callInvitationDelayMS";
    private static final String KEY_WAIT = "wait";

    /**
     * Android uses this to rebuild instances from a Parcel. createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Creator<VideoChatDirectCallerInfo> CREATOR = new Creator<VideoChatDirectCallerInfo>() {
        @Override
        public VideoChatDirectCallerInfo createFromParcel(final Parcel source) {
            return new VideoChatDirectCallerInfo(source);
        }

        @Override
        public VideoChatDirectCallerInfo[] newArray(final int size) {
            return new VideoChatDirectCallerInfo[size];
        }
    };
    /**
     * These five fields are final and have no setters, so they keep whatever value getCallInfo or
     * the Parcel constructor gave them.
     */
    private final String realDisplayName;
    private final String genderInfo;
    private final String rtmChannelCode;
    private final String storyUrl;
    private final int ageInfo;
    /**
     * Filled from callInvitationDelayMS with optInt, which yields 0 when the key is absent or not
     * numeric.
     */
    private int callInvitationDelayMS;
    private String signalingUsername;
    private String signalingToken;
    private String displayName;
    private String userId;
    private String photo;
    private String showType;
    private String userCoins;
    private String userPoints;
    private String locationInfo;
    private String topDescriptionType;
    private String topDescriptionText;
    private int wait;
    private boolean matchVerified;
    private boolean matchSubscribed;
    private boolean hangUpDialogShown;

    /**
     * Private, so outside code creates instances through getCallInfo or the Parcel constructor;
     * this constructor only copies each argument into its field. The parameters follow the same
     * order as the parcel layout. With 21 positional arguments, many of them Strings, the compiler
     * will not catch two swapped String arguments.
     */
    private VideoChatDirectCallerInfo(String userId, String displayName, String realDisplayName,
                                      String photo, String locationInfo, String genderInfo, int ageInfo,
                                      String userCoins, String signalingUsername, String signalingToken,
                                      int wait, boolean matchVerified, boolean matchSubscribed,
                                      String showType, String userPoints, String topDescriptionText,
                                      String topDescriptionType, boolean hangUpDialogShown,
                                      int callInvitationDelayMS, String storyUrl, String rtmChannelCode) {
        this.userId = userId;
        this.displayName = displayName;
        this.realDisplayName = realDisplayName;
        this.photo = photo;
        this.locationInfo = locationInfo;
        this.genderInfo = genderInfo;
        this.ageInfo = ageInfo;
        this.userCoins = userCoins;
        this.signalingUsername = signalingUsername;
        this.signalingToken = signalingToken;
        this.wait = wait;
        this.matchVerified = matchVerified;
        this.matchSubscribed = matchSubscribed;
        this.showType = showType;
        this.userPoints = userPoints;
        this.topDescriptionText = topDescriptionText;
        this.topDescriptionType = topDescriptionType;
        this.hangUpDialogShown = hangUpDialogShown;
        this.callInvitationDelayMS = callInvitationDelayMS;
        this.storyUrl = storyUrl;
        this.rtmChannelCode = rtmChannelCode;
    }

    /**
     * Collects the call-level values from callerInfoJson and the profile values from its
     * calleeData object, then hands all of them to the private constructor. Missing keys never
     * throw. Coins and points fall back to "0", the description texts to an empty string, and wait
     * and the invitation delay to 0. The hang-up flag falls back to false, and signaling values,
     * showType and the channel code fall back to an empty string. callerInfoJson itself must not
     * be null.
     */
    public static VideoChatDirectCallerInfo getCallInfo(JSONObject callerInfoJson) {
        // Example: {"userCoins": 150} yields "150", because optString returns numbers in their
        // string form; a JSON object without the key yields "0".
        final String userCoins = callerInfoJson.optString(KEY_USER_COINS, "0");
        final String signalingUsername = callerInfoJson.optString(KEY_SIGNALING_USERNAME);
        final String signalingToken = callerInfoJson.optString(KEY_SIGNALING_TOKEN);
        final String showType = callerInfoJson.optString(KEY_SHOW_TYPE);
        final String userPoints = callerInfoJson.optString(KEY_USER_POINTS, "0");
        // wait is 0 when the key is missing or cannot be read as a number.
        final int wait = callerInfoJson.optInt(KEY_WAIT);
        final String topDescriptionText = callerInfoJson.optString(KEY_TOP_DESCRIPTION_TEXT, "");
        final String topDescriptionType = callerInfoJson.optString(KEY_TOP_DESCRIPTION_TYPE, "");
        final boolean hangUpDialogShowOnClose = callerInfoJson.optBoolean(KEY_HANG_UP_DIALOG_ON_CLOSE, false);
        int callInvitationDelayMS = callerInfoJson.optInt(KEY_CALL_INVITATION_DELAY_MS);
        final String rtmChannelCode = callerInfoJson.optString(KEY_RTM_CHANNEL_CODE);

        final String userId;
        final String displayName;
        final String realDisplayName;
        final String photo;
        final String locationInfo;
        final String genderInfo;
        final String storyUrl;
        final int ageInfo;
        final boolean matchVerified;
        final boolean matchSubscribed;
        // isNull is true both when calleeData is missing and when it is JSON null. In either case
        // the else branch sets every profile value to an empty string, 0 or false.
        if (!callerInfoJson.isNull(KEY_CALLEE_DATA)) {
            JSONObject calleeData = callerInfoJson.optJSONObject(KEY_CALLEE_DATA);
            // Inside calleeData, each profile value falls back to "", 0 or false when its key is
            // missing.
            userId = calleeData.optString(KEY_USER_ID);
            displayName = calleeData.optString(KEY_DISPLAY_NAME);
            realDisplayName = calleeData.optString(KEY_REAL_DISPLAY_NAME);
            photo = calleeData.optString(KEY_PHOTO);
            locationInfo = calleeData.optString(KEY_LOCATION_INFO);
            genderInfo = calleeData.optString(KEY_GENDER_INFO);
            ageInfo = calleeData.optInt(KEY_AGE_INFO);
            matchVerified = calleeData.optBoolean(KEY_MATCH_VERIFIED);
            matchSubscribed = calleeData.optBoolean(KEY_MATCH_SUBSCRIBED);
            storyUrl = calleeData.optString(KEY_STORY_URL);
        } else {
            userId = "";
            displayName = "";
            realDisplayName = "";
            photo = "";
            locationInfo = "";
            genderInfo = "";
            storyUrl = "";
            ageInfo = 0;
            matchVerified = false;
            matchSubscribed = false;
        }

        // The argument order must match the private constructor's parameter list exactly, because
        // adjacent String arguments can be swapped without any compile error.
        return new VideoChatDirectCallerInfo(userId, displayName, realDisplayName, photo, locationInfo,
                genderInfo, ageInfo, userCoins, signalingUsername, signalingToken, wait, matchVerified,
                matchSubscribed, showType, userPoints, topDescriptionText, topDescriptionType,
                hangUpDialogShowOnClose, callInvitationDelayMS, storyUrl, rtmChannelCode);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order, and the Parcel constructor reads them back in exactly
     * the same order. Adding, removing or moving a write without the matching read shifts every
     * later value. The flags argument is not used.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.displayName);
        dest.writeString(this.realDisplayName);
        dest.writeString(this.photo);
        dest.writeString(this.locationInfo);
        dest.writeString(this.genderInfo);
        dest.writeInt(this.ageInfo);
        dest.writeString(this.userCoins);
        dest.writeString(this.signalingUsername);
        dest.writeString(this.signalingToken);
        dest.writeInt(this.wait);
        // Each boolean is written as a single byte, 1 for true and 0 for false, so that it can be
        // read back with readByte.
        dest.writeByte((byte) (this.matchVerified ? 1 : 0));
        dest.writeByte((byte) (this.matchSubscribed ? 1 : 0));
        dest.writeString(this.showType);
        dest.writeString(this.userPoints);
        dest.writeString(this.topDescriptionText);
        dest.writeString(this.topDescriptionType);
        dest.writeByte((byte) (this.hangUpDialogShown ? 1 : 0));
        dest.writeInt(this.callInvitationDelayMS);
        dest.writeString(this.storyUrl);
        dest.writeString(this.rtmChannelCode);
    }

    /**
     * Rebuilds an instance by reading values in the order writeToParcel wrote them; it is public
     * so that CREATOR can call it. A String written as null is read back as null.
     */
    public VideoChatDirectCallerInfo(final Parcel source) {
        this.userId = source.readString();
        this.displayName = source.readString();
        this.realDisplayName = source.readString();
        this.photo = source.readString();
        this.locationInfo = source.readString();
        this.genderInfo = source.readString();
        this.ageInfo = source.readInt();
        this.userCoins = source.readString();
        this.signalingUsername = source.readString();
        this.signalingToken = source.readString();
        this.wait = source.readInt();
        // Any nonzero byte reads back as true, which matches the 1/0 encoding used in
        // writeToParcel.
        this.matchVerified = (source.readByte() != 0);
        this.matchSubscribed = (source.readByte() != 0);
        this.showType = source.readString();
        this.userPoints = source.readString();
        this.topDescriptionText = source.readString();
        this.topDescriptionType = source.readString();
        this.hangUpDialogShown = (source.readByte() != 0);
        this.callInvitationDelayMS = source.readInt();
        this.storyUrl = source.readString();
        this.rtmChannelCode = source.readString();
    }

    /**
     * The getters below return the stored fields directly, with no copying and no defaulting.
     */
    public int getAgeInfo() {
        return this.ageInfo;
    }

    public int getCallInvitationDelayMS() {
        return this.callInvitationDelayMS;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getGenderInfo() {
        return this.genderInfo;
    }

    public String getLocationInfo() {
        return this.locationInfo;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getRealDisplayName() {
        return this.realDisplayName;
    }

    public String getRtmChannelCode() {
        return this.rtmChannelCode;
    }

    public String getShowType() {
        return this.showType;
    }

    public String getSignalingToken() {
        return this.signalingToken;
    }

    public String getSignalingUsername() {
        return this.signalingUsername;
    }

    public String getStoryUrl() {
        return this.storyUrl;
    }

    public String getTopDescriptionText() {
        return this.topDescriptionText;
    }

    public String getTopDescriptionType() {
        return this.topDescriptionType;
    }

    public String getUserCoins() {
        return this.userCoins;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUserPoints() {
        return this.userPoints;
    }

    public int getWait() {
        return this.wait;
    }

    public boolean isHangUpDialogShown() {
        return this.hangUpDialogShown;
    }

    public boolean isMatchSubscribed() {
        return this.matchSubscribed;
    }

    public boolean isMatchVerified() {
        return this.matchVerified;
    }

    /**
     * The setters change only this object; a copy already written to a Parcel keeps the values it
     * had when it was written.
     */
    public void setCallInvitationDelayMS(final int callInvitationDelayMS) {
        this.callInvitationDelayMS = callInvitationDelayMS;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public void setHangUpDialogShown(final boolean hangUpDialogShown) {
        this.hangUpDialogShown = hangUpDialogShown;
    }

    public void setLocationInfo(final String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setMatchSubscribed(final boolean matchSubscribed) {
        this.matchSubscribed = matchSubscribed;
    }

    public void setMatchVerified(final boolean matchVerified) {
        this.matchVerified = matchVerified;
    }

    public void setPhoto(final String photo) {
        this.photo = photo;
    }

    public void setShowType(final String showType) {
        this.showType = showType;
    }

    public void setSignalingToken(final String signalingToken) {
        this.signalingToken = signalingToken;
    }

    public void setSignalingUsername(final String signalingUsername) {
        this.signalingUsername = signalingUsername;
    }

    public void setTopDescriptionText(final String topDescriptionText) {
        this.topDescriptionText = topDescriptionText;
    }

    public void setTopDescriptionType(final String topDescriptionType) {
        this.topDescriptionType = topDescriptionType;
    }

    public void setUserCoins(final String userCoins) {
        this.userCoins = userCoins;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public void setUserPoints() {
        this.userPoints = userPoints;
    }

    public void setWait(final int wait) {
        this.wait = wait;
    }
}
