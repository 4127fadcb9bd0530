/*
 * Keeps one UserStoryListFragment per user id, creating it on first request with a fresh
 * StoryParser as its repository and returning the same object until remove or clear drops it.
 */
package app.story;

import java.util.HashMap;
import java.util.Map;

import parsers.StoryParser;

public class UserStoryCache {

    public final Map<String, UserStoryListFragment> lists = new HashMap<>();

    public UserStoryListFragment getList(String userId) {
        UserStoryListFragment storyListFragment = lists.get(userId);
        if (storyListFragment == null) {
            storyListFragment = new UserStoryListFragment(new StoryParser(), userId);
            lists.put(userId, storyListFragment);
        }
        return storyListFragment;
    }

    public void clear() {
        lists.clear();
    }

    public void remove(String userId) {
        lists.remove(userId);
    }
}
