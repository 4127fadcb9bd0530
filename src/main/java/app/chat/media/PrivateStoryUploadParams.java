/*
 * Holds the seven values for one private story video upload in final fields, with getters and
 * value-based equals, hashCode and toString. Two instances with the same seven values are equal
 * and hash alike, so they act as one key in hash-based collections.
 */
package app.chat.media;

import android.net.Uri;

import java.util.Objects;

public final class PrivateStoryUploadParams {
    /**
     * The fields are public as well as exposed through getters, but being final they can't be
     * reassigned after construction.
     */
    public final String conversationId;
    public final Uri videoUri;
    public final String description;
    public final boolean isLockedStory;
    public final boolean isSupportRequest;
    public final int storyPrice;
    public final String targetId;

    /**
     * Stores the arguments as given, without checks. Any object field may be null, and storyPrice
     * may be zero or negative.
     */
    public PrivateStoryUploadParams(String conversationId,
                                    Uri videoUri,
                                    String description,
                                    boolean isLockedStory,
                                    boolean isSupportRequest,
                                    int storyPrice,
                                    String targetId) {
        this.conversationId = conversationId;
        this.videoUri = videoUri;
        this.description = description;
        this.isLockedStory = isLockedStory;
        this.isSupportRequest = isSupportRequest;
        this.storyPrice = storyPrice;
        this.targetId = targetId;
    }

    public final String getConversationId() {
        return conversationId;
    }

    public final String getDescription() {
        return description;
    }

    public final int getStoryPrice() {
        return storyPrice;
    }

    public final String getTargetId() {
        return targetId;
    }

    public final Uri getVideoUri() {
        return videoUri;
    }

    @Override
    public boolean equals(Object o) {
        // Compares all seven fields; object fields go through Objects.equals, so two nulls count
        // as equal and a null never throws.
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, and because the class is final no subclass can make the
        // comparison asymmetric.
        if (!(o instanceof PrivateStoryUploadParams)) {
            return false;
        }
        PrivateStoryUploadParams other = (PrivateStoryUploadParams) o;
        if (!Objects.equals(conversationId, other.conversationId)) {
            return false;
        }
        if (!Objects.equals(videoUri, other.videoUri)) {
            return false;
        }
        if (!Objects.equals(description, other.description)) {
            return false;
        }
        if (isLockedStory != other.isLockedStory) {
            return false;
        }
        if (isSupportRequest != other.isSupportRequest) {
            return false;
        }
        if (storyPrice != other.storyPrice) {
            return false;
        }
        if (!Objects.equals(targetId, other.targetId)) {
            return false;
        }
        return true;
    }

    public final boolean isLockedStory() {
        return isLockedStory;
    }

    public final boolean isSupportRequest() {
        return isSupportRequest;
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields in the same order with multiplier 31, counting nulls as 0
        // and booleans as 1 or 0, so equal objects get equal hashes. For example, with all object
        // fields null, both flags false and storyPrice 5, the result is 5 after the price step and
        // 155 after the final targetId step.
        int result = conversationId == null ? 0 : conversationId.hashCode();
        result = result * 31 + (videoUri == null ? 0 : videoUri.hashCode());
        result = result * 31 + (description == null ? 0 : description.hashCode());
        result = result * 31 + (isLockedStory ? 1 : 0);
        result = result * 31 + (isSupportRequest ? 1 : 0);
        result = result * 31 + storyPrice;
        result = result * 31 + (targetId == null ? 0 : targetId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists every field by name in declaration order, and null values print as "null".
        return "PrivateStoryUploadParams(conversationId=" + conversationId + ", videoUri=" + videoUri
                + ", description=" + description + ", isLockedStory=" + isLockedStory
                + ", isSupportRequest=" + isSupportRequest + ", storyPrice=" + storyPrice
                + ", targetId=" + targetId + ")";
    }
}
