/*
 * Starts the user profile activity for a user id and username from a given activity, and does
 * nothing when the activity is null.
 */
package navigation;

import android.app.Activity;

import mobi.valremex.profile.NdUserProfileActivity;

/**
 * Opens a user's profile screen. Nothing happens without an activity.
 */
public abstract class ProfileNavigator {

    public static void openProfile(Activity activity, String userId, String username) {
        if (activity == null) return;
        NdUserProfileActivity.start(activity, userId, username);
    }

    /**
     * Same as openProfile.
     */
    public static void open(Activity activity, String userId, String username) {
        openProfile(activity, userId, username);
    }
}
