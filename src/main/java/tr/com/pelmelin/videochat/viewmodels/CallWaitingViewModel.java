/*
 * Flattens either a callee-side or a caller-side call payload into one holder that is read through
 * getters. Each constructor maps its own payload onto the same set of fields, and values the
 * caller payload lacks get fixed defaults or stay null. Most fields are final; only the invitation
 * delay, the hang-up dialog flag, the lost-chance dialog data, the match signaling username and
 * the top description text and type can change afterwards through setters.
 */
package tr.com.pelmelin.videochat.viewmodels;

import tr.com.pelmelin.videochat.pojos.LostYourChanceDialogData;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo;

public class CallWaitingViewModel {

	/**
	 * The final fields are fixed by whichever constructor runs; userPhoto720Blurred and
	 * acceptAndEarnText are non-final but have no setter, so they too keep their constructor
	 * values.
	 */
	private final int userId;
	private final String userPhoto;
	private final String userPhoto720;
	private String userPhoto720Blurred;
	private final String displayName;
	private final String realDisplayName;
	private final int waitDuration;
	private final String userCoins;
	private String matchSignalingUsername;
	private final String signalingUsername;
	private final String signalingToken;
	private final String location;
	private final String gender;
	private final int age;
	private final String showType;
	private final String userPoints;
	private String acceptAndEarnText;
	private LostYourChanceDialogData lostYourChanceDialogData;
	private String topDescriptionText;
	private String topDescriptionType;
	private boolean hangUpDialogShownOnUserClose;
	private int callInvitationDelayMS;
	private final String storyUrl;
	private final boolean isFakeCall;
	private final boolean isMatchVerified;
	private final boolean isMatchSubscribed;

	/**
	 * Callee path: photos, names, location, gender, age and the verified and subscribed flags come
	 * from getCallInfoMe(), userId is the payload's match, and the rest come from the payload
	 * itself.
	 */
	public CallWaitingViewModel(VideoChatDirectCalleeInfo videoChatDirectCalleeInfo) {
		// A null getCallInfoMe() makes this constructor throw NullPointerException at the first
		// getter call.
		VideoChatCallInfo videoChatCallInfo = videoChatDirectCalleeInfo.getCallInfoMe();
		this.userId = videoChatDirectCalleeInfo.getMatch();
		this.userPhoto = videoChatCallInfo.getPhoto();
		this.userPhoto720 = videoChatCallInfo.getPhoto720();
		this.userPhoto720Blurred = videoChatCallInfo.getPhoto720Blurred();
		this.displayName = videoChatCallInfo.getDisplayName();
		this.realDisplayName = videoChatCallInfo.getRealDisplayName();
		this.waitDuration = videoChatDirectCalleeInfo.getWait();
		this.userCoins = videoChatDirectCalleeInfo.getUserCoins();
		this.matchSignalingUsername = videoChatDirectCalleeInfo.getMatchSignalingUsername();
		this.signalingUsername = videoChatDirectCalleeInfo.getSignalingUsername();
		this.signalingToken = videoChatDirectCalleeInfo.getSignalingToken();
		this.location = videoChatDirectCalleeInfo.getCallInfoMe().getLocation();
		this.gender = videoChatDirectCalleeInfo.getCallInfoMe().getGender();
		this.age = videoChatDirectCalleeInfo.getCallInfoMe().getAge();
		this.showType = videoChatDirectCalleeInfo.getShowType();
		this.userPoints = videoChatDirectCalleeInfo.getUserPoints();
		this.acceptAndEarnText = videoChatDirectCalleeInfo.getAcceptAndEarnText();
		this.lostYourChanceDialogData = videoChatDirectCalleeInfo.getLostYourChanceDialogData();
		this.topDescriptionText = videoChatDirectCalleeInfo.getTopDescriptionText();
		this.topDescriptionType = videoChatDirectCalleeInfo.getTopDescriptionType();
		this.hangUpDialogShownOnUserClose = videoChatDirectCalleeInfo.isHangUpDialogShown();
		this.callInvitationDelayMS = videoChatDirectCalleeInfo.getCallInvitationDelayMS();
		this.storyUrl = videoChatDirectCalleeInfo.getStoryUrl();
		this.isFakeCall = videoChatDirectCalleeInfo.getIsFakeCall();
		this.isMatchVerified = videoChatDirectCalleeInfo.getCallInfoMe().isMatchVerified();
		this.isMatchSubscribed = videoChatDirectCalleeInfo.getCallInfoMe().isMatchedSubscribed();
	}

	/**
	 * Caller path: every field is read from the flat caller payload; userPhoto720Blurred,
	 * acceptAndEarnText and lostYourChanceDialogData are not assigned and stay null.
	 */
	public CallWaitingViewModel(VideoChatDirectCallerInfo videoChatDirectCallerInfo) {
		// userId arrives as a String; anything that isn't a decimal int, such as "12a", throws
		// NumberFormatException out of the constructor.
		this.userId = Integer.parseInt(videoChatDirectCallerInfo.getUserId());
		this.userPhoto = videoChatDirectCallerInfo.getPhoto();
		// The caller payload has a single photo, so both photo fields hold the same value.
		this.userPhoto720 = videoChatDirectCallerInfo.getPhoto();
		this.displayName = videoChatDirectCallerInfo.getDisplayName();
		this.realDisplayName = videoChatDirectCallerInfo.getRealDisplayName();
		this.waitDuration = videoChatDirectCallerInfo.getWait();
		this.userCoins = videoChatDirectCallerInfo.getUserCoins();
		// Empty rather than null until setMatchSignalingUsername replaces it.
		this.matchSignalingUsername = "";
		this.signalingUsername = videoChatDirectCallerInfo.getSignalingUsername();
		this.signalingToken = videoChatDirectCallerInfo.getSignalingToken();
		this.location = videoChatDirectCallerInfo.getLocationInfo();
		this.gender = videoChatDirectCallerInfo.getGenderInfo();
		this.age = videoChatDirectCallerInfo.getAgeInfo();
		this.showType = videoChatDirectCallerInfo.getShowType();
		this.userPoints = videoChatDirectCallerInfo.getUserPoints();
		this.topDescriptionText = videoChatDirectCallerInfo.getTopDescriptionText();
		this.topDescriptionType = videoChatDirectCallerInfo.getTopDescriptionType();
		this.hangUpDialogShownOnUserClose = videoChatDirectCallerInfo.isHangUpDialogShown();
		this.callInvitationDelayMS = videoChatDirectCallerInfo.getCallInvitationDelayMS();
		this.storyUrl = videoChatDirectCallerInfo.getStoryUrl();
		// Caller-built models are never flagged as fake calls.
		this.isFakeCall = false;
		this.isMatchVerified = videoChatDirectCallerInfo.isMatchVerified();
		this.isMatchSubscribed = videoChatDirectCallerInfo.isMatchSubscribed();
	}

	/**
	 * Null for a caller-built model.
	 */
	public String getAcceptAndEarnText() {
		return acceptAndEarnText;
	}

	public int getAge() {
		return age;
	}

	public int getCallInvitationDelayMS() {
		return callInvitationDelayMS;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getGender() {
		return gender;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Null for a caller-built model unless setLostYourChanceDialogData has been called.
	 */
	public LostYourChanceDialogData getLostYourChanceDialogData() {
		return lostYourChanceDialogData;
	}

	/**
	 * Returns "" rather than null for a caller-built model until a setter call.
	 */
	public String getMatchSignalingUsername() {
		return matchSignalingUsername;
	}

	public String getRealDisplayName() {
		return realDisplayName;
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

	/**
	 * From getMatch() on the callee path and from the parsed user id on the caller path.
	 */
	public int getUserId() {
		return userId;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	/**
	 * Same value as getUserPhoto for a caller-built model.
	 */
	public String getUserPhoto720() {
		return userPhoto720;
	}

	/**
	 * Null for a caller-built model.
	 */
	public String getUserPhoto720Blurred() {
		return userPhoto720Blurred;
	}

	public String getUserPoints() {
		return userPoints;
	}

	public int getWaitDuration() {
		return waitDuration;
	}

	public boolean isHangUpDialogShownOnUserClose() {
		return hangUpDialogShownOnUserClose;
	}
	
	/**
	 * Always false for a caller-built model; callee-built models copy getIsFakeCall().
	 */
	public boolean isFakeCall() {
		return isFakeCall;
	}
	
	public boolean isMatchVerified() {
		return isMatchVerified;
	}
	
	public boolean isMatchSubscribed() {
		return isMatchSubscribed;
	}

	/**
	 * Lets a holder change the delay after construction, overriding the payload's value.
	 */
	public void setCallInvitationDelayMS(int callInvitationDelayMS) {
		this.callInvitationDelayMS = callInvitationDelayMS;
	}

	public void setHangUpDialogShownOnUserClose(boolean hangUpDialogShownOnUserClose) {
		this.hangUpDialogShownOnUserClose = hangUpDialogShownOnUserClose;
	}

	/**
	 * Also the only way a caller-built model gets lost-chance dialog data.
	 */
	public void setLostYourChanceDialogData(LostYourChanceDialogData lostYourChanceDialogData) {
		this.lostYourChanceDialogData = lostYourChanceDialogData;
	}

	public void setMatchSignalingUsername(String matchSignalingUsername) {
		this.matchSignalingUsername = matchSignalingUsername;
	}

	public void setTopDescriptionText(String topDescriptionText) {
		this.topDescriptionText = topDescriptionText;
	}

	public void setTopDescriptionType(String topDescriptionType) {
		this.topDescriptionType = topDescriptionType;
	}

}
