/*
 * Holds the values of one chat photo upload, none reassignable: the conversation, the photo Uri,
 * the sender and receiver ids, and a support-request flag. requestMessagePhotoToken sends only its
 * targetId with the token request, and handleMessagePhotoToken reads the rest to fill the upload's
 * form fields. equals, hashCode and toString cover all five fields, so instances holding the same
 * values act as the same map key.
 */
package app.chat.media;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class MessageUploadParams {
    public final String conversationId;
    public final Uri photoUri;
    public final String sourceId;
    public final String targetId;
    public final boolean isSupportRequest;

    /**
     * Each of the four references is checked here, and the constructor throws if one is null; this
     * is what lets hashCode call hashCode on them without checks.
     */
    public MessageUploadParams(String conversationId, Uri photoUri, String sourceId, String targetId, boolean isSupportRequest) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(photoUri, "photoUri");
        Intrinsics.checkNotNullParameter(sourceId, "sourceId");
        Intrinsics.checkNotNullParameter(targetId, "targetId");
        this.conversationId = conversationId;
        this.photoUri = photoUri;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.isSupportRequest = isSupportRequest;
    }

    public final String getConversationId() {
        return this.conversationId;
    }

    public final Uri getPhotoUri() {
        return this.photoUri;
    }

    public final String getSourceId() {
        return this.sourceId;
    }

    public final String getTargetId() {
        return this.targetId;
    }

    public final boolean isSupportRequest() {
        return this.isSupportRequest;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageUploadParams)) {
            return false;
        }
        MessageUploadParams that = (MessageUploadParams) other;
        if (!Intrinsics.areEqual(this.conversationId, that.conversationId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.photoUri, that.photoUri)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sourceId, that.sourceId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.targetId, that.targetId)) {
            return false;
        }
        return this.isSupportRequest == that.isSupportRequest;
    }

    /**
     * Folds the fields with a multiplier of 31; the support flag adds 1 or 0 last, so two
     * instances differing only in that flag hash exactly one apart.
     */
    public int hashCode() {
        int result = this.conversationId.hashCode();
        result = result * 31 + this.photoUri.hashCode();
        result = result * 31 + this.sourceId.hashCode();
        result = result * 31 + this.targetId.hashCode();
        return result * 31 + (this.isSupportRequest ? 1 : 0);
    }

    /**
     * Prints every field in declaration order, e.g. MessageUploadParams(conversationId=c1, ...,
     * isSupportRequest=false).
     */
    public String toString() {
        String conversationId = this.conversationId;
        Uri photoUri = this.photoUri;
        String sourceId = this.sourceId;
        String targetId = this.targetId;
        boolean isSupportRequest = this.isSupportRequest;
        return "MessageUploadParams(conversationId=" + conversationId + ", photoUri=" + photoUri + ", sourceId=" + sourceId + ", targetId=" + targetId + ", isSupportRequest=" + isSupportRequest + ")";
    }
}
