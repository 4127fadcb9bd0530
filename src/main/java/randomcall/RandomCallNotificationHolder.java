package randomcall;

import mobi.valremex.videochat.pojos.RandomCallNotification;

/**
 * A random call screen that keeps a notification to hand to its search screen.
 */
public interface RandomCallNotificationHolder extends lg.CallListener {

    void setRandomCallNotification(RandomCallNotification randomCallNotification);

    void clearRandomCallNotification();

    /**
     * The search screen has shown the notification, so it is not kept for another one.
     */
    @Override
    default void onCallReady() {
        clearRandomCallNotification();
    }
}
