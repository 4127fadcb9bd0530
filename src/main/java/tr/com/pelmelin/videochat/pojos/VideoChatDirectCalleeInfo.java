/*
 * Turns a server JSON object describing a direct call to the callee into a Parcelable record, and
 * carries that record between Android components through a Parcel. getCallInfo reads the top-level
 * keys with defaults. It then optionally parses the lost-chance dialog object and the nested
 * dialogData, whose "me" entry yields both a VideoChatCallInfo and a VideoChatCallConfiguration.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * connects that constructor to Android's unparceling. Some fields are final while others have
 * setters, so several values can change after parsing.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatDirectCalleeInfo implements Parcelable {
    /**
     * JSON keys read by getCallInfo; each constant is only a key name, and the value it picks up
     * depends on which object it is read from.
     */
    private static final String KEY_WAIT = "wait";

    /**
     * The key is pointDescriptionText even though the value lands in acceptAndEarnText, so
     * renaming either side alone breaks the mapping.
     */
    private static final String KEY_ACCEPT_AND_EARN = "pointDescriptionText";
    /**
     * Same literal as KEY_DIALOG_MATCH, but this one is read as an int from the top-level object,
     * while the other is read as a string from inside dialogData.
     */
    private static final String KEY_MATCH = "match";
    private static final String KEY_MATCH_SIGNALING_USERNAME = "matchSignalingUsername";
    private static final String KEY_SIGNALING_TOKEN = "signalingToken";
    private static final String KEY_SIGNALING_USERNAME = "signalingUsername";
    private static final String KEY_USER_COINS = "userCoins";
    private static final String KEY_SHOW_TYPE = "showType";
    private static final String KEY_USER_POINTS = "userPoints";
    private static final String KEY_DIALOG_DATA = "dialogData";
    private static final String KEY_DIALOG_MATCH = "match";
    private static final String KEY_DIALOG_ME = "me";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_LOST_YOUR_CHANCE_DIALOG_DATA = "lostYourChanceDialog";
    private static final String KEY_TOP_DESCRIPTION_TYPE = "topDescriptionType";
    private static final String KEY_TOP_DESCRIPTION_TEXT = "topDescriptionText";
    private static final String KEY_SHOW_ONLINE_USERS_BUTTON = "goToOnlineUsersShownOnHangUpDialog";
    private static final String KEY_SHOW_RETURN_RANDOM_CHAT_BUTTON = "goToRandomChatShownOnHangUpDialog";
    private static final String KEY_HANG_UP_DIALOG_ON_CLOSE = "hangUpDialogShownOnUserClose";
    private static final String KEY_SHOW_DIALOG_ON_ACCEPT_CALL = "showDialogOnClickAccept";
    private static final String KEY_CALL_INVITATION_DELAY_MS = "callInvitationDelayMS";
    private static final String KEY_STORY_URL = "storyUrl";
    private static final String KEY_IS_FAKE_CALL = "isFakeCall";
    private static final String KEY_RTM_CHANNEL_CODE = "rtmChannelCode";
    private static final String KEY_IN_STREAM_CALL_DESCRIPTION_TEXT = "inStreamCallDescriptionText";

    /**
     * 0 when the key is absent or not numeric, because getCallInfo uses optInt without a fallback.
     */
    private final int match;
    /**
     * The raw text of dialogData's "match" entry, kept unparsed; null when dialogData or that
     * entry is missing or JSON null.
     */
    private final String callInfoMatch;
    private final String matchSignalingUsername;
    private final String acceptAndEarnText;
    private final boolean isFakeCall;
    private final String storyUrl;
    private final String rtmChannelCode;
    /**
     * The fields from here on, apart from those marked final, can be replaced through setters
     * after parsing, so a parcel written later carries the updated values.
     */
    private String signalingToken;
    private String signalingUsername;
    private String showType;
    private String userPoints;
    private String userCoins;
    private String topDescriptionType;
    private String topDescriptionText;
    private int wait;
    private int callInvitationDelayMS;
    /**
     * Null unless dialogData holds a non-null "me" entry.
     */
    private final VideoChatCallInfo callInfoMe;
    /**
     * Only ever taken from the "config" object inside "me", so it is null whenever callInfoMe is
     * null.
     */
    private final VideoChatCallConfiguration callConfiguration;
    private LostYourChanceDialogData lostYourChanceDialogData;
    private boolean onlineUsersButtonShown;
    private boolean returnRandomChatButtonShown;
    private boolean hangUpDialogShown;
    private String showDialogOnAcceptCall;
    private final String inStreamCallDescriptionText;

    /**
     * Used only by getCallInfo. Its parameter order is the order writeToParcel and the Parcel
     * constructor use, not the order the fields are declared in.
     */
    private VideoChatDirectCalleeInfo(
            int match,
            String userCoins,
            String matchSignalingUsername,
            String signalingUsername,
            String signalingToken,
            int wait,
            VideoChatCallInfo callInfoMe,
            String callInfoMatch,
            VideoChatCallConfiguration callConfiguration,
            String showType,
            String userPoints,
            String acceptAndEarnText,
            LostYourChanceDialogData lostYourChanceDialogData,
            String topDescriptionText,
            String topDescriptionType,
            boolean onlineUsersButtonShown,
            boolean returnRandomChatButtonShown,
            boolean hangUpDialogShown,
            String showDialogOnAcceptCall,
            int callInvitationDelayMS,
            String storyUrl,
            boolean isFakeCall,
            String rtmChannelCode,
            String inStreamCallDescriptionText) {

        this.match = match;
        this.userCoins = userCoins;
        this.matchSignalingUsername = matchSignalingUsername;
        this.signalingUsername = signalingUsername;
        this.signalingToken = signalingToken;
        this.wait = wait;
        this.callInfoMe = callInfoMe;
        this.callInfoMatch = callInfoMatch;
        this.callConfiguration = callConfiguration;
        this.showType = showType;
        this.userPoints = userPoints;
        this.acceptAndEarnText = acceptAndEarnText;
        this.lostYourChanceDialogData = lostYourChanceDialogData;
        this.topDescriptionText = topDescriptionText;
        this.topDescriptionType = topDescriptionType;
        this.onlineUsersButtonShown = onlineUsersButtonShown;
        this.returnRandomChatButtonShown = returnRandomChatButtonShown;
        this.hangUpDialogShown = hangUpDialogShown;
        this.showDialogOnAcceptCall = showDialogOnAcceptCall;
        this.callInvitationDelayMS = callInvitationDelayMS;
        this.storyUrl = storyUrl;
        this.isFakeCall = isFakeCall;
        this.rtmChannelCode = rtmChannelCode;
        this.inStreamCallDescriptionText = inStreamCallDescriptionText;
    }

    /**
     * Reads every value with an opt* call, so missing keys yield defaults rather than errors. It
     * can throw JSONException, for example when the "me" string is not valid JSON. A null
     * callObject fails with NullPointerException on the first optInt.
     */
    public static VideoChatDirectCalleeInfo getCallInfo(JSONObject callObject) throws JSONException {
        VideoChatCallInfo callInfoMe = null;
        String callInfoMatch = null;
        VideoChatCallConfiguration configuration = null;

        // optInt also coerces numeric strings, so "3" becomes 3, while "abc" or a missing key
        // gives 0.
        int match = callObject.optInt(KEY_MATCH);
        // Coins and points stay strings and default to "0". showType defaults to "coins". The
        // signaling fields use optString without a fallback and so become "" when absent.
        String userCoins = callObject.optString(KEY_USER_COINS, "0");
        String matchSignalingUsername = callObject.optString(KEY_MATCH_SIGNALING_USERNAME);
        String signalingUsername = callObject.optString(KEY_SIGNALING_USERNAME);
        String signalingToken = callObject.optString(KEY_SIGNALING_TOKEN);

        String showType = callObject.optString(KEY_SHOW_TYPE, "coins");
        String userPoints = callObject.optString(KEY_USER_POINTS, "0");
        String acceptAndEarnText = callObject.optString(KEY_ACCEPT_AND_EARN, "");
        String topDescriptionText = callObject.optString(KEY_TOP_DESCRIPTION_TEXT, "");
        String topDescriptionType = callObject.optString(KEY_TOP_DESCRIPTION_TYPE, "");

        // The flags default to false when missing or not boolean-like, so any button or dialog
        // they control stays off unless the server enables it.
        boolean onlineUsersButtonShown = callObject.optBoolean(KEY_SHOW_ONLINE_USERS_BUTTON, false);
        boolean returnRandomChatButtonShown = callObject.optBoolean(KEY_SHOW_RETURN_RANDOM_CHAT_BUTTON, false);
        boolean hangUpDialogShown = callObject.optBoolean(KEY_HANG_UP_DIALOG_ON_CLOSE, false);
        String showDialogOnAcceptCall = callObject.optString(KEY_SHOW_DIALOG_ON_ACCEPT_CALL, "");
        String inStreamCallDescriptionText = callObject.optString(KEY_IN_STREAM_CALL_DESCRIPTION_TEXT, "");

        // Both default to 0, so a missing callInvitationDelayMS means no delay value rather than
        // an error.
        int wait = callObject.optInt(KEY_WAIT);
        int callInvitationDelayMS = callObject.optInt(KEY_CALL_INVITATION_DELAY_MS);
        String storyUrl = callObject.optString(KEY_STORY_URL, "");
        boolean isFakeCall = callObject.optBoolean(KEY_IS_FAKE_CALL,false);
        String rtmChannelCode = callObject.optString(KEY_RTM_CHANNEL_CODE,"");

        LostYourChanceDialogData lostYourChanceDialogData = null;
        // isNull is true for a missing key as well as for JSON null. optJSONObject then returns
        // null for a value that is not an object, such as a string, leaving the dialog data null
        // in both cases.
        if (!callObject.isNull(KEY_LOST_YOUR_CHANCE_DIALOG_DATA)) {
            JSONObject lostYourChanceObject = callObject.optJSONObject(KEY_LOST_YOUR_CHANCE_DIALOG_DATA);
            if (lostYourChanceObject != null) {
                lostYourChanceDialogData = new LostYourChanceDialogData(lostYourChanceObject);
            }
        }

        // If dialogData is present but is not an object, optJSONObject returns null and the two
        // null checks below leave callInfoMe and callInfoMatch null.
        if (!callObject.isNull(KEY_DIALOG_DATA)) {
            JSONObject dialogData = callObject.optJSONObject(KEY_DIALOG_DATA);

            if (dialogData == null || dialogData.isNull(KEY_DIALOG_ME)) {
                callInfoMe = null;
            } else {
                // "me" is delivered as a JSON string, so it is parsed again here
                JSONObject meObject = new JSONObject(dialogData.optString(KEY_DIALOG_ME));
                // The same parsed meObject feeds both VideoChatCallInfo and the configuration
                // below, so the string is parsed only once.
                callInfoMe = VideoChatCallInfo.getCallInfo(meObject);

                // Without a non-null "config" inside "me", configuration keeps its null initial
                // value.
                if (!meObject.isNull(KEY_CONFIG)) {
                    configuration = VideoChatCallConfiguration.getConfiguration(meObject.optJSONObject(KEY_CONFIG));
                }
            }

            if (dialogData == null || dialogData.isNull(KEY_DIALOG_MATCH)) {
                callInfoMatch = null;
            } else {
                // optString returns the text form of whatever value sits under "match", so a
                // nested object arrives as its JSON text here.
                callInfoMatch = dialogData.optString(KEY_DIALOG_MATCH, "");
            }
        }

        // The arguments must follow the constructor's parameter order exactly, since many
        // neighbours share a type (String, int, boolean) and a swap would still compile.
        return new VideoChatDirectCalleeInfo(
                match,
                userCoins,
                matchSignalingUsername,
                signalingUsername,
                signalingToken,
                wait,
                callInfoMe,
                callInfoMatch,
                configuration,
                showType,
                userPoints,
                acceptAndEarnText,
                lostYourChanceDialogData,
                topDescriptionText,
                topDescriptionType,
                onlineUsersButtonShown,
                returnRandomChatButtonShown,
                hangUpDialogShown,
                showDialogOnAcceptCall,
                callInvitationDelayMS,
                storyUrl,
                isFakeCall,
                rtmChannelCode,
                inStreamCallDescriptionText);
    }

    /**
     * Writes the fields in the constructor's parameter order; the Parcel constructor must read
     * them back in exactly this sequence, or every later value shifts into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.match);
        dest.writeString(this.userCoins);
        dest.writeString(this.matchSignalingUsername);
        dest.writeString(this.signalingUsername);
        dest.writeString(this.signalingToken);
        dest.writeInt(this.wait);
        // writeParcelable also accepts null, so a missing callInfoMe, callConfiguration or
        // lostYourChanceDialogData round-trips as null.
        dest.writeParcelable(this.callInfoMe, flags);
        dest.writeString(this.callInfoMatch);
        dest.writeParcelable(this.callConfiguration, flags);
        dest.writeString(this.showType);
        dest.writeString(this.userPoints);
        dest.writeString(this.acceptAndEarnText);
        dest.writeParcelable(this.lostYourChanceDialogData, flags);
        dest.writeString(this.topDescriptionText);
        dest.writeString(this.topDescriptionType);
        // Each boolean is packed as one byte, 1 for true and 0 for false, matching the != 0 checks
        // on the read side.
        dest.writeByte((byte) (this.onlineUsersButtonShown ? 1 : 0));
        dest.writeByte((byte) (this.returnRandomChatButtonShown ? 1 : 0));
        dest.writeByte((byte) (this.hangUpDialogShown ? 1 : 0));
        dest.writeString(this.showDialogOnAcceptCall);
        dest.writeInt(this.callInvitationDelayMS);
        dest.writeString(this.storyUrl);
        dest.writeByte((byte) (this.isFakeCall ? 1 : 0));
        dest.writeString(this.rtmChannelCode);
        dest.writeString(this.inStreamCallDescriptionText);
    }

    /**
     * Mirrors writeToParcel step by step; a new field has to be added at the same position in both
     * methods. Each nested Parcelable is read with its own class's loader so that its CREATOR can
     * be found.
     */
    public VideoChatDirectCalleeInfo(Parcel in) {
        this.match = in.readInt();
        this.userCoins = in.readString();
        this.matchSignalingUsername = in.readString();
        this.signalingUsername = in.readString();
        this.signalingToken = in.readString();
        this.wait = in.readInt();
        this.callInfoMe = in.readParcelable(VideoChatCallInfo.class.getClassLoader());
        this.callInfoMatch = in.readString();
        this.callConfiguration = in.readParcelable(VideoChatCallConfiguration.class.getClassLoader());
        this.showType = in.readString();
        this.userPoints = in.readString();
        this.acceptAndEarnText = in.readString();
        this.lostYourChanceDialogData = in.readParcelable(LostYourChanceDialogData.class.getClassLoader());
        this.topDescriptionText = in.readString();
        this.topDescriptionType = in.readString();
        this.onlineUsersButtonShown = in.readByte() != 0;
        this.returnRandomChatButtonShown = in.readByte() != 0;
        this.hangUpDialogShown = in.readByte() != 0;
        this.showDialogOnAcceptCall = in.readString();
        this.callInvitationDelayMS = in.readInt();
        this.storyUrl = in.readString();
        this.isFakeCall = in.readByte() != 0;
        this.rtmChannelCode = in.readString();
        this.inStreamCallDescriptionText = in.readString();
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAcceptAndEarnText() {
        return acceptAndEarnText;
    }

    /**
     * May be null; see callConfiguration.
     */
    public VideoChatCallConfiguration getCallConfiguration() {
        return callConfiguration;
    }

    /**
     * Returns the unparsed string, or null when dialogData lacked "match".
     */
    public String getCallInfoMatch() {
        return callInfoMatch;
    }

    /**
     * May be null when the JSON had no dialogData or no "me" entry.
     */
    public VideoChatCallInfo getCallInfoMe() {
        return callInfoMe;
    }

    /**
     * 0 when the server omitted the value.
     */
    public int getCallInvitationDelayMS() {
        return callInvitationDelayMS;
    }

    public String getInStreamCallDescriptionText() {
        return inStreamCallDescriptionText;
    }

    public boolean getIsFakeCall() {
        return isFakeCall;
    }

    /**
     * Null unless the JSON held an object under lostYourChanceDialog, or a setter supplied one.
     */
    public LostYourChanceDialogData getLostYourChanceDialogData() {
        return lostYourChanceDialogData;
    }

    /**
     * Top-level match value, distinct from the string returned by getCallInfoMatch.
     */
    public int getMatch() {
        return match;
    }

    /**
     * "" rather than null when the key was absent, because optString was called without a
     * fallback.
     */
    public String getMatchSignalingUsername() {
        return matchSignalingUsername;
    }

    public String getRtmChannelCode() {
        return rtmChannelCode;
    }

    public String getShowDialogOnAcceptCall() {
        return showDialogOnAcceptCall;
    }

    public String getShowType() {
        return showType;
    }

    public String getSignalingToken() {
        return signalingToken;
    }

    public String getSignalingUsername() {
        return signalingUsername;
    }

    public String getStoryUrl() {
        return storyUrl;
    }

    public String getTopDescriptionText() {
        return topDescriptionText;
    }

    public String getTopDescriptionType() {
        return topDescriptionType;
    }

    public String getUserCoins() {
        return userCoins;
    }

    public String getUserPoints() {
        return userPoints;
    }

    public int getWait() {
        return wait;
    }

    public boolean isHangUpDialogShown() {
        return hangUpDialogShown;
    }

    public boolean isOnlineUsersButtonShown() {
        return onlineUsersButtonShown;
    }

    public boolean isReturnRandomChatButtonShown() {
        return returnRandomChatButtonShown;
    }

    /**
     * The setters below assign values without any checks, so callers can store null or negative
     * numbers that the parser itself would never produce.
     */
    public void setCallInvitationDelayMS(int callInvitationDelayMS) {
        this.callInvitationDelayMS = callInvitationDelayMS;
    }

    public void setHangUpDialogShown(boolean hangUpDialogShown) {
        this.hangUpDialogShown = hangUpDialogShown;
    }

    /**
     * Accepts null, which writeToParcel handles through writeParcelable.
     */
    public void setLostYourChanceDialogData(LostYourChanceDialogData lostYourChanceDialogData) {
        this.lostYourChanceDialogData = lostYourChanceDialogData;
    }

    public void setOnlineUsersButtonShown(boolean onlineUsersButtonShown) {
        this.onlineUsersButtonShown = onlineUsersButtonShown;
    }

    public void setReturnRandomChatButtonShown(boolean returnRandomChatButtonShown) {
        this.returnRandomChatButtonShown = returnRandomChatButtonShown;
    }

    public void setShowDialogOnAcceptCall(String showDialogOnAcceptCall) {
        this.showDialogOnAcceptCall = showDialogOnAcceptCall;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public void setSignalingToken(String signalingToken) {
        this.signalingToken = signalingToken;
    }

    public void setSignalingUsername(String signalingUsername) {
        this.signalingUsername = signalingUsername;
    }

    public void setTopDescriptionText(String topDescriptionText) {
        this.topDescriptionText = topDescriptionText;
    }

    public void setTopDescriptionType(String topDescriptionType) {
        this.topDescriptionType = topDescriptionType;
    }

    public void setUserCoins(String userCoins) {
        this.userCoins = userCoins;
    }

    public void setUserPoints(String userPoints) {
        this.userPoints = userPoints;
    }

    public void setWait(int wait) {
        this.wait = wait;
    }

    /**
     * Android calls createFromParcel when unparceling, which delegates to the public Parcel
     * constructor, so both depend on the write order in writeToParcel.
     */
    public static final Creator<VideoChatDirectCalleeInfo> CREATOR = new Creator<VideoChatDirectCalleeInfo>() {
        @Override
        public VideoChatDirectCalleeInfo createFromParcel(Parcel source) {
            return new VideoChatDirectCalleeInfo(source);
        }

        @Override
        public VideoChatDirectCalleeInfo[] newArray(int size) {
            return new VideoChatDirectCalleeInfo[size];
        }
    };
}
