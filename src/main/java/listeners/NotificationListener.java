package listeners;

/**
 * Live stream notices: a text notification, and the connection being lost and regained.
 */
public interface NotificationListener {

    void onNotification(String notification);

    void onReconnecting();

    void onConnected();
}
