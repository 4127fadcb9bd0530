/*
 * Built from one server JSON object through getCallInfo, which reads each key once into fields. It
 * is passed between screens as a Parcelable, and its Parcel constructor and writeToParcel mirror
 * each other field for field. Every field but liked is final, so after construction only the like
 * state can change, through setLiked, and that change goes with the object the next time it is
 * written to a Parcel. The getters return the stored values as read, with no further checks.
 */
package tr.com.pelmelin.videochat.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The other party of a call as the server describes it (the "me" part of dialogData): profile
 * fields shown on the match and call screens, the video channel with its token, and the matched
 * user's signaling name and language. Missing keys give "", 0 or false.
 */
public class VideoChatCallInfo implements Parcelable {

    /**
     * JSON key names are matched case-sensitively. Note that "isVerified" and "isSubscribed" feed
     * matchVerified and matchedSubscribed.
     */
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_REAL_DISPLAY_NAME = "realDisplayName";
    private static final String KEY_PHOTO = "photo";
    private static final String KEY_PHOTO720 = "photo720";
    private static final String KEY_PHOTO720_BLURRED = "photo720Blurred";
    private static final String KEY_MY_PHOTO = "myPhoto";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_AGE = "age";
    private static final String KEY_EXTRA_INFO = "extraInfo";
    private static final String KEY_STORY_URL = "storyUrl";
    private static final String KEY_VIDEO_CHANNEL = "videoChannel";
    private static final String KEY_VIDEO_TOKEN = "videoToken";
    private static final String KEY_MATCHED_SIGNALING_USERNAME = "matchedSignalingUsername";
    private static final String KEY_MATCHED_LANG = "matchedLang";
    private static final String KEY_FAN_POINTS = "fanPoints";
    private static final String KEY_MATCH_VERIFIED = "isVerified";
    private static final String KEY_MATCHED_SUBSCRIBED = "isSubscribed";
    private static final String KEY_LIKED = "isLiked";

    /**
     * Restores an instance through the Parcel constructor; newArray only allocates the empty array
     * that the platform fills.
     */
    public static final Parcelable.Creator<VideoChatCallInfo> CREATOR = new Parcelable.Creator<VideoChatCallInfo>() {
        public VideoChatCallInfo createFromParcel(Parcel in) {
            return new VideoChatCallInfo(in);
        }

        public VideoChatCallInfo[] newArray(int size) {
            return new VideoChatCallInfo[size];
        }
    };

    private final String userId;
    private final String displayName;
    private final String realDisplayName;
    private final String photo;
    private final String photo720;
    private final String photo720Blurred;
    private final String myPhoto;
    private final String location;
    private final String gender;
    private final int age;
    private final String extraInfo;
    private final String storyUrl;
    private final String videoChannel;
    private final String videoToken;
    private final String matchedSignalingUsername;
    private final String matchedLang;
    private final int fanPoints;
    private final boolean matchVerified;
    private final boolean matchedSubscribed;
    /**
     * The only non-final field. setLiked changes it in place, so every holder of this object sees
     * the new value.
     */
    private boolean liked;

    /**
     * Static entry point to the private JSON constructor, and the only way to build from JSON.
     * callObject must not be null, because the constructor calls optString on it straight away.
     */
    public static VideoChatCallInfo getCallInfo(JSONObject callObject) {
        return new VideoChatCallInfo(callObject);
    }

    /**
     * Reads each key with the opt methods, which do not throw for an absent key. A value of the
     * wrong type, such as "age": "abc", also falls back to 0 instead of failing.
     */
    private VideoChatCallInfo(JSONObject json) {
        userId = json.optString(KEY_USER_ID, "");
        displayName = json.optString(KEY_DISPLAY_NAME, "");
        realDisplayName = json.optString(KEY_REAL_DISPLAY_NAME, "");
        photo = json.optString(KEY_PHOTO, "");
        photo720 = json.optString(KEY_PHOTO720, "");
        photo720Blurred = json.optString(KEY_PHOTO720_BLURRED, "");
        myPhoto = json.optString(KEY_MY_PHOTO, "");
        location = json.optString(KEY_LOCATION, "");
        gender = json.optString(KEY_GENDER, "");
        age = json.optInt(KEY_AGE, 0);
        extraInfo = json.optString(KEY_EXTRA_INFO, "");
        storyUrl = json.optString(KEY_STORY_URL, "");
        videoChannel = json.optString(KEY_VIDEO_CHANNEL, "");
        videoToken = json.optString(KEY_VIDEO_TOKEN, "");
        matchedSignalingUsername = json.optString(KEY_MATCHED_SIGNALING_USERNAME, "");
        matchedLang = json.optString(KEY_MATCHED_LANG, "");
        fanPoints = json.optInt(KEY_FAN_POINTS, 0);
        matchVerified = json.optBoolean(KEY_MATCH_VERIFIED, false);
        matchedSubscribed = json.optBoolean(KEY_MATCHED_SUBSCRIBED, false);
        liked = json.optBoolean(KEY_LIKED, false);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: strings, then age as an int,
     * more strings, fanPoints as an int, then three one-byte flags. Adding or moving a field means
     * changing both methods the same way; otherwise every later field is read from the wrong
     * position.
     */
    protected VideoChatCallInfo(Parcel in) {
        userId = in.readString();
        displayName = in.readString();
        realDisplayName = in.readString();
        photo = in.readString();
        photo720 = in.readString();
        photo720Blurred = in.readString();
        myPhoto = in.readString();
        location = in.readString();
        gender = in.readString();
        age = in.readInt();
        extraInfo = in.readString();
        storyUrl = in.readString();
        videoChannel = in.readString();
        videoToken = in.readString();
        matchedSignalingUsername = in.readString();
        matchedLang = in.readString();
        fanPoints = in.readInt();
        // Flags come back as bytes, and any nonzero byte reads as true, matching the 1 written for
        // true.
        matchVerified = in.readByte() != 0;
        matchedSubscribed = in.readByte() != 0;
        liked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(displayName);
        dest.writeString(realDisplayName);
        dest.writeString(photo);
        dest.writeString(photo720);
        dest.writeString(photo720Blurred);
        dest.writeString(myPhoto);
        dest.writeString(location);
        dest.writeString(gender);
        dest.writeInt(age);
        dest.writeString(extraInfo);
        dest.writeString(storyUrl);
        dest.writeString(videoChannel);
        dest.writeString(videoToken);
        dest.writeString(matchedSignalingUsername);
        dest.writeString(matchedLang);
        dest.writeInt(fanPoints);
        // Booleans go out as a single byte, 1 or 0, because the Parcel constructor reads them with
        // readByte.
        dest.writeByte((byte) (matchVerified ? 1 : 0));
        dest.writeByte((byte) (matchedSubscribed ? 1 : 0));
        dest.writeByte((byte) (liked ? 1 : 0));
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRealDisplayName() {
        return realDisplayName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhoto720() {
        return photo720;
    }

    public String getPhoto720Blurred() {
        return photo720Blurred;
    }

    public String getMyPhoto() {
        return myPhoto;
    }

    public String getLocation() {
        return location;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getStoryUrl() {
        return storyUrl;
    }

    public String getVideoChannel() {
        return videoChannel;
    }

    public String getVideoToken() {
        return videoToken;
    }

    public String getMatchedSignalingUsername() {
        return matchedSignalingUsername;
    }

    public String getMatchedLang() {
        return matchedLang;
    }

    public int getFanPoints() {
        return fanPoints;
    }

    public boolean isMatchVerified() {
        return matchVerified;
    }

    public boolean isMatchedSubscribed() {
        return matchedSubscribed;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Updates the like state in place. This is the only setter, and writeToParcel sends the new
     * value next.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
