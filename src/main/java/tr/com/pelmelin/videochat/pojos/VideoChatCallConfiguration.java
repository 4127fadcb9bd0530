/*
 * Holds the per-call settings for a video chat session, read once from a JSON object and then
 * passed between Android components as a Parcelable. getConfiguration runs the private JSON
 * constructor. That constructor pulls each field by its key constant, fills gaps with org.json
 * defaults or an explicit fallback, and builds three nested purchase configs from sub-objects.
 * writeToParcel and the Parcel constructor must walk the fields in the same order, because a
 * Parcel carries no field names. CREATOR calls the Parcel constructor when Android restores the
 * object, and setters can change some non-final fields after parsing.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class VideoChatCallConfiguration implements Parcelable {
    /**
     * Each key's string must match the payload spelling exactly, and the keys mix snake_case and
     * camelCase. A mismatch does not fail; the field quietly takes its default instead.
     */
    private static final String KEY_DEFAULT_COIN_PACKAGE = "default_coin_package";
    /**
     * Despite the constant's name, this key feeds the string whatToShowOnCoinRunout, not a
     * boolean.
     */
    private static final String KEY_SHOW_DIALOG_ON_RUN_OUT_OF_COINS = "show_dialog_on_coin_end";
    /**
     * Feeds the int videoReportOnExitTimeout, which is 0 when the key is absent.
     */
    private static final String KEY_SHOW_REPORT_ON_EXIT_TIMEOUT = "show_report_on_exit_timeout";
    private static final String KEY_AUTO_START = "auto_start";
    private static final String KEY_STARTUP_SYSTEM_MESSAGE = "startup_system_message";
    private static final String KEY_VIDEO_START_DELAY = "video_start_delay";
    private static final String KEY_VIDEO_PAYMENT_INTERVAL = "video_payment_interval";
    private static final String KEY_VIDEO_START_TIMEOUT = "video_start_timeout";
    private static final String KEY_VIDEO_FREEZE_TIMEOUT = "video_freeze_timeout";
    private static final String KEY_VIDEO_COIN_DIALOG_TIMEOUT = "video_coin_dialog_timeout";
    private static final String KEY_VIDEO_COIN_PAYMENT_AMOUNT = "video_coin_payment_amount";
    private static final String KEY_VIDEO_PAYMENT_GRACE_TIMEOUT = "video_payment_grace_timeout";
    private static final String KEY_PAYER_USER_ID = "payer_user_id";
    private static final String KEY_VIDEO_START_PAYMENT_DELAY = "video_start_payment_delay";
    /**
     * These three keys name nested JSON objects rather than scalars, and each object is handed
     * whole to its config type's getConfiguration.
     */
    private static final String KEY_IN_CALL_PURCHASE_SHEET = "inCallPurchaseSheet";
    private static final String KEY_IN_CALL_SIDE_PURCHASE = "inCallSidePurchase";
    private static final String KEY_IN_CALL_BLUR_PURCHASE = "inCallBlurPurchase";
    private static final String KEY_GIFT_ENABLED = "send_gift_button_enabled";
    private static final String KEY_SHOULD_MATCHED_USER_REPORTED_BY_SYSTEM = "shouldMatchedUserReportedBySystem";
    private static final String KEY_SHOULD_FEEDBACK_DIALOG_APPEAR = "shouldFeedbackDialogAppear";
    private static final String KEY_SCREEN_CAPTURE_INFO_TEXT = "screen_capture_started_other_side_text";
    private static final String KEY_CALL_TYPE_INDICATOR_ENABLED = "callTypeIndicatorEnabled";

    // Speech to text related keys
    private static final String KEY_SPEECH_TO_TEXT_ENABLED = "speech_to_text_enabled";
    private static final String KEY_TAP_TO_SPEECH_BUBBLE_DURATION = "speech_to_text_bubble_duration";
    private static final String KEY_TAP_TO_SPEECH_BUBBLE_TEXT = "speech_to_text_bubble_text";
    private static final String KEY_TAP_TO_SPEECH_BUBBLE_BEFORE_DELAY = "speech_to_text_bubble_start_delay";

    /**
     * Every green-list key falls back to -1 in the JSON constructor rather than to the 0 that
     * plain optInt gives.
     */
    private static final String KEY_GREEN_LISTED_POINT_AMOUNT = "greenlistPointAmount";
    private static final String KEY_GREEN_LISTED_POINT_INTERVAL = "greenlistPointInterval";
    private static final String KEY_GREEN_LISTED_POINT_NOTIFY_SERVER_INTERVAL = "greenlistPointNotifyServerInterval";
    private static final String KEY_GREEN_LISTED_POINT_AMOUNT_MAX = "greenlistPointAmountMax";
    private static final String KEY_NOTIFY_DURATION_COMPLETED_SECONDS = "notifyDurationCompletedSeconds";
    /**
     * The report keys carry their own fallbacks in the JSON constructor, so omitting one does not
     * leave it at 0 unless 0 is its chosen fallback.
     */
    private static final String KEY_REPORT_PHOTO_COUNT = "report_photo_count";
    private static final String KEY_REPORT_PHOTO_BOX_SIZE = "report_photo_box_size";
    private static final String KEY_REPORT_PHOTO_QUALITY = "report_photo_quality";
    private static final String KEY_REPORT_PHOTO_MAX_FRAME_DISTANCE = "report_photo_max_distance";
    private static final String KEY_REPORT_TEXT_MAX_COUNT = "report_text_max_count";
    private static final String KEY_REPORT_TEXT_ENABLED = "report_text_enabled";
    private static final String KEY_CALL_SHOULD_STAY_PUBLIC = "callShouldStayPublic";
    private static final String KEY_SHOW_ADD_AS_A_FRIEND = "show_add_as_a_friend";
    private static final String KEY_RTC_STATS_ENABLED = "rtcStatsEnabled";
    private static final String KEY_NETWORK_QUALITY_STATS_ARRAY_SIZE = "networkQualityStatsArraySize";
    private static final String KEY_SHOW_NETWORK_QUALITY_INDICATOR = "showNetworkQualityIndicator";


    /**
     * Every int from here through videoStartPaymentDelay is read with plain optInt. Each is 0 when
     * its key is missing or its value cannot be read as a number.
     */
    private int videoStartDelay;
    private int videoPaymentInterval;
    private int videoStartTimeout;
    private int videoFreezeTimeout;
    private int videoCoinDialogTimeout;
    private int videoCoinPaymentAmount;
    private int videoPaymentGraceTimeout;
    private int payerUserId;
    private int videoStartPaymentDelay;
    /**
     * This is "" after JSON parsing, but the setter may store null, and a Parcel round trip then
     * restores it as null.
     */
    private String startupSystemMessage;
    /**
     * Fields marked final have no setters and keep whatever the JSON or Parcel constructor
     * assigned.
     */
    private final boolean autoStart;
    private final int videoReportOnExitTimeout;
    /**
     * Holds the raw string from the payload, and nothing in this class restricts which values are
     * allowed.
     */
    private String whatToShowOnCoinRunout;
    /**
     * Each nested config comes from optJSONObject, which yields null when the key is absent or not
     * an object. What the object holds in that case depends on that config type's
     * getConfiguration.
     */
    private final VideoChatInCallBuyCoinsConfig inCallBuyCoinsConfig;
    private final VideoChatInCallSidePurchaseConfig inCallSidePurchaseConfig;
    private final VideoChatInCallBlurPurchaseConfig inCallBlurPurchaseConfig;
    private String defaultCoinPackage;
    private boolean isSendGiftButtonEnabled;
    private final boolean shouldMatchedUserReportedBySystem;
    private boolean shouldFeedbackDialogAppear;
    private final String screenCaptureOtherSideInfoText;
    private boolean callTypeIndicatorEnabled;

    // Speech to text related properties
    private final boolean speechToTextEnabled;
    private final int tapToSpeechBubbleDuration;
    private final String tapToSpeechBubbleText;
    private final int tapToSpeechBubbleBeforeDelay;

    /**
     * This is -1 when the key is absent, and it is final, so only the constructors set it.
     */
    private final int notifyDurationCompletedSeconds;

    // Green listing related properties
    private int greenlistPointAmount;
    private int greenlistPointNotifyServerInterval;
    private int greenlistPointInterval;
    private int greenlistPointAmountMax;

    // Report related fields
    private int reportPhotoCount;
    private int reportPhotoBoxSize;
    private int reportPhotoQuality;
    private int reportPhotoMaxFrameDistance;
    private int reportTextMaxCount;
    private boolean reportTextEnabled;
    private boolean callShouldStayPublic;
    private boolean showAddAsAFriend;

    /**
     * These three fields have no setters, so they keep the parsed or unparceled values for the
     * life of the instance.
     */
    private boolean rtcStatsEnabled;
    private int networkQualityArraySize;
    private boolean showNetworkQualityIndicator;

    /**
     * Private, so JSON parsing goes through getConfiguration. jsonObject must not be null, since
     * every step calls a method on it. Assignment order here is free, unlike in the Parcel
     * methods.
     */
    private VideoChatCallConfiguration(JSONObject jsonObject) {
        // optInt also coerces numeric strings and truncates decimals. For example "15" yields 15
        // and 2.7 yields 2, while a non-numeric value yields 0.
        videoStartDelay = jsonObject.optInt(KEY_VIDEO_START_DELAY);
        payerUserId = jsonObject.optInt(KEY_PAYER_USER_ID);
        videoCoinDialogTimeout = jsonObject.optInt(KEY_VIDEO_COIN_DIALOG_TIMEOUT);
        videoCoinPaymentAmount = jsonObject.optInt(KEY_VIDEO_COIN_PAYMENT_AMOUNT);
        videoFreezeTimeout = jsonObject.optInt(KEY_VIDEO_FREEZE_TIMEOUT);
        videoPaymentGraceTimeout = jsonObject.optInt(KEY_VIDEO_PAYMENT_GRACE_TIMEOUT);
        videoPaymentInterval = jsonObject.optInt(KEY_VIDEO_PAYMENT_INTERVAL);
        videoStartTimeout = jsonObject.optInt(KEY_VIDEO_START_TIMEOUT);
        videoStartPaymentDelay = jsonObject.optInt(KEY_VIDEO_START_PAYMENT_DELAY);
        // The explicit "" fallback keeps this string non-null right after parsing.
        startupSystemMessage = jsonObject.optString(KEY_STARTUP_SYSTEM_MESSAGE, "");
        // Without a fallback, optBoolean yields false when the key is missing. The string "true"
        // in any letter case also counts as true.
        autoStart = jsonObject.optBoolean(KEY_AUTO_START);
        videoReportOnExitTimeout = jsonObject.optInt(KEY_SHOW_REPORT_ON_EXIT_TIMEOUT);
        // A missing key gives "coin" here and "none" for the default coin package on the next
        // line.
        whatToShowOnCoinRunout = jsonObject.optString(KEY_SHOW_DIALOG_ON_RUN_OUT_OF_COINS, "coin");
        defaultCoinPackage = jsonObject.optString(KEY_DEFAULT_COIN_PACKAGE, "none");
        isSendGiftButtonEnabled = jsonObject.optBoolean(KEY_GIFT_ENABLED, false);
        // optJSONObject returns null for a missing or non-object value, and that null goes
        // straight into getConfiguration.
        inCallBuyCoinsConfig = VideoChatInCallBuyCoinsConfig.getConfiguration(jsonObject.optJSONObject(KEY_IN_CALL_PURCHASE_SHEET));
        shouldMatchedUserReportedBySystem = jsonObject.optBoolean(KEY_SHOULD_MATCHED_USER_REPORTED_BY_SYSTEM, false);
        shouldFeedbackDialogAppear = jsonObject.optBoolean(KEY_SHOULD_FEEDBACK_DIALOG_APPEAR, false);
        inCallSidePurchaseConfig = VideoChatInCallSidePurchaseConfig.getConfiguration(jsonObject.optJSONObject(KEY_IN_CALL_SIDE_PURCHASE));
        inCallBlurPurchaseConfig = VideoChatInCallBlurPurchaseConfig.getConfiguration(jsonObject.optJSONObject(KEY_IN_CALL_BLUR_PURCHASE));
        screenCaptureOtherSideInfoText = jsonObject.optString(KEY_SCREEN_CAPTURE_INFO_TEXT, "");
        callTypeIndicatorEnabled = jsonObject.optBoolean(KEY_CALL_TYPE_INDICATOR_ENABLED, false);
        speechToTextEnabled = jsonObject.optBoolean(KEY_SPEECH_TO_TEXT_ENABLED, false);
        // Without a fallback, optString yields "" when the key is missing.
        tapToSpeechBubbleText = jsonObject.optString(KEY_TAP_TO_SPEECH_BUBBLE_TEXT);
        // The bubble duration falls back to 3 and the start delay to 0.
        tapToSpeechBubbleDuration = jsonObject.optInt(KEY_TAP_TO_SPEECH_BUBBLE_DURATION, 3);
        tapToSpeechBubbleBeforeDelay = jsonObject.optInt(KEY_TAP_TO_SPEECH_BUBBLE_BEFORE_DELAY, 0);
        // The four green-list values and notifyDurationCompletedSeconds fall back to -1. An
        // omitted key therefore reads as -1, which only a payload that sends -1 itself can look
        // like.
        greenlistPointAmount = jsonObject.optInt(KEY_GREEN_LISTED_POINT_AMOUNT, -1);
        greenlistPointInterval = jsonObject.optInt(KEY_GREEN_LISTED_POINT_INTERVAL, -1);
        greenlistPointNotifyServerInterval = jsonObject.optInt(KEY_GREEN_LISTED_POINT_NOTIFY_SERVER_INTERVAL, -1);
        greenlistPointAmountMax = jsonObject.optInt(KEY_GREEN_LISTED_POINT_AMOUNT_MAX, -1);
        notifyDurationCompletedSeconds = jsonObject.optInt(KEY_NOTIFY_DURATION_COMPLETED_SECONDS, -1);
        // The fallbacks are 5 photos, box size 600, quality 90, max frame distance 0 and text max
        // count 0.
        reportPhotoCount = jsonObject.optInt(KEY_REPORT_PHOTO_COUNT, 5);
        reportPhotoBoxSize = jsonObject.optInt(KEY_REPORT_PHOTO_BOX_SIZE, 600);
        reportPhotoQuality = jsonObject.optInt(KEY_REPORT_PHOTO_QUALITY, 90);
        reportPhotoMaxFrameDistance = jsonObject.optInt(KEY_REPORT_PHOTO_MAX_FRAME_DISTANCE, 0);
        reportTextMaxCount = jsonObject.optInt(KEY_REPORT_TEXT_MAX_COUNT, 0);
        // This is the one boolean here that defaults to true. Omitting the key leaves report text
        // on, and only an explicit false turns it off.
        reportTextEnabled = jsonObject.optBoolean(KEY_REPORT_TEXT_ENABLED, true);
        callShouldStayPublic = jsonObject.optBoolean(KEY_CALL_SHOULD_STAY_PUBLIC, false);
        showAddAsAFriend = jsonObject.optBoolean(KEY_SHOW_ADD_AS_A_FRIEND, false);
        rtcStatsEnabled = jsonObject.optBoolean(KEY_RTC_STATS_ENABLED, false);
        // Falls back to 100 when the key is absent.
        networkQualityArraySize = jsonObject.optInt(KEY_NETWORK_QUALITY_STATS_ARRAY_SIZE, 100);
        showNetworkQualityIndicator = jsonObject.optBoolean(KEY_SHOW_NETWORK_QUALITY_INDICATOR, false);
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back one-for-one.
     * Adding, removing or reordering a write without the matching read shifts every later value,
     * so the restored fields get the wrong data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.videoStartDelay);
        dest.writeInt(this.videoPaymentInterval);
        dest.writeInt(this.videoStartTimeout);
        dest.writeInt(this.videoFreezeTimeout);
        dest.writeInt(this.videoCoinDialogTimeout);
        dest.writeInt(this.videoCoinPaymentAmount);
        dest.writeInt(this.videoPaymentGraceTimeout);
        dest.writeInt(this.payerUserId);
        dest.writeInt(this.videoStartPaymentDelay);
        dest.writeString(this.startupSystemMessage);
        // Booleans travel as one byte, 1 for true and 0 for false. The reader treats any non-zero
        // byte as true.
        dest.writeByte((byte) (this.autoStart ? 1 : 0));
        dest.writeInt(this.videoReportOnExitTimeout);
        dest.writeString(this.whatToShowOnCoinRunout);
        dest.writeString(this.defaultCoinPackage);
        dest.writeByte((byte) (this.isSendGiftButtonEnabled ? 1 : 0));
        // writeParcelable stores the nested object's class name ahead of its data, so a null
        // config is written as a null marker and read back as null.
        dest.writeParcelable(this.inCallBuyCoinsConfig, flags);
        dest.writeByte((byte) (this.shouldMatchedUserReportedBySystem ? 1 : 0));
        dest.writeByte((byte) (this.shouldFeedbackDialogAppear ? 1 : 0));
        dest.writeParcelable(this.inCallSidePurchaseConfig, flags);
        dest.writeParcelable(this.inCallBlurPurchaseConfig, flags);
        dest.writeString(this.screenCaptureOtherSideInfoText);
        dest.writeByte((byte) (this.callTypeIndicatorEnabled ? 1 : 0));
        dest.writeByte((byte) (this.speechToTextEnabled ? 1 : 0));
        dest.writeInt(this.tapToSpeechBubbleDuration);
        dest.writeString(this.tapToSpeechBubbleText);
        dest.writeInt(this.tapToSpeechBubbleBeforeDelay);

        // The blank-line groups are only visual; the stream is one continuous sequence of values.
        dest.writeInt(this.greenlistPointAmount);
        dest.writeInt(this.greenlistPointInterval);
        dest.writeInt(this.greenlistPointNotifyServerInterval);
        dest.writeInt(this.greenlistPointAmountMax);
        // notifyDurationCompletedSeconds sits between the green-list and report blocks here and in
        // the reader, and it must stay in that slot in both.
        dest.writeInt(this.notifyDurationCompletedSeconds);

        dest.writeInt(this.reportPhotoCount);
        dest.writeInt(this.reportPhotoBoxSize);
        dest.writeInt(this.reportPhotoQuality);
        dest.writeInt(this.reportPhotoMaxFrameDistance);
        dest.writeInt(this.reportTextMaxCount);
        dest.writeByte((byte) (this.reportTextEnabled ? 1 : 0));
        dest.writeByte((byte) (this.callShouldStayPublic ? 1 : 0));
        dest.writeByte((byte) (this.showAddAsAFriend ? 1 : 0));
        dest.writeByte((byte) (this.rtcStatsEnabled ? 1 : 0));
        dest.writeInt(this.networkQualityArraySize);
        dest.writeByte((byte) (this.showNetworkQualityIndicator ? 1 : 0));
    }

    /**
     * Reads fields in exactly writeToParcel's order. Besides the JSON constructor, it is the only
     * place the final fields are assigned. It is public, but CREATOR is its normal caller.
     */
    public VideoChatCallConfiguration(Parcel in) {
        this.videoStartDelay = in.readInt();
        this.videoPaymentInterval = in.readInt();
        this.videoStartTimeout = in.readInt();
        this.videoFreezeTimeout = in.readInt();
        this.videoCoinDialogTimeout = in.readInt();
        this.videoCoinPaymentAmount = in.readInt();
        this.videoPaymentGraceTimeout = in.readInt();
        this.payerUserId = in.readInt();
        this.videoStartPaymentDelay = in.readInt();
        this.startupSystemMessage = in.readString();
        // Any non-zero byte maps to true, matching the 1 or 0 written for each boolean.
        this.autoStart = in.readByte() != 0;
        this.videoReportOnExitTimeout = in.readInt();
        this.whatToShowOnCoinRunout = in.readString();
        this.defaultCoinPackage = in.readString();
        this.isSendGiftButtonEnabled = in.readByte() != 0;
        // Each nested config is read with its own class's class loader. This lets readParcelable
        // resolve the stored class name and find that type's CREATOR.
        this.inCallBuyCoinsConfig = in.readParcelable(VideoChatInCallBuyCoinsConfig.class.getClassLoader());
        this.shouldMatchedUserReportedBySystem = in.readByte() != 0;
        this.shouldFeedbackDialogAppear = in.readByte() != 0;
        this.inCallSidePurchaseConfig = in.readParcelable(VideoChatInCallSidePurchaseConfig.class.getClassLoader());
        this.inCallBlurPurchaseConfig = in.readParcelable(VideoChatInCallBlurPurchaseConfig.class.getClassLoader());
        this.screenCaptureOtherSideInfoText = in.readString();
        this.callTypeIndicatorEnabled = in.readByte() != 0;
        this.speechToTextEnabled = in.readByte() != 0;
        this.tapToSpeechBubbleDuration = in.readInt();
        this.tapToSpeechBubbleText = in.readString();
        this.tapToSpeechBubbleBeforeDelay = in.readInt();

        // Keeps the write order, including notifyDurationCompletedSeconds right after
        // greenlistPointAmountMax and before the report block.
        this.greenlistPointAmount = in.readInt();
        this.greenlistPointInterval = in.readInt();
        this.greenlistPointNotifyServerInterval = in.readInt();
        this.greenlistPointAmountMax = in.readInt();
        this.notifyDurationCompletedSeconds = in.readInt();
        this.reportPhotoCount = in.readInt();
        this.reportPhotoBoxSize = in.readInt();
        this.reportPhotoQuality = in.readInt();
        this.reportPhotoMaxFrameDistance = in.readInt();
        this.reportTextMaxCount = in.readInt();
        this.reportTextEnabled = in.readByte() != 0;
        this.callShouldStayPublic = in.readByte() != 0;
        this.showAddAsAFriend = in.readByte() != 0;
        this.rtcStatsEnabled = in.readByte() != 0;
        this.networkQualityArraySize = in.readInt();
        this.showNetworkQualityIndicator = in.readByte() != 0;
    }

    /**
     * Android finds this static field by its name, CREATOR, when unparceling. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<VideoChatCallConfiguration> CREATOR = new Creator<VideoChatCallConfiguration>() {
        @Override
        public VideoChatCallConfiguration createFromParcel(Parcel source) {
            return new VideoChatCallConfiguration(source);
        }

        @Override
        public VideoChatCallConfiguration[] newArray(int size) {
            return new VideoChatCallConfiguration[size];
        }
    };

    /**
     * The public entry point for JSON parsing. Each call builds a new independent instance, and
     * the passed object must be non-null.
     */
    public static VideoChatCallConfiguration getConfiguration(JSONObject jsonObject) {
        return new VideoChatCallConfiguration(jsonObject);
    }

    /**
     * Returning 0 flags no special contents, such as file descriptors, in the written parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is "none" after parsing when the key was omitted, unless setDefaultCoinPackage replaced
     * it.
     */
    public String getDefaultCoinPackage() {
        return defaultCoinPackage;
    }

    /**
     * Returns -1 when the payload omitted the key and no setter has run since.
     */
    public int getGreenlistPointAmount() {
        return greenlistPointAmount;
    }

    public int getGreenlistPointAmountMax() {
        return greenlistPointAmountMax;
    }

    public int getGreenlistPointInterval() {
        return greenlistPointInterval;
    }

    public int getGreenlistPointNotifyServerInterval() {
        return greenlistPointNotifyServerInterval;
    }

    /**
     * Returns whatever VideoChatInCallBlurPurchaseConfig.getConfiguration built, which may have
     * been given null when its key was missing.
     */
    public VideoChatInCallBlurPurchaseConfig getInCallBlurPurchaseConfig() {
        return inCallBlurPurchaseConfig;
    }

    /**
     * Holds the result of getConfiguration on the inCallPurchaseSheet sub-object, or on null when
     * that sub-object was missing. There is no setter.
     */
    public VideoChatInCallBuyCoinsConfig getInCallBuyCoinsConfig() {
        return inCallBuyCoinsConfig;
    }

    public VideoChatInCallSidePurchaseConfig getInCallSidePurchaseConfig() {
        return inCallSidePurchaseConfig;
    }

    /**
     * This is 100 unless the payload sent another value. It is restored from the Parcel just
     * before the indicator flag.
     */
    public int getNetworkQualityArraySize() {
        return networkQualityArraySize;
    }

    /**
     * Final with no setter, so -1 means the key was absent at parse time or the payload sent -1.
     */
    public int getNotifyDurationCompletedSeconds() {
        return notifyDurationCompletedSeconds;
    }

    public int getPayerUserId() {
        return payerUserId;
    }

    /**
     * Defaults are 600 for the box size and 5 for the photo count on the next getter.
     */
    public int getReportPhotoBoxSize() {
        return reportPhotoBoxSize;
    }

    public int getReportPhotoCount() {
        return reportPhotoCount;
    }

    /**
     * Defaults to 0, as does the text max count two getters below.
     */
    public int getReportPhotoMaxFrameDistance() {
        return reportPhotoMaxFrameDistance;
    }

    /**
     * Defaults to 90 when the payload omitted the key.
     */
    public int getReportPhotoQuality() {
        return reportPhotoQuality;
    }

    public int getReportTextMaxCount() {
        return reportTextMaxCount;
    }

    /**
     * This is "" when the key was absent, and it cannot be changed after construction.
     */
    public String getScreenCaptureOtherSideInfoText() {
        return screenCaptureOtherSideInfoText;
    }

    public String getStartupSystemMessage() {
        return startupSystemMessage;
    }

    /**
     * Defaults to 0, while the duration on the next getter defaults to 3.
     */
    public int getTapToSpeechBubbleBeforeDelay() {
        return tapToSpeechBubbleBeforeDelay;
    }

    public int getTapToSpeechBubbleDuration() {
        return tapToSpeechBubbleDuration;
    }

    /**
     * This is "" when the key was absent, because it was read without a fallback.
     */
    public String getTapToSpeechBubbleText() {
        return tapToSpeechBubbleText;
    }

    public int getVideoCoinDialogTimeout() {
        return videoCoinDialogTimeout;
    }

    public int getVideoCoinPaymentAmount() {
        return videoCoinPaymentAmount;
    }

    public int getVideoFreezeTimeout() {
        return videoFreezeTimeout;
    }

    public int getVideoPaymentGraceTimeout() {
        return videoPaymentGraceTimeout;
    }

    public int getVideoPaymentInterval() {
        return videoPaymentInterval;
    }

    /**
     * Read from the key show_report_on_exit_timeout, and 0 when that key was missing.
     */
    public int getVideoReportOnExitTimeout() {
        return videoReportOnExitTimeout;
    }

    public int getVideoStartDelay() {
        return videoStartDelay;
    }

    public int getVideoStartPaymentDelay() {
        return videoStartPaymentDelay;
    }

    public int getVideoStartTimeout() {
        return videoStartTimeout;
    }

    /**
     * Read from the key show_dialog_on_coin_end, and "coin" when that key was absent.
     */
    public String getWhatToShowOnCoinRunout() {
        return whatToShowOnCoinRunout;
    }

    /**
     * Final, so it stays false whenever the payload lacked auto_start.
     */
    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isCallShouldStayPublic() {
        return callShouldStayPublic;
    }

    public boolean isCallTypeIndicatorEnabled() {
        return callTypeIndicatorEnabled;
    }

    /**
     * True unless the payload sent false or setReportTextEnabled changed it.
     */
    public boolean isReportTextEnabled() {
        return reportTextEnabled;
    }

    public boolean isRtcStatsEnabled() {
        return rtcStatsEnabled;
    }

    public boolean isSendGiftButtonEnabled() {
        return isSendGiftButtonEnabled;
    }

    public boolean isShouldFeedbackDialogAppear() {
        return shouldFeedbackDialogAppear;
    }

    /**
     * Final and false by default, unlike shouldFeedbackDialogAppear, which also has a setter.
     */
    public boolean isShouldMatchedUserReportedBySystem() {
        return shouldMatchedUserReportedBySystem;
    }

    public boolean isShowAddAsAFriend() {
        return showAddAsAFriend;
    }

    public boolean isShowNetworkQualityIndicator() {
        return showNetworkQualityIndicator;
    }

    /**
     * Final, and false unless the payload enabled it.
     */
    public boolean isSpeechToTextEnabled() {
        return speechToTextEnabled;
    }

    /**
     * Setters change only this instance. A copy already written to a Parcel keeps the old value,
     * so set values before handing the object on.
     */
    public void setCallShouldStayPublic(boolean callShouldStayPublic) {
        this.callShouldStayPublic = callShouldStayPublic;
    }

    public void setCallTypeIndicatorEnabled(boolean callTypeIndicatorEnabled) {
        this.callTypeIndicatorEnabled = callTypeIndicatorEnabled;
    }

    /**
     * Accepts null, which writeString carries through a Parcel and readString restores as null.
     */
    public void setDefaultCoinPackage(String defaultCoinPackage) {
        this.defaultCoinPackage = defaultCoinPackage;
    }

    /**
     * Setting a green-list value to -1 makes it read the same as a key that was missing from the
     * payload.
     */
    public void setGreenlistPointAmount(int greenlistPointAmount) {
        this.greenlistPointAmount = greenlistPointAmount;
    }

    public void setGreenlistPointAmountMax(int greenlistPointAmountMax) {
        this.greenlistPointAmountMax = greenlistPointAmountMax;
    }

    public void setGreenlistPointInterval(int greenlistPointInterval) {
        this.greenlistPointInterval = greenlistPointInterval;
    }

    public void setGreenlistPointNotifyServerInterval(int greenlistPointNotifyServerInterval) {
        this.greenlistPointNotifyServerInterval = greenlistPointNotifyServerInterval;
    }

    public void setPayerUserId(int payerUserId) {
        this.payerUserId = payerUserId;
    }

    public void setReportPhotoBoxSize(int reportPhotoBoxSize) {
        this.reportPhotoBoxSize = reportPhotoBoxSize;
    }

    public void setReportPhotoCount(int reportPhotoCount) {
        this.reportPhotoCount = reportPhotoCount;
    }

    public void setReportPhotoMaxFrameDistance(int reportPhotoMaxFrameDistance) {
        this.reportPhotoMaxFrameDistance = reportPhotoMaxFrameDistance;
    }

    /**
     * No range check is applied, so any int is stored and parceled as given.
     */
    public void setReportPhotoQuality(int reportPhotoQuality) {
        this.reportPhotoQuality = reportPhotoQuality;
    }

    public void setReportTextEnabled(boolean reportTextEnabled) {
        this.reportTextEnabled = reportTextEnabled;
    }

    public void setReportTextMaxCount(int reportTextMaxCount) {
        this.reportTextMaxCount = reportTextMaxCount;
    }

    public void setSendGiftButtonEnabled(boolean sendGiftButtonEnabled) {
        isSendGiftButtonEnabled = sendGiftButtonEnabled;
    }

    public void setShouldFeedbackDialogAppear(boolean shouldFeedbackDialogAppear) {
        this.shouldFeedbackDialogAppear = shouldFeedbackDialogAppear;
    }

    public void setShowAddAsAFriend(boolean showAddAsAFriend) {
        this.showAddAsAFriend = showAddAsAFriend;
    }

    /**
     * Storing null here replaces the "" the JSON constructor guarantees.
     */
    public void setStartupSystemMessage(String startupSystemMessage) {
        this.startupSystemMessage = startupSystemMessage;
    }

    public void setVideoCoinDialogTimeout(int videoCoinDialogTimeout) {
        this.videoCoinDialogTimeout = videoCoinDialogTimeout;
    }

    public void setVideoCoinPaymentAmount(int videoCoinPaymentAmount) {
        this.videoCoinPaymentAmount = videoCoinPaymentAmount;
    }

    public void setVideoFreezeTimeout(int videoFreezeTimeout) {
        this.videoFreezeTimeout = videoFreezeTimeout;
    }

    public void setVideoPaymentGraceTimeout(int videoPaymentGraceTimeout) {
        this.videoPaymentGraceTimeout = videoPaymentGraceTimeout;
    }

    public void setVideoPaymentInterval(int videoPaymentInterval) {
        this.videoPaymentInterval = videoPaymentInterval;
    }

    public void setVideoStartDelay(int videoStartDelay) {
        this.videoStartDelay = videoStartDelay;
    }

    public void setVideoStartPaymentDelay(int videoStartPaymentDelay) {
        this.videoStartPaymentDelay = videoStartPaymentDelay;
    }

    public void setVideoStartTimeout(int videoStartTimeout) {
        this.videoStartTimeout = videoStartTimeout;
    }

    /**
     * Any string is accepted. The JSON fallback "coin" applies only at parse time, not when null
     * is set here.
     */
    public void setWhatToShowOnCoinRunout(String whatToShowOnCoinRunout) {
        this.whatToShowOnCoinRunout = whatToShowOnCoinRunout;
    }
}
