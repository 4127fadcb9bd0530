/*
 * Cursor-based paging: the next-page value in a response is kept as the string beforeId, more
 * pages exist while it is non-empty, and getParams puts it under "beforeId" for the next request.
 */
package app.pagination;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import ui.recycler.HeaderFooterAdapter;

import org.json.JSONObject;

public abstract class CursorWarehouse extends PaginatedWarehouse {
    public String beforeId;

    @Override
    public void parseNextPage(JSONObject response, String nextPageKey) {
        // A JSON null stores null, and an absent or empty value also leaves canLoadMore false;
        // footers on CoreRecyclerViewAdapter listeners then follow canLoadMore.
        this.beforeId = JSONObject.NULL.equals(response.opt(nextPageKey)) ? null : response.optString(nextPageKey);
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            HeaderFooterAdapter adapter = (HeaderFooterAdapter) it.next();
            if (adapter instanceof CoreRecyclerViewAdapter) {
                adapter.setFooterShown(canLoadMore());
            }
        }
    }

    @Override // app.pagination.PaginatedWarehouse
    public void setNextPage(int nextPageIndex) {
        Log.e("Illegal Method", "ValremexBasePaginatedWarehouse: prefer #setNextPage(JSONObject response, String nextPageKey) instead of setNextPage(int nextPage)");
    }

    @Override // app.pagination.PaginatedWarehouse
    public boolean canLoadMore() {
        return !TextUtils.isEmpty(this.beforeId);
    }

    public String getBeforeId() {
        return this.beforeId;
    }

    public HashMap getParams() {
        return addBeforeIdParam(new HashMap());
    }

    public HashMap addBeforeIdParam(HashMap params) {
        // The value is null before any cursor arrives, and the HashMap keeps that null entry.
        params.put("beforeId", getBeforeId());
        return params;
    }
}
