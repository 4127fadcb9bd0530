package listeners;

import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamChannelMessageItem;

/**
 * Live stream chat events: join messages, new messages and a blocked user whose messages go.
 */
public interface MessageListener {

    void onBlockUser(String userId);

    void onJoinedMessage(LiveStreamChannelMessageItem joinedMessage);

    void onNewMessage(LiveStreamChannelMessageItem messageItem);
}
