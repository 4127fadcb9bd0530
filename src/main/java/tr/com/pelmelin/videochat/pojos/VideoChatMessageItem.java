/*
 * Represents one chat message in a video call, holding either a plain-text message or a styled
 * SpannableString. It also carries the sender, photo URL, a live-until value and translation
 * state. Each constructor fills only its own message form and leaves the other null, so readers
 * must check both getMessage and getSpannableMessage. An item may start out waiting for a
 * translation; setTranslatedMessage stores the text and clears that wait. isTranslationShown is a
 * separate flag that starts false. All other changes come through plain setters, and the class is
 * not Parcelable.
 */
package tr.com.pelmelin.videochat.pojos;

import android.text.SpannableString;

import tr.com.pelmelin.videochat.enumerations.VideoChatMessageSenderType;

public class VideoChatMessageItem {
    private String id;
    private String account;
    private String message;
    private SpannableString spannedMessage;
    private String translatedMessage;
    private String photoUrl;
    private VideoChatMessageSenderType sender;
    /**
     * Neither constructor sets this, so it stays 0 until setBackground is called.
     */
    private int background;
    /**
     * isExpired and isSpeechRecognition start false, and only their setters change them.
     */
    private boolean isExpired;
    private boolean isSpeechRecognition;
    private long liveUntilMs;
    private boolean waitingTranslation;
    private boolean isTranslationShown;

    /**
     * Plain-text constructor: spannedMessage stays null, and translatedMessage stays null until
     * setTranslatedMessage is called.
     */
    public VideoChatMessageItem(String id, String account, String message, VideoChatMessageSenderType sender, boolean waitingTranslation, long liveUntilMs, String photoUrl) {
        this.id = id;
        this.account = account;
        this.message = message;
        this.sender = sender;
        this.waitingTranslation = waitingTranslation;
        this.liveUntilMs = liveUntilMs;
        this.photoUrl = photoUrl;
        isTranslationShown = false;
    }

    /**
     * Storing a translation also ends the waiting state, so callers do not need a separate
     * setWaitingTranslation(false). Passing null still clears the flag.
     */
    public void setTranslatedMessage(String translatedMessage) {
        waitingTranslation = false;
        this.translatedMessage = translatedMessage;
    }

    /**
     * Styled-text constructor: message stays null, so getMessage returns null for items built
     * here.
     */
    public VideoChatMessageItem(String id, String account, SpannableString spannedMessage, VideoChatMessageSenderType sender, boolean waitingTranslation, long liveUntilMs, String photoUrl) {
        this.id = id;
        this.account = account;
        this.spannedMessage = spannedMessage;
        this.sender = sender;
        this.waitingTranslation = waitingTranslation;
        this.liveUntilMs = liveUntilMs;
        this.photoUrl = photoUrl;
        isTranslationShown = false;
    }

    public String getAccount() {
        return account;
    }

    public int getBackground() {
        return background;
    }

    public String getId() {
        return id;
    }

    public long getLiveUntilMs() {
        return liveUntilMs;
    }

    public String getMessage() {
        return message;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public VideoChatMessageSenderType getSender() {
        return sender;
    }

    public SpannableString getSpannableMessage() {
        return spannedMessage;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public boolean isSpeechRecognition() {
        return isSpeechRecognition;
    }

    public boolean isTranslationShown() {
        return isTranslationShown;
    }

    public boolean isWaitingTranslation() {
        return waitingTranslation;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setExpired(boolean expired) {
        this.isExpired = expired;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The int argument is widened to long and stored in the same field as the long overload.
     */
    public void setLiveUntilMs(int liveUntilMs) {
        this.liveUntilMs = liveUntilMs;
    }

    public void setLiveUntilMs(long liveUntilMs) {
        this.liveUntilMs = liveUntilMs;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setSender(VideoChatMessageSenderType sender) {
        this.sender = sender;
    }

    public void setSpeechRecognition(boolean speechRecognition) {
        this.isSpeechRecognition = speechRecognition;
    }

    /**
     * Only records the flag; it does not check whether translatedMessage has been set.
     */
    public void setTranslationShown(boolean isTranslationShown) {
        this.isTranslationShown = isTranslationShown;
    }

    public void setWaitingTranslation(boolean waitingTranslation) {
        this.waitingTranslation = waitingTranslation;
    }
}
