/*
 * Holds seven values, none reassignable: a receiver name and conversation id that must not be
 * null, an initial message and support request URL that may be null, and three flags. equals,
 * hashCode and toString cover all seven fields and handle a null in the two optional strings.
 * Equal values therefore give equal instances and equal hashes.
 */
package app.chat.media;

import kotlin.jvm.internal.Intrinsics;

public final class MessageViewIntentParams {
    public final String receiverName;
    public final String conversationId;
    public final String initialMessage;
    public final boolean isSupportRequest;
    public final boolean isAssistant;
    public final String supportRequestUrl;
    public final boolean isActive;

    /**
     * Only receiverName and conversationId are checked, and the constructor throws if either is
     * null; initialMessage and supportRequestUrl are stored as given, null included.
     */
    public MessageViewIntentParams(String receiverName, String conversationId, String initialMessage, boolean isSupportRequest, boolean isAssistant, String supportRequestUrl, boolean isActive) {
        Intrinsics.checkNotNullParameter(receiverName, "receiverName");
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        this.receiverName = receiverName;
        this.conversationId = conversationId;
        this.initialMessage = initialMessage;
        this.isSupportRequest = isSupportRequest;
        this.isAssistant = isAssistant;
        this.supportRequestUrl = supportRequestUrl;
        this.isActive = isActive;
    }

    public final String getConversationId() {
        return this.conversationId;
    }

    public final String getInitialMessage() {
        return this.initialMessage;
    }

    public final String getReceiverName() {
        return this.receiverName;
    }

    public final String getSupportRequestUrl() {
        return this.supportRequestUrl;
    }

    public final boolean isActive() {
        return this.isActive;
    }

    public final boolean isAssistant() {
        return this.isAssistant;
    }

    public final boolean isSupportRequest() {
        return this.isSupportRequest;
    }

    /**
     * Fields are compared in declaration order, with Intrinsics.areEqual for the strings, so two
     * null initial messages count as equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageViewIntentParams)) {
            return false;
        }
        MessageViewIntentParams that = (MessageViewIntentParams) other;
        if (!Intrinsics.areEqual(this.receiverName, that.receiverName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.conversationId, that.conversationId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.initialMessage, that.initialMessage)) {
            return false;
        }
        if (this.isSupportRequest != that.isSupportRequest) {
            return false;
        }
        if (this.isAssistant != that.isAssistant) {
            return false;
        }
        if (!Intrinsics.areEqual(this.supportRequestUrl, that.supportRequestUrl)) {
            return false;
        }
        return this.isActive == that.isActive;
    }

    /**
     * Starts from receiverName's hash. For each later field it multiplies by 31 and adds that
     * field's hash: 0 for a null string, 1 or 0 for a flag. For example, with a null
     * initialMessage and null supportRequestUrl and all three flags false, each of those five
     * steps adds 0. Only the two required strings and the repeated multiplications then shape the
     * result.
     */
    public int hashCode() {
        int hash = this.receiverName.hashCode();
        int hashCode = (hash * 31) + this.conversationId.hashCode();
        String initialMessage = this.initialMessage;
        int hash2 = hashCode * 31;
        int hash3 = hash2 + (initialMessage == null ? 0 : initialMessage.hashCode());
        int hash4 = hash3 * 31;
        int hash5 = hash4 + (this.isSupportRequest ? 1 : 0);
        int hash6 = hash5 * 31;
        int assistant = this.isAssistant ? 1 : 0;
        int hash7 = hash6 + assistant;
        int hash8 = hash7 * 31;
        String supportRequestUrl = this.supportRequestUrl;
        int hash9 = hash8 + (supportRequestUrl != null ? supportRequestUrl.hashCode() : 0);
        int hash10 = hash9 * 31;
        int active = this.isActive ? 1 : 0;
        return hash10 + active;
    }

    /**
     * Null optional strings print as the text "null", e.g. initialMessage=null.
     */
    public String toString() {
        String receiverName = this.receiverName;
        String conversationId = this.conversationId;
        String initialMessage = this.initialMessage;
        boolean isSupportRequest = this.isSupportRequest;
        boolean isAssistant = this.isAssistant;
        String supportRequestUrl = this.supportRequestUrl;
        boolean isActive = this.isActive;
        return "MessageViewIntentParams(receiverName=" + receiverName + ", conversationId=" + conversationId + ", initialMessage=" + initialMessage + ", isSupportRequest=" + isSupportRequest + ", isAssistant=" + isAssistant + ", supportRequestUrl=" + supportRequestUrl + ", isActive=" + isActive + ")";
    }
}
