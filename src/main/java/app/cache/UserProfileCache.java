/*
 * Lazily creates one BlockedUsersWarehouse on the first getProfile and returns that instance until
 * clear drops it; the next call then creates a fresh one.
 */
package app.cache;

import repository.StoryRepository;
import warehouse.BlockedUsersWarehouse;

public class UserProfileCache {

    public BlockedUsersWarehouse profile;

    public final StoryRepository streamManager;

    public UserProfileCache(StoryRepository streamManager) {
        this.streamManager = streamManager;
    }

    public BlockedUsersWarehouse getProfile() {
        if (this.profile == null) {
            this.profile = new BlockedUsersWarehouse();
        }
        return this.profile;
    }

    public void clear() {
        profile = null;
    }

}
