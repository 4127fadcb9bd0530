/*
 * Shared base for data sources that load pages of JSON items into a caller's list and push change
 * notifications to two kinds of adapters and to observers. Network calls go through a delegate
 * ApiClient2, whose errors all end in one default toast. initialize and reload set the in-progress
 * flag before calling the subclass's fetchPage, and onLoadFinished clears it after telling
 * observers. updatePageInternal rebuilds the list from a response, optionally interleaving ad
 * rows, then emits range notifications sized from the wrapped adapter's count. Reference holders
 * are counted by hash, and when the last one unregisters the warehouse calls destroy on itself.
 */
package app.pagination;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import network.ApiClient;
import network.ApiRequests;
import network.CommandHandler;
import network.ApiClient2;
import repository.StoryRepository;
import app.support.ItemList;
import ui.recycler.HeaderFooterAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseWarehouse implements Warehouse, ApiClient, CommandHandler {
    /**
     * Every ApiClient method of this class forwards to this delegate, and reload uses it to cancel
     * requests that are still running.
     */
    public ApiClient delegate;
    /**
     * HeaderFooterAdapter instances; each gets the precise item or range notification.
     */
    public Set listeners;
    /**
     * BaseAdapter instances; they only have a whole-list refresh, so every notify method calls
     * notifyDataSetChanged on them whatever changed.
     */
    public final Set adapters;
    /**
     * WarehouseObserver instances told when a load finishes; toasts and dispatched command events
     * are also routed through them.
     */
    public Set observers;
    /**
     * Integer hashes of registered ReferenceHolders; the warehouse destroys itself once this set
     * becomes empty.
     */
    public Set references;
    /**
     * True from initialize, reload or loadMore until onLoadFinished or notifyWarehouseLoaded
     * clears it; while true, initialize does nothing.
     */
    public boolean inProgress;
    /**
     * Number of ad rows inserted into the current list; updatePageInternal resets it to 0 and the
     * append path keeps adding to it.
     */
    public int adRowCount;

    public BaseWarehouse() {
        // Every key maps to this warehouse, which is a CommandHandler; the map and an error
        // callback that routes to onVolleyError are handed to the delegate.
        Map captcha = new HashMap<>();
        captcha.put("instagram", this);
        captcha.put("captcha", this);
        captcha.put("badge_earn", this);
        captcha.put("force_rate", this);
        captcha.put("soft_rate", this);
        captcha.put("have_call_waiting", this);
        captcha.put("gift_sent_dialog", this);
        captcha.put("received_gift_dialog", this);
        captcha.put("verify_email_dialog", this);
        captcha.put("candidate_dialog", this);
        captcha.put("greenlist_prevention_dialog", this);
        this.delegate = new ApiClient2(error -> BaseWarehouse.this.onVolleyError(error), captcha);
        this.listeners = new HashSet<>();
        this.adapters = new HashSet<>();
        this.observers = new HashSet<>();
        this.references = new HashSet<>();
        this.inProgress = false;
        this.adRowCount = 0;
    }

    @Override
    public void registerReference(ReferenceHolder holder) {
        // Hashes are stored rather than holders, so two holders with equal getReferenceHash values
        // count only once.
        FirebaseCrashlytics.getInstance().log("Reference " + holder.toString() + " is registered to " + toString());
        this.references.add(holder.getReferenceHash());
    }

    @Override
    public void unregisterReference(ReferenceHolder holder) {
        FirebaseCrashlytics.getInstance().log("Reference " + holder.toString() + " is unregistered from " + toString());
        // Any removal that leaves the set empty, including an unregister on an already empty set,
        // calls destroy with the hash of the holder just removed.
        this.references.remove(holder.getReferenceHash());
        if (this.references.isEmpty()) {
            FirebaseCrashlytics.getInstance().log("Warehouse " + toString() + " is self destructed");
            destroy(holder.getReferenceHash());
        }
    }

    public abstract void destroy(int referenceHash);

    /**
     * Observers hear first, then the flag clears; a subclass has to call this (or
     * notifyWarehouseLoaded) after each fetch, or initialize and loadMore stay blocked.
     */
    public synchronized void onLoadFinished() {
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            ((WarehouseObserver) it.next()).onWarehouseChanged(this);
        }
        setInProgress(false);
    }

    /**
     * Each notify method below follows one pattern: the matching precise call on every
     * HeaderFooterAdapter, then notifyDataSetChanged on every BaseAdapter, all while holding this
     * warehouse's lock.
     */
    public synchronized void notifyDataChanged() {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((HeaderFooterAdapter) it.next()).notifyDataSetChanged();
        }
        Iterator aditerator = this.adapters.iterator();
        while (aditerator.hasNext()) {
            ((BaseAdapter) aditerator.next()).notifyDataSetChanged();
        }
    }

    public synchronized void notifyItemUpdated(final int itemCount) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((HeaderFooterAdapter) it.next()).notifyDataItemChanged(itemCount);
        }
        Iterator aditerator = this.adapters.iterator();
        while (aditerator.hasNext()) {
            ((BaseAdapter) aditerator.next()).notifyDataSetChanged();
        }
    }

    public synchronized void notifyRangeChanged(final int positionStart, final int itemCount) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((HeaderFooterAdapter) it.next()).notifyDataRangeChanged(positionStart, itemCount);
        }
        Iterator aditerator = this.adapters.iterator();
        while (aditerator.hasNext()) {
            ((BaseAdapter) aditerator.next()).notifyDataSetChanged();
        }
    }

    public synchronized void notifyRangeRemoved(final int positionStart, final int itemCount) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((HeaderFooterAdapter) it.next()).notifyDataRangeRemoved(positionStart, itemCount);
        }
        Iterator aditerator = this.adapters.iterator();
        while (aditerator.hasNext()) {
            ((BaseAdapter) aditerator.next()).notifyDataSetChanged();
        }
    }

    public synchronized void notifyRangeInserted(final int positionStart, final int itemCount) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((HeaderFooterAdapter) it.next()).notifyDataRangeInserted(positionStart, itemCount);
        }
        Iterator aditerator = this.adapters.iterator();
        while (aditerator.hasNext()) {
            ((BaseAdapter) aditerator.next()).notifyDataSetChanged();
        }
    }

    public synchronized void notifyItemRemoved(final int itemCount) {
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((HeaderFooterAdapter) it.next()).notifyDataItemRemoved(itemCount);
        }
        Iterator aditerator = this.adapters.iterator();
        while (aditerator.hasNext()) {
            ((BaseAdapter) aditerator.next()).notifyDataSetChanged();
        }
    }

    /**
     * Full replace with the "page_size" key and no ad rows; PaginatedWarehouse overrides this
     * because its own updatePageInternal throws.
     */
    public void updatePage(List list, JSONObject response, String arrayKey, StoryRepository itemParser, ItemList loadingAdapter, boolean inProgress, boolean isCancelled) {
        updatePageInternal(list, response, arrayKey, "page_size", itemParser, loadingAdapter, null, inProgress, isCancelled, null, null);
    }

    public void updatePageInternal(List list, JSONObject response, String arrayKey, String pageSizeKey, StoryRepository pageParser, ItemList loadingAdapter, ItemList adpCancelledAdapter, boolean inProgress, boolean isCancelled, String adRowsKey, StoryRepository adPageParser) {
        // A cancelled load leaves the list and the adapters untouched.
        if (isCancelled) {
            return;
        }
        // When the array key is missing or not an array, nothing changes: no clear and no
        // notification.
        JSONArray classNameArray = response.optJSONArray(arrayKey);
        JSONObject adRow = null;
        JSONArray adRowsArray = adRowsKey != null ? response.optJSONArray(adRowsKey) : null;
        if (classNameArray != null) {
            // Counts come from loadingAdapter's wrapped adapter, read before clearing and after
            // refilling, so the notifications describe the change that adapter shows.
            int oldCount = loadingAdapter.getWrappedAdapter().getCount();
            list.clear();
            // A missing page size falls back to the array length, so the loop takes the smaller of
            // the array length and the page size.
            int pageSize = response.optInt(pageSizeKey, classNameArray.length());
            this.adRowCount = 0;
            for (int i = 0; i < classNameArray.length() && i < pageSize; i++) {
                JSONObject item = classNameArray.optJSONObject(i);
                if (adRowsArray != null) {
                    // Ad rows are taken in order by adRowCount; past the end optJSONObject gives
                    // null, and items are then added plain.
                    adRow = adRowsArray.optJSONObject(this.adRowCount);
                }
                int adIndex = adRow != null ? adRow.optInt("row") : 0;
                // Entries whose native_ad field is present and not null are skipped entirely.
                if (item.isNull("native_ad")) {
                    if (adRow != null) {
                        // An ad goes in once half of the non-ad rows reach its row value: with row
                        // 1 and an empty list, the first two items pass at 0/2 and 1/2, both below
                        // 1, then at size 2 the test 2/2 < 1 fails, so the ad and the third item
                        // follow and adRowCount becomes 1.
                        if ((list.size() - this.adRowCount) / 2 < adIndex) {
                            list.add(pageParser.parse(item));
                        } else {
                            list.add(adPageParser.parse(adRow));
                            this.adRowCount++;
                            list.add(pageParser.parse(item));
                        }
                    } else {
                        list.add(pageParser.parse(item));
                    }
                }
            }
            int newCount = loadingAdapter.getWrappedAdapter().getCount();
            // Shrinking, growing and equal sizes each send a different set of calls. Going from 10
            // to 6 items calls notifyRangeChanged(0, 6) and then notifyRangeRemoved(6, 4).
            if (oldCount > newCount) {
                notifyRangeChanged(0, newCount);
                notifyRangeRemoved(newCount, oldCount - newCount);
            } else if (newCount > oldCount) {
                notifyRangeChanged(0, oldCount);
                notifyRangeInserted(oldCount, newCount - oldCount);
            } else {
                notifyRangeChanged(0, newCount);
            }
        }
    }

    /**
     * Delegates to isInitialized2, which is redeclared abstract below; the Warehouse default of
     * isInitialized2 calls isInitialized, so without that redeclaration the two would call each
     * other without end.
     */
    @Override
    public boolean isInitialized() {
        return isInitialized2();
    }

    /**
     * Whether the warehouse holds loaded data; subclasses answer isInitialized through this.
     */
    public abstract boolean isInitialized2();

    /**
     * Final, so every subclass keeps the guard: a call while loading, or once data is present,
     * does nothing.
     */
    @Override
    public final void initialize() {
        if (!isInitialized() && !isInProgress()) {
            setInProgress(true);
            loadInitial();
        }
    }

    public void loadInitial() {
        fetchPage(true);
    }

    @Override
    public void reload() {
        // Unlike initialize, reload runs even when data exists; a load still running has all of
        // the delegate's requests cancelled before fetchPage(false) starts.
        if (isInProgress()) {
            this.delegate.cancelAll();
        }
        setInProgress(true);
        refresh();
    }

    public void refresh() {
        fetchPage(false);
    }

    public abstract void fetchPage(boolean initial);

    /**
     * Returns null here; ObservableWarehouse's position mapping dereferences the ad board, so its
     * subclasses need to return one.
     */
    @Override
    public ItemList getAdBoard() {
        return null;
    }

    @Override
    public synchronized void addObserver(WarehouseObserver observer) {
        // A leak report is recorded when the observer was not first registered as a reference, but
        // the observer is added either way.
        checkMemoryLeak(observer);
        this.observers.add(observer);
    }

    @Override
    public synchronized void removeObserver(WarehouseObserver observer) {
        this.observers.remove(observer);
    }

    @Override
    public synchronized void addListener(HeaderFooterAdapter listener) {
        this.listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(HeaderFooterAdapter listener) {
        this.listeners.remove(listener);
    }

    /**
     * Compares obj.hashCode() with the stored reference hashes, so it only matches holders whose
     * getReferenceHash equals their hashCode; nothing is thrown, only an exception report is
     * recorded.
     */
    public final void checkMemoryLeak(Object obj) {
        if (!this.references.contains(Integer.valueOf(obj.hashCode()))) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Memory Leak " + getClass().getSimpleName()));
        }
    }

    @Override
    public String toString() {
        // Used in the Crashlytics log lines written on register, unregister and self destruction.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) + ", isInProgress()=" + isInProgress() + ", isInitialized()=" + isInitialized() + ", mReferences.size()=" + this.references.size() + ", mListeners.size()=" + this.observers.size() + ", mAdapters.size()=" + this.listeners.size() + ", getAdBoardAddress()=" + getAdBoard();
    }

    public void showToast(String toast) {
        // Empty text and the literal string "null" are ignored.
        if (TextUtils.isEmpty(toast) || "null".equals(toast)) {
            return;
        }
        // Shows at most one toast, on the first observer that is an Activity or a Fragment
        // currently attached to an activity; detached fragments and other observers are passed
        // over.
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof Activity) {
                Toast.makeText((Activity) obj, toast, Toast.LENGTH_LONG).show();
                return;
            }
            if (obj instanceof Fragment) {
                Fragment fragment = (Fragment) obj;
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), toast, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /**
     * The error itself is not inspected; every delegate error produces the same default toast.
     */
    private void onVolleyError(VolleyError error) {
        showDefaultError();
    }

    public void showDefaultError() {
        // Fixed string resource shown for any request error.
        showToastRes(2132017376);
    }

    public void showToastRes(int toast) {
        // 0 means no resource and shows nothing; otherwise the same first Activity or attached
        // Fragment rule as showToast applies.
        if (toast == 0) {
            return;
        }
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof Activity) {
                Toast.makeText((Activity) obj, toast, Toast.LENGTH_LONG).show();
                return;
            }
            if (!(obj instanceof Fragment)) {
                continue;
            }
            Fragment fragment = (Fragment) obj;
            if (fragment.getActivity() != null) {
                Toast.makeText(fragment.getActivity(), toast, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    public boolean isInProgress() {
        return this.inProgress;
    }

    @Override // app.api.ApiClient
    public void requestAsync(int requestMethod, String endpoint, Map headers, ApiRequests.ResponseListener onSuccess, Response.ErrorListener onError) {
        this.delegate.requestAsync(requestMethod, endpoint, headers, onSuccess, onError);
    }

    @Override // app.api.ApiClient
    public void requestSimple(int requestMethod, String endpoint, Map headers, ApiRequests.ResponseListener onSuccess) {
        this.delegate.requestSimple(requestMethod, endpoint, headers, onSuccess);
    }

    @Override // app.api.ApiClient
    public void requestCached(int requestMethod, String endpoint, Map headers, ApiRequests.ResponseListener onSuccess, boolean force) {
        this.delegate.requestCached(requestMethod, endpoint, headers, onSuccess, force);
    }

    @Override // app.api.ApiClient
    public void requestWithListener(int requestMethod, String endpoint, Map headers, ApiRequests.ResponseListener onSuccess, boolean shouldGetCachedResponse, Response.ErrorListener onError) {
        this.delegate.requestWithListener(requestMethod, endpoint, headers, onSuccess, shouldGetCachedResponse, onError);
    }

    @Override // app.api.ApiClient
    public void cancelAll() {
        this.delegate.cancelAll();
    }

    @Override // app.api.CommandHandler
    public void dispatchEvent(String command, JSONObject json) {
        // Only observers that also implement CommandHandler receive the event; all others are
        // skipped.
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            WarehouseObserver observer = (WarehouseObserver) it.next();
            if (observer instanceof CommandHandler) {
                ((CommandHandler) observer).dispatchEvent(command, json);
            }
        }
    }
}
