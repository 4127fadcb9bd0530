/*
 * Turns one videochat/entry JSON response into a plain holder in a single constructor pass;
 * getEntryInfo is just a static way to call it. Arrays are copied element by element into fields.
 * Nested objects become VideoChatCountryInfo, WhiteListedUserInfo, BehaviorWarningDialogData and
 * InvitePromotionDialogData, while two dialog payloads stay as raw JSONObject. Most fields are
 * final; coins, points, signalingToken, the gender-selection, promotion and invite-dialog flags,
 * and sendLocalLogs have setters, so they can change after parsing. getSelectedRegionServerKey
 * reads the countries list, so changes made to its items through getCountries show up there.
 */
package tr.com.pelmelin.videochat.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The random-call entry configuration the server returns from videochat/entry: the user's coins
 * and points, signaling credentials, gender and region choices, search timings and the dialogs to
 * show on the entry screen. Missing keys give 0, false, "" or null.
 */
public class VideoChatRandomCallEntry {

    /**
     * Keys are case-sensitive JSON names. Most are camelCase, but have_call_waiting is snake_case
     * and callInvitationDelayMS ends in upper-case MS, so a response must use these exact
     * spellings for the values to be read.
     */
    private static final String KEY_COINS = "coins";
    private static final String KEY_POINTS = "points";
    private static final String KEY_SHOW_TYPE = "showType";
    private static final String KEY_SIGNALING_TOKEN = "signalingToken";
    private static final String KEY_SIGNALING_USERNAME = "signalingUsername";
    private static final String KEY_PHOTO_720 = "photo720";
    private static final String KEY_PHOTO_720_BLURRED = "photo720Blurred";
    private static final String KEY_PHOTO_URLS = "photoUrls";
    private static final String KEY_EACH_PHOTO_DISPLAY_MS = "eachPhotoDisplayMs";
    private static final String KEY_COUNTRIES = "countries";
    private static final String KEY_GENDER_SELECTION = "genderSelection";
    private static final String KEY_CAN_SELECT_MALE = "canSelectMale";
    private static final String KEY_CAN_SELECT_FEMALE = "canSelectFemale";
    private static final String KEY_GENDER_CHANGE_REQUIRED_COIN = "genderChangeRequiredCoin";
    private static final String KEY_MALE_CHARGE_MESSAGE = "maleChargeMessage";
    private static final String KEY_FEMALE_CHARGE_MESSAGE = "femaleChargeMessage";
    private static final String KEY_BOTH_CHARGE_MESSAGE = "bothChargeMessage";
    private static final String KEY_SEARCH_WARNING_TEXTS = "searchWarningTexts";
    private static final String KEY_PING_SEARCH_INTERVAL = "pingSearchInterval";
    private static final String KEY_CALL_INVITATION_TIMEOUT = "callInvitationTimeout";
    private static final String KEY_CALL_INVITATION_DELAY_MS = "callInvitationDelayMS";
    private static final String KEY_SHOW_DIALOG_TIMEOUT = "showDialogTimeout";
    private static final String KEY_SEARCH_REQUEST_START_DELAY_MILLIS = "searchRequestStartDelayMillis";
    private static final String KEY_MATCH_AND_SUCCESS_INFO = "matchAndSuccessInfo";
    private static final String KEY_BEHAVIOR_WARNING_DIALOG = "behaviorWarningDialog";
    private static final String KEY_HAVE_CALL_WAITING = "have_call_waiting";
    private static final String KEY_PROMOTION_DIALOG_CALLBACK_URL = "promotionDialogCallbackUrl";
    private static final String KEY_SHOULD_SHOW_GENDER_SELECTION_DIALOG = "shouldShowGenderSelectionDialog";
    private static final String KEY_SHOULD_SHOW_PROMOTION_DIALOG = "shouldShowPromotionDialog";
    private static final String KEY_COIN_PROMOTION_DIALOG = "coinPromotionDialog";
    private static final String KEY_SHOULD_SHOW_COIN_CLAIM_DIALOG = "shouldShowCoinClaimDialog";
    private static final String KEY_COIN_CLAIM_DIALOG = "coinClaimDialog";
    private static final String KEY_INVITE_PROMOTION_DIALOG = "invitePromotionDialog";
    private static final String KEY_INVITE_PROMOTION_DIALOG_DATA = "invitePromotionDialogData";
    private static final String KEY_SHOW_CAMOUFLAGE_DIALOG = "showCamouflageDialog";
    private static final String KEY_ONE_TIME_DIALOG_WARNING_TEXT = "oneTimeDialogWarningText";
    private static final String KEY_ONE_TIME_DIALOG_BUTTON_TEXT = "oneTimeDialogButtonText";
    private static final String KEY_SEND_LOCAL_LOGS = "sendLocalLogs";
    private static final String KEY_IS_WHITELISTED_CANDIDATE_USER = "isWhitelistedCandidateUser";
    private static final String KEY_FAKE_CALL_PURCHASE_BOTTOM_SHEET_ENABLED = "fakeCallPurchaseBottomSheetEnabled";
    private static final String KEY_DETAILED_LOGGING_ENABLED = "detailedLoggingEnabled";

    /**
     * Not final, since setCoins and setPoints replace these after construction. points is kept as
     * text while setPoints takes an int; for example, setPoints(250) stores "250".
     */
    private int coins;
    private String points;
    private final String showType;
    /**
     * Not final, since setSignalingToken replaces the token read from the response.
     */
    private String signalingToken;
    private final String signalingUsername;
    private final String photo720;
    private final String photo720Blurred;
    /**
     * Both lists start empty and only the constructor appends to them, so a missing or non-array
     * key leaves them empty rather than null.
     */
    private final List<String> photoUrls = new ArrayList<>();
    private final long eachPhotoDisplayMs;
    private final List<VideoChatCountryInfo> countries = new ArrayList<>();
    private final int genderSelection;
    private final boolean canSelectMale;
    private final boolean canSelectFemale;
    private final int genderChangeRequiredCoin;
    private final String maleChargeMessage;
    private final String femaleChargeMessage;
    private final String bothChargeMessage;
    /**
     * Sized from the JSON array, so it has length 0 rather than null when the key is missing or
     * not an array.
     */
    private final String[] searchWarningTexts;
    private final int pingSearchInterval;
    private final int callInvitationTimeout;
    private final int callInvitationDelayMS;
    private final int showDialogTimeout;
    private final long searchRequestStartDelayMillis;
    /**
     * These three are null when their key is absent or not a JSON object, so their getters may
     * return null.
     */
    private final WhiteListedUserInfo matchAndSuccessInfo;
    private final BehaviorWarningDialogData behaviorWarningDialogData;
    private final boolean hasWaitingCall;
    private final String promotionDialogCallbackUrl;
    private boolean shouldShowGenderSelectionDialog;
    private boolean shouldShowPromotionDialog;
    /**
     * Kept as the raw JSONObject from the response, or null when absent; no fields are read from
     * it here, and the same holds for coinClaimDialog.
     */
    private final JSONObject coinPromotionDialogData;
    private final boolean shouldShowCoinClaimDialog;
    private final JSONObject coinClaimDialog;
    private boolean invitePromotionDialog;
    private final InvitePromotionDialogData invitePromotionDialogData;
    private final boolean showCamouflageDialog;
    private final String oneTimeDialogWarningText;
    private final String oneTimeDialogButtonText;
    private boolean sendLocalLogs;
    private final boolean whitelistedCandidateUser;
    private final boolean fakeCallPurchaseBottomSheetEnabled;
    private final boolean detailedLoggingEnabled;

    public static VideoChatRandomCallEntry getEntryInfo(JSONObject response) {
        return new VideoChatRandomCallEntry(response);
    }

    /**
     * Reads each key once in declaration order. A null json fails at the first optInt call. A
     * response missing every key yields an object with empty lists and null nested objects.
     */
    public VideoChatRandomCallEntry(JSONObject json) {
        coins = json.optInt(KEY_COINS, 0);
        // points is read as a string even when the server sends a number: optString turns 120 into
        // "120".
        points = json.optString(KEY_POINTS, "0");
        // showType falls back to "coins" rather than "" when the key is missing.
        showType = json.optString(KEY_SHOW_TYPE, "coins");
        signalingToken = json.optString(KEY_SIGNALING_TOKEN, "");
        signalingUsername = json.optString(KEY_SIGNALING_USERNAME, "");
        photo720 = json.optString(KEY_PHOTO_720, "");
        photo720Blurred = json.optString(KEY_PHOTO_720_BLURRED, "");
        // optJSONArray gives null for a missing key or a non-array value, and the null check then
        // leaves photoUrls empty.
        JSONArray photoArray = json.optJSONArray(KEY_PHOTO_URLS);
        if (photoArray != null) {
            for (int i = 0; i < photoArray.length(); i++) {
                // Each element is added as text, so the list keeps the array's length and order.
                photoUrls.add(photoArray.optString(i));
            }
        }
        eachPhotoDisplayMs = json.optLong(KEY_EACH_PHOTO_DISPLAY_MS, 0L);

        // Elements that are not JSON objects are skipped, so countries can be shorter than the
        // array; for example, [{...}, "x", {...}] gives two entries.
        JSONArray countryArray = json.optJSONArray(KEY_COUNTRIES);
        if (countryArray != null) {
            for (int i = 0; i < countryArray.length(); i++) {
                JSONObject country = countryArray.optJSONObject(i);
                if (country != null) {
                    countries.add(new VideoChatCountryInfo(country));
                }
            }
        }

        genderSelection = json.optInt(KEY_GENDER_SELECTION, 0);
        canSelectMale = json.optBoolean(KEY_CAN_SELECT_MALE, false);
        canSelectFemale = json.optBoolean(KEY_CAN_SELECT_FEMALE, false);
        genderChangeRequiredCoin = json.optInt(KEY_GENDER_CHANGE_REQUIRED_COIN, 0);
        maleChargeMessage = json.optString(KEY_MALE_CHARGE_MESSAGE, "");
        femaleChargeMessage = json.optString(KEY_FEMALE_CHARGE_MESSAGE, "");
        bothChargeMessage = json.optString(KEY_BOTH_CHARGE_MESSAGE, "");

        JSONArray warningArray = json.optJSONArray(KEY_SEARCH_WARNING_TEXTS);
        // With a missing array the length is 0 and the loop below never runs, so warningArray is
        // only read when it is non-null.
        searchWarningTexts = new String[warningArray == null ? 0 : warningArray.length()];
        for (int i = 0; i < searchWarningTexts.length; i++) {
            searchWarningTexts[i] = warningArray.optString(i);
        }

        // These four timing values are ints read with optInt. searchRequestStartDelayMillis and
        // eachPhotoDisplayMs are the only ones read as longs.
        pingSearchInterval = json.optInt(KEY_PING_SEARCH_INTERVAL, 0);
        callInvitationTimeout = json.optInt(KEY_CALL_INVITATION_TIMEOUT, 0);
        callInvitationDelayMS = json.optInt(KEY_CALL_INVITATION_DELAY_MS, 0);
        showDialogTimeout = json.optInt(KEY_SHOW_DIALOG_TIMEOUT, 0);
        searchRequestStartDelayMillis = json.optLong(KEY_SEARCH_REQUEST_START_DELAY_MILLIS, 0L);

        // Each nested object is built only when the key holds a JSON object; otherwise the field
        // stays null rather than being built from an empty object.
        JSONObject matchAndSuccess = json.optJSONObject(KEY_MATCH_AND_SUCCESS_INFO);
        matchAndSuccessInfo = matchAndSuccess == null ? null : new WhiteListedUserInfo(matchAndSuccess);
        JSONObject behaviorWarning = json.optJSONObject(KEY_BEHAVIOR_WARNING_DIALOG);
        behaviorWarningDialogData = behaviorWarning == null ? null : new BehaviorWarningDialogData(behaviorWarning);
        // The response key is have_call_waiting; its value is exposed through isHasWaitingCall.
        hasWaitingCall = json.optBoolean(KEY_HAVE_CALL_WAITING, false);

        promotionDialogCallbackUrl = json.optString(KEY_PROMOTION_DIALOG_CALLBACK_URL, "");
        shouldShowGenderSelectionDialog = json.optBoolean(KEY_SHOULD_SHOW_GENDER_SELECTION_DIALOG, false);
        shouldShowPromotionDialog = json.optBoolean(KEY_SHOULD_SHOW_PROMOTION_DIALOG, false);
        coinPromotionDialogData = json.optJSONObject(KEY_COIN_PROMOTION_DIALOG);
        shouldShowCoinClaimDialog = json.optBoolean(KEY_SHOULD_SHOW_COIN_CLAIM_DIALOG, false);
        coinClaimDialog = json.optJSONObject(KEY_COIN_CLAIM_DIALOG);
        // The invite dialog flag and its payload come from separate keys, so either can be present
        // without the other.
        invitePromotionDialog = json.optBoolean(KEY_INVITE_PROMOTION_DIALOG, false);
        JSONObject inviteData = json.optJSONObject(KEY_INVITE_PROMOTION_DIALOG_DATA);
        invitePromotionDialogData = inviteData == null ? null : new InvitePromotionDialogData(inviteData);
        showCamouflageDialog = json.optBoolean(KEY_SHOW_CAMOUFLAGE_DIALOG, false);
        oneTimeDialogWarningText = json.optString(KEY_ONE_TIME_DIALOG_WARNING_TEXT, "");
        oneTimeDialogButtonText = json.optString(KEY_ONE_TIME_DIALOG_BUTTON_TEXT, "");

        // sendLocalLogs stays writable through setSendLocalLogs, while the other three flags here
        // are final.
        sendLocalLogs = json.optBoolean(KEY_SEND_LOCAL_LOGS, false);
        whitelistedCandidateUser = json.optBoolean(KEY_IS_WHITELISTED_CANDIDATE_USER, false);
        fakeCallPurchaseBottomSheetEnabled = json.optBoolean(KEY_FAKE_CALL_PURCHASE_BOTTOM_SHEET_ENABLED, false);
        detailedLoggingEnabled = json.optBoolean(KEY_DETAILED_LOGGING_ENABLED, false);
    }

    /**
     * The server key of the region marked selected, or "" when none is.
     */
    public String getSelectedRegionServerKey() {
        // Returns the first selected region in list order. With [A, B selected with key "tr", C
        // selected with key "de"] the result is "tr", and an empty list gives "".
        for (VideoChatCountryInfo country : countries) {
            if (country.isSelected()) {
                return country.getServerKey();
            }
        }
        return "";
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getPoints() {
        return points;
    }

    /**
     * Stores the int as text, so getPoints keeps returning the String type the response gave;
     * setPoints(0) gives "0", the same as a missing key.
     */
    public void setPoints(int points) {
        this.points = String.valueOf(points);
    }

    public String getShowType() {
        return showType;
    }

    /**
     * Returns the latest value set through setSignalingToken, or else the response's token.
     */
    public String getSignalingToken() {
        return signalingToken;
    }

    public void setSignalingToken(String signalingToken) {
        this.signalingToken = signalingToken;
    }

    public String getSignalingUsername() {
        return signalingUsername;
    }

    public String getPhoto720() {
        return photo720;
    }

    public String getPhoto720Blurred() {
        return photo720Blurred;
    }

    /**
     * Returns the list itself, not a copy, so calling setSelected on its items changes what
     * getSelectedRegionServerKey returns.
     */
    public List<VideoChatCountryInfo> getCountries() {
        return countries;
    }

    public int getGenderSelection() {
        return genderSelection;
    }

    /**
     * Both gender flags fall back to false, so a response without them allows neither choice.
     */
    public boolean canSelectMale() {
        return canSelectMale;
    }

    public boolean canSelectFemale() {
        return canSelectFemale;
    }

    public int getGenderChangeRequiredCoin() {
        return genderChangeRequiredCoin;
    }

    public String getMaleChargeMessage() {
        return maleChargeMessage;
    }

    public String getFemaleChargeMessage() {
        return femaleChargeMessage;
    }

    public String getBothChargeMessage() {
        return bothChargeMessage;
    }

    /**
     * Returns the array itself; with no warnings it is empty, not null.
     */
    public String[] getSearchWarningTexts() {
        return searchWarningTexts;
    }

    public int getPingSearchInterval() {
        return pingSearchInterval;
    }

    public int getCallInvitationTimeout() {
        return callInvitationTimeout;
    }

    public int getCallInvitationDelayMS() {
        return callInvitationDelayMS;
    }

    public int getShowDialogTimeout() {
        return showDialogTimeout;
    }

    /**
     * The photos the search screen cycles through; the list itself, so a caller may reorder it.
     */
    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public long getEachPhotoDisplayMs() {
        return eachPhotoDisplayMs;
    }

    public long getSearchRequestStartDelayMillis() {
        // Read with optLong, so a value beyond the int range still fits.
        return searchRequestStartDelayMillis;
    }

    public WhiteListedUserInfo getMatchAndSuccessInfo() {
        return matchAndSuccessInfo;
    }

    public BehaviorWarningDialogData getBehaviorWarningDialogData() {
        return behaviorWarningDialogData;
    }

    public boolean isHasWaitingCall() {
        return hasWaitingCall;
    }

    public String getPromotionDialogCallbackUrl() {
        return promotionDialogCallbackUrl;
    }

    public boolean isShouldShowGenderSelectionDialog() {
        return shouldShowGenderSelectionDialog;
    }

    public void setShouldShowGenderSelectionDialog(boolean shouldShowGenderSelectionDialog) {
        this.shouldShowGenderSelectionDialog = shouldShowGenderSelectionDialog;
    }

    public boolean isShouldShowPromotionDialog() {
        return shouldShowPromotionDialog;
    }

    public void setShouldShowPromotionDialog(boolean shouldShowPromotionDialog) {
        this.shouldShowPromotionDialog = shouldShowPromotionDialog;
    }

    public JSONObject getCoinPromotionDialogData() {
        return coinPromotionDialogData;
    }

    public boolean isShouldShowCoinClaimDialog() {
        return shouldShowCoinClaimDialog;
    }

    public JSONObject getCoinClaimDialog() {
        return coinClaimDialog;
    }

    /**
     * This is only the flag; the dialog's content comes from getInvitePromotionDialogData, which
     * may be null even when this is true.
     */
    public boolean isInvitePromotionDialog() {
        return invitePromotionDialog;
    }

    public void setInvitePromotionDialog(boolean invitePromotionDialog) {
        this.invitePromotionDialog = invitePromotionDialog;
    }

    public InvitePromotionDialogData getInvitePromotionDialogData() {
        return invitePromotionDialogData;
    }

    public boolean isShowCamouflageDialog() {
        return showCamouflageDialog;
    }

    public String getOneTimeDialogWarningText() {
        return oneTimeDialogWarningText;
    }

    public String getOneTimeDialogButtonText() {
        return oneTimeDialogButtonText;
    }

    public boolean isSendLocalLogs() {
        return sendLocalLogs;
    }

    public void setSendLocalLogs(boolean sendLocalLogs) {
        this.sendLocalLogs = sendLocalLogs;
    }

    public boolean isWhitelistedCandidateUser() {
        return whitelistedCandidateUser;
    }

    public boolean isFakeCallPurchaseBottomSheetEnabled() {
        return fakeCallPurchaseBottomSheetEnabled;
    }

    /**
     * No setter, so the value stays as read from the response.
     */
    public boolean isDetailedLoggingEnabled() {
        return detailedLoggingEnabled;
    }
}
