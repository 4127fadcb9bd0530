package contract;

/**
 * A row of a conversation list.
 */
public interface ChatItem {

	long getConversationId();

	boolean isPending();

	void setPending(boolean pending);

	void setRead(boolean read);
}
