package lg;

/**
 * Told when the random call search screen has shown the pending call notification.
 */
public interface CallListener {

    void onCallReady();
}
