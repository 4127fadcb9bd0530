package app.cache;

import app.data.StoryRepository;
import app.social.UserProfile;

public class UserProfileCache {

    public UserProfile profile;

    public final StoryRepository streamManager;

    public UserProfileCache(StoryRepository streamManager) {
        this.streamManager = streamManager;
    }

    /**
     * Builds the profile on first call and returns the same instance until clear() drops it.
     */
    public UserProfile getProfile() {
        if (this.profile == null) {
            this.profile = new UserProfile(this.streamManager);
        }
        return this.profile;
    }

    public void clear() {
        profile = null;
    }

}
