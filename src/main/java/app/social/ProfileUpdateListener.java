/*
 * Observer callbacks for profile actions and user updates, also receiving settings changes.
 */
package app.social;

public interface ProfileUpdateListener extends SettingsChangeListener {
    void onProfileAction();

    void onUserUpdated();
}
