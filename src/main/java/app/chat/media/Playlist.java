/*
 * Holds one conversation's state for the message screen as public mutable fields with getters and
 * setters, and a nested type holds each message. Many accessors have names that do not match the
 * field they reach, so several names lead to the same value: getLevel and getStrangerRead return
 * one int, and Track's getGenre and getFromId return one sender id. Every setter stores its
 * argument as given, with no checks or copies. Because the fields are public, code may also read
 * or write them directly without the methods.
 */
package app.chat.media;

import java.util.ArrayList;

/**
 * One conversation of the message screen: the other user, the conversation flags from msg_read
 * and the messages (tracks) in time order. The message adapter reads the same data under its own
 * names.
 */
public class Playlist {

    /**
     * Created once and never replaced. getMessages and getTracks hand out this same list, so a
     * change made through either name, or through the public field, shows in all three.
     */
    public final ArrayList<Track> messages = new ArrayList<>();
    public String conversationId;
    public String ownerId;
    public String otherUserId;
    public String otherUsername;
    public String displayName;
    public int age;
    public String photoUrl;
    public boolean blocked;
    public boolean subscribed;
    public boolean verified;
    public boolean systemUser;
    public boolean directSocial;
    public boolean callable;
    public boolean assistant;
    public boolean supportRequest;
    /**
     * Both online-icon values are plain ints, stored and returned as given with no range check.
     */
    public int onlineIconFilled;
    public int onlineIconColor;
    public String senderName;
    public String senderPhoto;
    public boolean senderVerified;
    public boolean senderSubscribed;
    /**
     * Stored as given and not derived from messages.size(), so it can differ from the list length
     * after add or remove calls here.
     */
    public int messageCount;
    public int strangerRead;
    /**
     * A plain index into messages that nothing here keeps in step with the list. addMessage and
     * removeMessage leave it unchanged, so after an earlier message is removed the caller must set
     * it again.
     */
    public int lastOwnMessageIndex;
    public boolean active;
    /**
     * These flags and warningShown below start false, so photo and video deletion, link parsing
     * and the warning look stay off until their setters run. Each one is read back through a
     * getter with an unrelated name.
     */
    public boolean photoDeleteEnabled;
    public boolean videoDeleteEnabled;
    public boolean linkParsingEnabled;
    public boolean warningShown;

    public ArrayList<Track> getMessages() {
        return messages;
    }

    public ArrayList<Track> getTracks() {
        return messages;
    }

    /**
     * Delegates to ArrayList.get, so an index outside 0 to size minus 1 throws
     * IndexOutOfBoundsException. getTrack below reads the same list in the same way.
     */
    public Track getMessage(int index) {
        return messages.get(index);
    }

    public Track getTrack(int index) {
        return messages.get(index);
    }

    /**
     * Appends at the end, so the list order is the order of the add calls; addTrack does the same.
     */
    public void addMessage(Track track) {
        messages.add(track);
    }

    public void addTrack(Track track) {
        messages.add(track);
    }

    /**
     * ArrayList.remove matches with equals, and Track does not override it, so only this very
     * object is removed, at its first occurrence. A separate Track with the same id stays in the
     * list.
     */
    public void removeMessage(Track track) {
        messages.remove(track);
    }

    public String getConversationId() {
        return conversationId;
    }

    /**
     * Sets only the Playlist's own id. Each Track keeps its own conversationId, which this does
     * not update.
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(String otherUserId) {
        this.otherUserId = otherUserId;
    }

    public String getOtherUsername() {
        return otherUsername;
    }

    public void setOtherUsername(String otherUsername) {
        this.otherUsername = otherUsername;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * No getter exists for this flag. hasPlainAvatar below reads it inverted, so
     * setSubscribed(true) makes hasPlainAvatar return false.
     */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Subscribed users get the framed avatar; everyone else the plain one.
     */
    public boolean hasPlainAvatar() {
        return !subscribed;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isSystemUser() {
        return systemUser;
    }

    public void setSystemUser(boolean systemUser) {
        this.systemUser = systemUser;
    }

    /**
     * directSocial, senderName, senderPhoto, senderVerified, senderSubscribed, active and
     * supportRequest are set through methods here, but only the public fields give them back.
     */
    public void setDirectSocial(boolean directSocial) {
        this.directSocial = directSocial;
    }

    public boolean isCallable() {
        return callable;
    }

    public void setCallable(boolean callable) {
        this.callable = callable;
    }

    public void setAssistant(boolean assistant) {
        this.assistant = assistant;
    }

    /**
     * An assistant user has no profile to open.
     */
    public boolean isProfileHidden() {
        return assistant;
    }

    public void setSupportRequest(boolean supportRequest) {
        this.supportRequest = supportRequest;
    }

    public int getOnlineIconFilled() {
        return onlineIconFilled;
    }

    public void setOnlineIconFilled(int onlineIconFilled) {
        this.onlineIconFilled = onlineIconFilled;
    }

    public int getOnlineIconColor() {
        return onlineIconColor;
    }

    public void setOnlineIconColor(int onlineIconColor) {
        this.onlineIconColor = onlineIconColor;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setSenderPhoto(String senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    public void setSenderVerified(boolean senderVerified) {
        this.senderVerified = senderVerified;
    }

    public void setSenderSubscribed(boolean senderSubscribed) {
        this.senderSubscribed = senderSubscribed;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getStrangerRead() {
        return strangerRead;
    }

    public void setStrangerRead(int strangerRead) {
        this.strangerRead = strangerRead;
    }

    /**
     * The other user's read state of the own messages (stranger_read).
     */
    public int getLevel() {
        // Same value as getStrangerRead, because both read the one field, so setStrangerRead
        // changes both.
        return strangerRead;
    }

    public void setLastOwnMessageIndex(int lastOwnMessageIndex) {
        this.lastOwnMessageIndex = lastOwnMessageIndex;
    }

    /**
     * The index of the last message the signed-in user sent.
     */
    public int getSelectedIndex() {
        return lastOwnMessageIndex;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPhotoDeleteEnabled(boolean photoDeleteEnabled) {
        this.photoDeleteEnabled = photoDeleteEnabled;
    }

    /**
     * Whether own photo messages may be deleted.
     */
    public boolean isLoading() {
        return photoDeleteEnabled;
    }

    public void setVideoDeleteEnabled(boolean videoDeleteEnabled) {
        this.videoDeleteEnabled = videoDeleteEnabled;
    }

    /**
     * Whether own video messages may be deleted.
     */
    public boolean isReady() {
        return videoDeleteEnabled;
    }

    public void setLinkParsingEnabled(boolean linkParsingEnabled) {
        this.linkParsingEnabled = linkParsingEnabled;
    }

    /**
     * Whether links in text messages are made clickable.
     */
    public boolean isSelected() {
        return linkParsingEnabled;
    }

    public void setWarningShown(boolean warningShown) {
        this.warningShown = warningShown;
    }

    /**
     * Whether the conversation is shown with the warning look.
     */
    public boolean isVisible() {
        return warningShown;
    }

    /**
     * One message of the conversation, as parsed from "msgs" or added locally while sending.
     */
    public static class Track {

        /**
         * getTitle returns this id, and setId is the only method that writes it.
         */
        public String id;
        public String senderId;
        public String toId;
        public String body;
        public String date;
        /**
         * Set by setConversationId and read only through the field. The Playlist's own
         * conversationId is a separate field.
         */
        public String conversationId;
        public long secondsAgo;
        public String translation;
        public String type;
        public String thumbnailUrl;
        public String videoUrl;
        public String stickerId;
        public String stickerSetId;
        public String audioUrl;
        public ArrayList waveform;
        public String duration;
        public boolean listened;
        public String objectId;
        public boolean deleted;
        /**
         * smallUrl and bigUrl are separate strings: setSmallUrl feeds getCoverUrl, while getBigUrl
         * returns bigUrl.
         */
        public String smallUrl;
        public String bigUrl;
        public String linkUrl;
        public String status;
        public String privateVideoId;
        public boolean uploading;
        public boolean locked;

        public void setId(String id) {
            this.id = id;
        }

        /**
         * The message id, as the unlock request takes it.
         */
        public String getTitle() {
            return id;
        }

        public String getFromId() {
            return senderId;
        }

        public void setFromId(String fromId) {
            this.senderId = fromId;
        }

        /**
         * getGenre and setGenre reach senderId exactly as getFromId and setFromId do, so the four
         * are interchangeable.
         */
        public String getGenre() {
            return senderId;
        }

        public void setGenre(String fromId) {
            this.senderId = fromId;
        }

        public void setToId(String toId) {
            this.toId = toId;
        }

        /**
         * Returns the recipient id stored by setToId. getAlbum below gives the body and getArtist
         * the date string, each as stored.
         */
        public String getFilePath() {
            return toId;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getAlbum() {
            return body;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getArtist() {
            return date;
        }

        public void setConversationId(String conversationId) {
            this.conversationId = conversationId;
        }

        public void setSecondsAgo(long secondsAgo) {
            this.secondsAgo = secondsAgo;
        }

        /**
         * Returns secondsAgo as a long with no conversion. It is separate from the duration string
         * read by getDuration.
         */
        public long getDurationSeconds() {
            return secondsAgo;
        }

        public void setTranslation(String translation) {
            this.translation = translation;
        }

        /**
         * Returns the translation text stored by setTranslation.
         */
        public String getMimeType() {
            return translation;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * getFormat and setFormat use the type field, the same one setType writes.
         */
        public String getFormat() {
            return type;
        }

        public void setFormat(String type) {
            this.type = type;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        /**
         * The video's thumbnail.
         */
        public String getYear() {
            return thumbnailUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        /**
         * Returns videoUrl. getComposer below returns stickerId, and getAlbumArt returns
         * stickerSetId.
         */
        public String getChecksum() {
            return videoUrl;
        }

        public void setStickerId(String stickerId) {
            this.stickerId = stickerId;
        }

        public String getComposer() {
            return stickerId;
        }

        public void setStickerSetId(String stickerSetId) {
            this.stickerSetId = stickerSetId;
        }

        public String getAlbumArt() {
            return stickerSetId;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public void setWaveform(ArrayList waveform) {
            this.waveform = waveform;
        }

        /**
         * Returns the stored waveform list itself, not a copy. It is a raw ArrayList, so element
         * types are not checked when it is read.
         */
        public ArrayList getChapters() {
            return waveform;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        /**
         * Same string as getDuration, because both read the duration field.
         */
        public String getDurationText() {
            return duration;
        }

        public boolean isListened() {
            return listened;
        }

        public void setListened(boolean listened) {
            this.listened = listened;
        }

        /**
         * Reports the listened flag, the same value isListened gives.
         */
        public boolean isDownloaded() {
            return listened;
        }

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        /**
         * deleted, privateVideoId and uploading have setters only, so code reads them through the
         * public fields.
         */
        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setSmallUrl(String smallUrl) {
            this.smallUrl = smallUrl;
        }

        /**
         * The small image, shown over locked media.
         */
        public String getCoverUrl() {
            return smallUrl;
        }

        public void setBigUrl(String bigUrl) {
            this.bigUrl = bigUrl;
        }

        public String getBigUrl() {
            return bigUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        /**
         * Returns linkUrl as set by setLinkUrl.
         */
        public String getStreamUrl() {
            return linkUrl;
        }

        public String getStatus() {
            return status;
        }

        /**
         * getStatus and getSourceUri both return this value.
         */
        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * The send state of a local message ("sending", "notsent"), or null.
         */
        public String getSourceUri() {
            return status;
        }

        public void setPrivateVideoId(String privateVideoId) {
            this.privateVideoId = privateVideoId;
        }

        public void setUploading(boolean uploading) {
            this.uploading = uploading;
        }

        /**
         * A received photo or video stays locked until it is unlocked.
         */
        public boolean isFavorite() {
            return locked;
        }

        /**
         * Writes the same locked field that isFavorite reads. A message added locally starts
         * unlocked, because a boolean field defaults to false.
         */
        public void setFavorite(boolean locked) {
            this.locked = locked;
        }
    }
}
