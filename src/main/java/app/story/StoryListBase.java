/*
 * Turns adapter positions, which include a header row, into story actions on an observable
 * warehouse list. Deleting sends the request and removes the item locally at once. Watching marks
 * the user verified at once and refreshes the row when the server confirms. Out-of-range positions
 * are recorded and trigger a full data refresh.
 */
package app.story;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import app.pagination.ObservableWarehouse;
import app.user.CurrentUser;

public abstract class StoryListBase extends ObservableWarehouse {

    public final List items = new ArrayList();

    public void deleteStoryAt(int positionThatIncludesHeader) {
        try {
            CurrentUser user = (CurrentUser) getPageSource().getWrappedAdapter().getItem(positionThatIncludesHeader);
            StoryActions.deleteStory(this, user);

            // The adapter position counts the header. It is converted to a data index to remove
            // from items, then to the ad board's raw position for the notification.
            int position = getPageSource().getWrappedAdapter().getDataPosition(positionThatIncludesHeader);
            items.remove(position);
            notifyItemRemoved(getAdBoard().getWrappedAdapter().getRawPosition(position));
        } catch (IndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            notifyDataChanged();
        }
    }

    public void watchStoryAt(final int position) {
        try {
            final CurrentUser user = (CurrentUser) getPageSource().getWrappedAdapter().getItem(position);
            StoryActions.watchStory(this, user, new StoryActions.StoryWatchCallback() {
                @Override
                public void onSuccess(String flash) {
                    user.setVerified(true);
                    // Uses the position as passed in, which still counts the header.
                    updateStoryAt(StoryListBase.this, position);
                }

                @Override
                public void onError(String flash, int errorCode) {
                }
            });
            user.setVerified(true);
        } catch (IndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            notifyDataChanged();
        }
    }

    public static void updateStoryAt(StoryListBase storyList, int position) {
        storyList.notifyItemUpdated(position);
    }
}
