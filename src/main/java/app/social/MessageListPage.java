/*
 * Holds one mode's paged list of conversation items, read from "msg/page/<userId>/<mode>/<page>",
 * and sends bulk delete and mark-read requests for them. loadNextPage sends its replies to
 * conversationsCallback, which appends them. fetchPage always asks for page 0 and sends the reply
 * to refreshCallback, which replaces the page and empties the pending-deletion list. Both
 * callbacks overwrite the whitelisted flag. removeMessage and clearMessages change items locally
 * and redraw the list. The notify methods then tell the single listener field, or every observer
 * that implements MessageListener.
 */
package app.social;

import contract.ChatItem;
import repository.StoryRepository;
import network.ApiRequests;
import app.pagination.PaginatedWarehouse;
import app.pagination.WarehouseObserver;
import app.support.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import mobi.valremex.app.CoreApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListPage extends PaginatedWarehouse {
    public final String mUrlPrefix;
    public final List mMessagesList;
    /**
     * Only emptied by this class, on each refresh reply and in clearDeletingMessages. Its size is
     * shown in toString.
     */
    public final List mDeletingMessages;
    public final StoryRepository user;
    /**
     * Overwritten by every page or refresh reply; optBoolean gives false when "is_whitelisted" is
     * absent.
     */
    public boolean whitelisted;
    public final int mode;
    public MessageListener listener;
    /**
     * Stays null unless mode is 0, 1 or 2, so getAdBoard returns null for any other mode.
     */
    public ItemList adapter;
    public final ApiRequests.ResponseListener2<JSONObject> conversationsCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean isCache, boolean isRefresh) {
            // Adds the reply's "conversations" array after the items already held, then tells
            // observers a page arrived.
            appendPage(mMessagesList, json, "conversations", user, adapter, isCache, isRefresh);
            whitelisted = json.optBoolean("is_whitelisted");
            notifyWarehouseLoaded();
        }
    };
    public final ApiRequests.ResponseListener2<JSONObject> refreshCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject json, boolean isCache, boolean isRefresh) {
            // Pending deletions are dropped before page 0 replaces the list, so a refresh never
            // carries them over.
            mDeletingMessages.clear();
            updatePage(mMessagesList, json, "conversations", user, adapter, isCache, isRefresh);
            whitelisted = json.optBoolean("is_whitelisted");
            onLoadFinished();
        }
    };
    public ApiRequests.ResponseListener2<JSONObject> deleteCallback;
    public final ApiRequests.ResponseListener2<JSONObject> markReadCallback;
    public final ApiRequests.ResponseListener2<JSONObject> deleteMultipleCallback;
    public final ApiRequests.ResponseListener2<JSONObject> markAllReadCallback;

    public MessageListPage(int mode, StoryRepository user) {
        // Each field is bound to its handler here: deleteCallback to handleDeleteResponse,
        // markReadCallback to handleDeleteAllResponse, deleteMultipleCallback to
        // handleMarkReadResponse and markAllReadCallback to handleHideResponse. The request
        // methods choose a field, so these bindings decide which handler runs.
        deleteCallback = this::handleDeleteResponse;
        markReadCallback = this::handleDeleteAllResponse;
        deleteMultipleCallback = this::handleMarkReadResponse;
        markAllReadCallback = this::handleHideResponse;
        this.user = user;
        String userId = mobi.valremex.app.CoreApplication.getInstance().getUserAuthenticationData().getUserId();
        this.mode = mode;
        // With user id "42" and mode 1 the prefix is "msg/page/42/1/". Page 3 is then requested as
        // "msg/page/42/1/3".
        mUrlPrefix = "msg/page/" + userId + "/" + mode + '/';
        mMessagesList = new ArrayList();
        mDeletingMessages = new ArrayList();
        if (mode == 0 || mode == 1 || mode == 2) {
            this.adapter = ItemList.of(this.mMessagesList);
        }

    }

    @Override
    public void loadNextPage() {
        // The next page number is appended to the mode's prefix; conversationsCallback appends the
        // reply.
        this.requestSimple(0, this.mUrlPrefix + this.getNextPage(), null, this.conversationsCallback);
    }

    @Override
    public void destroy(int id) {
    }

    /**
     * On success it calls releaseAll on the cache manager. A non-null "flash" is shown whether or
     * not the call succeeded.
     */
    private void handleDeleteResponse(JSONObject json, boolean isCache, boolean isRefresh) {
        if (json.optBoolean("success")) {
            CoreApplication.getInstance().getCacheManager().releaseAll();
        }

        if (!json.isNull("flash")) {
            showToast(json.optString("flash"));
        }

    }

    /**
     * Handles mark_as_read_multiple replies. Success calls stopAll on the cache manager; a failure
     * only shows the flash, if any.
     */
    private void handleDeleteAllResponse(JSONObject json, boolean isCache, boolean isRefresh) {
        if (json.optBoolean("success")) {
            CoreApplication.getInstance().getCacheManager().stopAll();
        } else {
            if (!json.isNull("flash")) {
                showToast(json.optString("flash"));
            }

        }
    }

    /**
     * Handles both delete_multiple and delete_multiple_with_excepts replies. Success calls
     * resumeAll; a failure only shows the flash, if any.
     */
    private void handleMarkReadResponse(JSONObject json, boolean isCache, boolean isRefresh) {
        if (json.optBoolean("success")) {
            CoreApplication.getInstance().getCacheManager().resumeAll();
        } else {
            if (!json.isNull("flash")) {
                showToast(json.optString("flash"));
            }

        }
    }

    /**
     * Handles mark_all_as_read replies and branches on "flash", not "success". A null or absent
     * flash shows a fixed string resource. Any flash value calls pauseAll and is not shown.
     */
    private void handleHideResponse(JSONObject json, boolean isCache, boolean isRefresh) {
        if (json.isNull("flash")) {
            this.showToastRes(2132017374);
        } else {
            CoreApplication.getInstance().getCacheManager().pauseAll();
        }

    }

    @Override
    public ItemList getAdBoard() {
        return this.adapter;
    }

    public boolean isWhitelisted() {
        return this.whitelisted;
    }

    @Override
    public boolean isInitialized2() {
        // True once any item is held, so an empty first page leaves the page uninitialized.
        return !this.mMessagesList.isEmpty();
    }

    public void markAllAsRead() {
        this.requestSimple(0, "msg/mark_all_as_read", null, this.markAllReadCallback);
    }

    @Override
    public void fetchPage(boolean ignoreCache) {
        // A refresh always targets page 0; ignoreCache decides whether a cached copy may answer.
        this.requestCached(0, this.mUrlPrefix + "0", null, this.refreshCallback, ignoreCache);
    }

    public void notifyListenerChanged() {
        // The list is reloaded before onDeleted fires, so the listener sees the reloaded state.
        reload();
        if (this.listener != null) {
            this.listener.onDeleted();
        }

    }

    /**
     * Handles only the first item with a matching id. Mode 1 takes the item out of the list; every
     * other mode keeps it in place and sets its read flag. Null entries are skipped.
     */
    public void removeMessage(long messageId) {
        for (int i = 0; i < this.mMessagesList.size(); ++i) {
            ChatItem messageItem = (ChatItem) this.mMessagesList.get(i);
            if (messageItem != null && messageItem.getConversationId() == messageId) {
                if (this.mode == 1) {
                    this.mMessagesList.remove(i);
                    this.notifyDataChanged();
                } else {
                    messageItem.setRead(true);
                    this.notifyDataChanged();
                }
                break;
            }
        }

    }

    public int getMessageCount() {
        // Returns -1 while more pages remain. Once the next page is -1, it returns the count held,
        // e.g. 12 items gives 12.
        return this.getNextPage() != -1 ? -1 : this.mMessagesList.size();
    }

    public void deleteMultipleWithExcepts(ArrayList<? extends ChatItem> messages) {
        JSONArray arr = new JSONArray();
        Iterator iterator = messages.iterator();

        while (iterator.hasNext()) {
            ChatItem message = (ChatItem) iterator.next();
            arr.put(message.getConversationId());
        }

        // The ids go as one JSON array string, e.g. items 5 and 9 give excepts "[5,9]". The mode
        // is sent so the server knows which list the exceptions refer to.
        HashMap params = new HashMap<String, String>();
        params.put("excepts", arr.toString());
        params.put("mode", String.valueOf(this.mode));
        this.requestCached(1, "msg/delete_multiple_with_excepts", params, this.deleteMultipleCallback, false);
    }

    @Override
    public String toString() {
        return super.toString() + ", mMode=" + this.mode + ", mMessagesList.size()=" + this.mMessagesList.size() + ", mDeletingMessages.size()=" + this.mDeletingMessages.size();
    }

    public void deleteMultiple(ArrayList<? extends ChatItem> messageItems) {
        JSONArray arr = new JSONArray();
        Iterator iterator = messageItems.iterator();

        while (iterator.hasNext()) {
            ChatItem messageItem = (ChatItem) iterator.next();
            arr.put(messageItem.getConversationId());
        }

        // Same encoding as deleteMultipleWithExcepts, under "deleteIds" and without the mode; the
        // reply goes to the same handler.
        HashMap params = new HashMap<String, String>();
        params.put("deleteIds", arr.toString());
        this.requestCached(1, "msg/delete_multiple", params, this.deleteMultipleCallback, false);
    }

    /**
     * Mode 1 drops every item; modes 0 and 2 keep the items and set each one's read flag. For
     * any other mode the list is untouched, but the notify, reload and listener steps still run.
     */
    public void clearMessages() {
        switch (this.mode) {
            case 0:
                Iterator iterator = this.mMessagesList.iterator();

                while (iterator.hasNext()) {
                    ChatItem messageItem = (ChatItem) iterator.next();
                    messageItem.setRead(true);
                }
                break;
            case 1:
                this.mMessagesList.clear();
                break;
            // Case 2 is the last branch, so it needs no break to leave the switch.
            case 2:
                Iterator secondIterator = this.mMessagesList.iterator();

                while (secondIterator.hasNext()) {
                    ChatItem messageItem2 = (ChatItem) secondIterator.next();
                    messageItem2.setRead(true);
                }
        }

        // Redraw, reload and onAllRead run for every mode, even when no case above matched.
        this.notifyDataChanged();
        this.reload();
        if (this.listener != null) {
            this.listener.onAllRead();
        }

    }

    public void markAsReadMultiple(ArrayList<? extends ChatItem> messages) {
        JSONArray arr = new JSONArray();
        Iterator iterator = messages.iterator();

        while (iterator.hasNext()) {
            ChatItem map = (ChatItem) iterator.next();
            arr.put(map.getConversationId());
        }

        HashMap params = new HashMap<String, String>();
        // Ids go as a JSON array string under "readIds"; the reply is handled by
        // handleDeleteAllResponse via markReadCallback.
        params.put("readIds", arr.toString());
        this.requestCached(1, "msg/mark_as_read_multiple", params, this.markReadCallback, false);
    }

    public void notifyMarkedRead() {
        this.reload();
        if (this.listener != null) {
            this.listener.onMarkedRead();
        }

    }

    public void clearDeletingMessages() {
        this.mDeletingMessages.clear();
        this.reload();
        // Observers are walked apart from the listener field. Each observer implementing
        // MessageListener gets onDeletingChanged; the listener field is only called if it is also
        // registered as an observer.
        Iterator iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            WarehouseObserver observer = (WarehouseObserver) iterator.next();
            if (observer instanceof MessageListener) {
                ((MessageListener) observer).onDeletingChanged();
            }
        }

    }

    /**
     * Only one listener is held: a new one replaces the old. Once clearListener runs, the notify
     * methods skip the call.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * onDeleted comes from notifyListenerChanged, onMarkedRead from notifyMarkedRead, and
     * onAllRead from clearMessages. onDeletingChanged goes to observers from
     * clearDeletingMessages.
     */
    public interface MessageListener {
        void onDeleted();

        void onMarkedRead();

        void onAllRead();

        void onDeletingChanged();
    }
}
