/*
 * Holds the data for a full profile, filled in place by parse from one server JSON response.
 * Identity fields come from the nested user object, while counters, online state, gifts, stories,
 * redeem and verification come from the top level. parse also builds a ProfileDetails from the
 * same object. The gifts and stories lists are cleared and refilled on each parse, but several
 * fields are written only when their keys exist, so reparsing an existing instance can leave
 * earlier values in place.
 */
package app.user;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.media.ImageViewStyler;
import contract.ProfileData;
import contract.ProfileSettings;
import contract.UserEntity;
import parsers.StoryParser;

public class FullUser implements UserEntity, ProfileData {

	public int androidTheme;

	public boolean owner;

	public String city;

	public String country;

	public String displayName;

	public boolean following;

	public String lastLogin;

	public boolean online;

	public int age;

	public String email;

	public String locationText;

	public String userId;

	public String username;

	public String photo185; // small image

	public String photoLarge; // large

	public ProfileDetails details;

	/**
	 * Either 1 or 0 when derived from is_online, otherwise the server's online_icon_filled
	 * integer.
	 */
	public int onlineIcon;

	public int onlineColor;

	public boolean canBeCalled;

	public String workInfo;

	public String educationInfo;

	public String userInfo;

	public boolean initialized;

	public int photoCount;

	public int friendCount;

	public int followersCount;

	public int followingCount;

	public int likeCount;

	public boolean blockChecked;

	public boolean likeLinkMissing;

	public boolean superLiked;

	public boolean addStoryEnabled;

	public int ownedStoryCount;

	public int requiredCoinToAddStory;

	public int ownerLikesTotal;

	public int totalUserCoins;

	public boolean systemUser;

	public int photoUploadingLimit;

	public String photoUploadingDisabledMessage;

	/**
	 * Holds Gift objects, accepted ones first and then nonexistent ones, so the first
	 * acceptedGiftCount entries are the accepted gifts.
	 */
	public final ArrayList gifts = new ArrayList<>();

	public int pendingGiftCount;
	public int acceptedGiftCount;

	/**
	 * Holds one StoryParser result per element of the stories array, in array order.
	 */
	public final ArrayList stories = new ArrayList<>();

	public String redeemUrl;

	public int redeemPoints;

	/**
	 * Set only when container_view has type "json"; otherwise it keeps whatever it held before.
	 */
	public JSONObject containerView;

	public boolean whitelisted;

	public boolean loggedUserWhitelisted;

	public int fanPoints;

	public int fanCount;

	/**
	 * Null until a response carries a non-null candidate_verification.
	 */
	public Verification verification;

	@Override
	public void parse(JSONObject mainObject) {
		// Requires the key to be present, and an explicit "owner": false yields false.
		owner = mainObject.has("owner") && mainObject.optBoolean("owner", true);
		// When the user object is absent, every identity field below keeps its previous value
		// instead of being cleared.
		JSONObject userObject = mainObject.optJSONObject("user");
		if (userObject != null) {
			userId = userObject.optString("id");
			username = userObject.optString("username");
			photo185 = userObject.optString("user_photo_185");
			photoLarge = userObject.optString("user_photo_720_0");
			country = userObject.optString("country");
			city = userObject.optString("city");
			age = userObject.optInt("age");
			androidTheme = userObject.optInt("android_theme");
			lastLogin = userObject.optString("passed_lastlogin");
			displayName = userObject.optString("display_name");
			locationText = userObject.optString("location_text", "");
			email = userObject.optString("email");
			systemUser = userObject.optBoolean("system_user");
		}
		// isNull is true both for a missing key and for JSON null, so either case yields an empty
		// string without going through optString.
		workInfo = mainObject.isNull("work_info") ? "" : mainObject.optString("work_info");
		educationInfo = mainObject.isNull("education_info") ? "" : mainObject.optString("education_info");
		userInfo = mainObject.isNull("user_info") ? "" : mainObject.optString("user_info");
		photoCount = mainObject.optInt("photo_count");
		online = mainObject.optBoolean("online");

		// online_icon_filled with its parsed color wins. Otherwise is_online gives 1 or 0, and
		// onlineColor is -1 since no color arrives.
		if (mainObject.has("online_icon_filled")) {
			onlineIcon = mainObject.optInt("online_icon_filled");
			onlineColor = ImageViewStyler.parseStatus(mainObject.optString("online_icon_color"));
		} else {
			onlineIcon = mainObject.optBoolean("is_online") ? 1 : 0;
			onlineColor = -1;
		}

		friendCount = mainObject.optInt("friend_count");
		likeCount = mainObject.optInt("like_count");
		blockChecked = mainObject.optBoolean("block_done_check");
		// Only presence matters: a like_link key with any value, even JSON null, makes this false.
		likeLinkMissing = !mainObject.has("like_link");
		superLiked = mainObject.optBoolean("is_super_liked");

		canBeCalled = mainObject.optBoolean("can_be_called", false);

		addStoryEnabled = mainObject.optBoolean("add_story_enabled");
		ownedStoryCount = mainObject.optInt("owned_story_count", 0);
		requiredCoinToAddStory = mainObject.optInt("required_coin_to_add_story");
		totalUserCoins = mainObject.optInt("total_user_coins");
		ownerLikesTotal = mainObject.optInt("owner_likes_total");

		JSONObject containerViewObject = mainObject.optJSONObject("container_view");

		// optString returns an empty string for a missing type, so equals never sees null.
		if (containerViewObject != null && containerViewObject.optString("type").equals("json")) {
			containerView = containerViewObject.optJSONObject("view");
		}

		// ProfileDetails reads this same top-level object, picking its own user, redeem and
		// personalinfo_array keys.
		details = new ProfileDetails(mainObject);
		initialized = true;
		// Clearing first stops a reparse from appending duplicates. For example, 2 accepted and 3
		// nonexistent gifts give five entries and acceptedGiftCount 2. Without a gifts object the
		// list ends empty, but both counts keep their old values.
		gifts.clear();
		JSONObject giftsObject = mainObject.optJSONObject("gifts");
		if (giftsObject != null) {
			pendingGiftCount = giftsObject.optInt("pendingCount");
			JSONArray acceptedGiftsArray = giftsObject.optJSONArray("accepted");
			for (int i = 0; i < acceptedGiftsArray.length(); ++i) {
				gifts.add(new Gift(acceptedGiftsArray.optJSONObject(i), true));
			}
			acceptedGiftCount = acceptedGiftsArray.length();
			JSONArray nonexistentGiftsArray = giftsObject.optJSONArray("nonexistent");
			for (int i = 0; i < nonexistentGiftsArray.length(); ++i) {
				gifts.add(new Gift(nonexistentGiftsArray.optJSONObject(i), false));
			}
		}

		// Each element is handed to a fresh StoryParser; the list is rebuilt from scratch every
		// parse.
		stories.clear();
		JSONArray storiesArray = mainObject.optJSONArray("stories");
		if (storiesArray != null) {
			for (int i = 0; i < storiesArray.length(); ++i) {
				stories.add(new StoryParser().parse(storiesArray.optJSONObject(i)));
			}
		}

		// The distance text fills locationText only when it is empty and distance is enabled;
		// location_text "" with isDistanceEnabled true takes usersDistanceToMe.
		if (TextUtils.isEmpty(locationText) && mainObject.optBoolean("isDistanceEnabled", false)) {
			locationText = mainObject.optString("usersDistanceToMe");
		}

		photoUploadingLimit = mainObject.optInt("photo_uploading_limit", 0);
		photoUploadingDisabledMessage = mainObject.optString("photo_uploading_disabled_message", "");

		followersCount = mainObject.optInt("followers_count");
		followingCount = mainObject.optInt("following_count");
		following = mainObject.optBoolean("is_following");

		// A non-null redeem sets both values. If it is not an object, getJSONObject throws, the
		// exception goes to Crashlytics and the old values stay. Absence or null resets them to
		// null and 0.
		if (mainObject.has("redeem") && !mainObject.isNull("redeem")) {
			try {
				JSONObject redeemObject = mainObject.getJSONObject("redeem");
				redeemUrl = redeemObject.optString("url");
				redeemPoints = redeemObject.optInt("points");
			} catch (JSONException jsone) {
				FirebaseCrashlytics.getInstance().recordException(jsone);
			}
		} else {
			redeemUrl = null;
			redeemPoints = 0;
		}

		whitelisted = mainObject.optBoolean("isWhitelistedUser");
		loggedUserWhitelisted = mainObject.optBoolean("isLoggedUserWhitelisted");
		fanPoints = mainObject.optInt("fan_points");
		fanCount = mainObject.optInt("fan_count");
		// Without a usable candidate_verification, the previous Verification, or null on a fresh
		// instance, is kept.
		if (mainObject.has("candidate_verification") && !mainObject.isNull("candidate_verification")) {
			verification = new Verification(mainObject.optJSONObject("candidate_verification"));
		}
	}

	public String getAvatarUrl() {
		// The avatar is the user_photo_720_0 value, not photo185.
		return getPhotoLarge();
	}

	public String getPhotoLarge() { return photoLarge; }

	public String getPhotoUploadingDisabledMessage() {
		return photoUploadingDisabledMessage;
	}

	public int getPhotoUploadingLimit() {
		return photoUploadingLimit;
	}

	public int getRedeemPoints() {
		return redeemPoints;
	}

	public String getRedeemUrl() {
		return redeemUrl;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public Verification getVerification() {
		return verification;
	}

	public boolean isBlockChecked() {
		return blockChecked;
	}

	public boolean isCallable() {
		return canBeCalled;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isLoggedUserWhitelisted() {
		return loggedUserWhitelisted;
	}

	public void setBlockChecked(boolean checked) {
		this.blockChecked = checked;
	}

	public void setDetails(ProfileDetails details) {
		this.details = details;
	}

	@Override
	public String getUsername() {
		return username;
	} // username

	@Override
	public boolean isOwner() {
		return owner;
	}

	@Override
	public void setOwner(boolean self) {
		owner = self;
	}

	@Override
	public void setFollowing(boolean following) {
		this.following = following;
	}

	@Override
	public void setUserId(String id) {
		userId = id;
	}

	@Override
	public boolean isFollowing() {
		return following;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setFollowersCount(int followers) {
		followersCount = followers;
	}

	@Override
	public void setUsername(String name) {
		username = name;
	}

	@Override
	public void setProfileSettings(ProfileSettings settings) {
		// The settings must be a ProfileDetails; any other ProfileSettings implementation makes
		// this cast throw ClassCastException.
		setDetails((ProfileDetails) settings);
	}

	@Override
	public int getFollowersCount() {
		return followersCount;
	}

	public int getAge() {
		return age;
	}

	public String getCountry() {
		return country;
	}

	public String getDisplayNameOrUsername() {
		return TextUtils.isEmpty(displayName) ? username : displayName;
	}

	public String getEmail() {
		return email;
	}

	public int getTotalUserCoins() {
		return totalUserCoins;
	}

	public int getFanCount() {
		return fanCount;
	}

	public int getFanPoints() { return fanPoints; }

	public int getFollowingCount() {
		return followingCount;
	}

	public ArrayList getGifts() {
		return gifts;
	}

	public int getOnlineIcon() {
		return onlineIcon;
	}

	public int getOnlineColor() {
		return onlineColor;
	}

	public ProfileDetails getDetails() {
		return details;
	}

	public int getPhotoCount() {
		return photoCount;
	}
}
