/*
 * Holds up to three MessageListPage instances, one per type slot, each built lazily by getItem
 * with the shared StoryRepository. The broadcast methods forward one call to every slot that has
 * been built and skip the empty ones. clear only drops the references, so the next getItem for a
 * slot builds a new page.
 */
package app.cache;

import android.content.Context;

import repository.StoryRepository;
import app.social.MessageListPage;

public class ItemCacheSet {
    public MessageListPage defaultItem;
    public MessageListPage typeTwoItem;
    public MessageListPage typeOneItem;

    public final StoryRepository streamManager;

    public ItemCacheSet(StoryRepository streamManager) {
        this.streamManager = streamManager;
    }

    /**
     * Only the references are cleared; no method is invoked on the pages themselves.
     */
    public void clear() {
        this.defaultItem = null;
        this.typeTwoItem = null;
        this.typeOneItem = null;
    }

    /**
     * Types 1 and 2 each get their own slot, and every other value shares defaultItem. That slot
     * keeps the type it was first built with, so getItem(ctx, 0) followed by getItem(ctx, 5)
     * returns the page constructed with 0.
     */
    public MessageListPage getItem(Context context, int i) {
        if (i == 1) {
            if (this.typeOneItem == null) {
                this.typeOneItem = new MessageListPage(i, this.streamManager);
            }
            return this.typeOneItem;
        } else if (i != 2) {
            if (this.defaultItem == null) {
                this.defaultItem = new MessageListPage(i, this.streamManager);
            }
            return this.defaultItem;
        } else {
            if (this.typeTwoItem == null) {
                this.typeTwoItem = new MessageListPage(i, this.streamManager);
            }
            return this.typeTwoItem;
        }
    }

    /**
     * Null slots are skipped, so calling any broadcast method before getItem has built a page does
     * nothing.
     */
    public void pauseAll() {
        MessageListPage entry = this.defaultItem;
        if (entry != null) {
            entry.clearMessages();
        }
        MessageListPage entry2 = this.typeTwoItem;
        if (entry2 != null) {
            entry2.clearMessages();
        }
        MessageListPage entry3 = this.typeOneItem;
        if (entry3 != null) {
            entry3.clearMessages();
        }
    }

    public void stopAll() {
        MessageListPage feedEntry = this.defaultItem;
        if (feedEntry != null) {
            feedEntry.notifyMarkedRead();
        }
        MessageListPage feedEntry2 = this.typeTwoItem;
        if (feedEntry2 != null) {
            feedEntry2.notifyMarkedRead();
        }
        MessageListPage feedEntry3 = this.typeOneItem;
        if (feedEntry3 != null) {
            feedEntry3.notifyMarkedRead();
        }
    }


    public void releaseAll() {
        MessageListPage feedEntry = this.defaultItem;
        if (feedEntry != null) {
            feedEntry.notifyListenerChanged();
        }
        MessageListPage feedEntry2 = this.typeTwoItem;
        if (feedEntry2 != null) {
            feedEntry2.notifyListenerChanged();
        }

        MessageListPage feedEntry3 = this.typeOneItem;
        if (feedEntry3 != null) {
            feedEntry3.notifyListenerChanged();
        }
    }


    public void resumeAll() {
        MessageListPage entry = this.defaultItem;
        if (entry != null) {
            entry.clearDeletingMessages();
        }
        MessageListPage entry2 = this.typeTwoItem;
        if (entry2 != null) {
            entry2.clearDeletingMessages();
        }
        MessageListPage entry3 = this.typeOneItem;
        if (entry3 != null) {
            entry3.clearDeletingMessages();
        }
    }

    /**
     * Forwards the id to removeMessage on each built page, visiting typeTwoItem first, then
     * defaultItem, then typeOneItem, while the other broadcast methods start with defaultItem.
     */
    public void seekAll(long j) {
        MessageListPage feedEntry = this.typeTwoItem;
        if (feedEntry != null) {
            feedEntry.removeMessage(j);
        }
        MessageListPage feedEntry2 = this.defaultItem;
        if (feedEntry2 != null) {
            feedEntry2.removeMessage(j);
        }
        MessageListPage feedEntry3 = this.typeOneItem;
        if (feedEntry3 != null) {
            feedEntry3.removeMessage(j);
        }
    }
}
