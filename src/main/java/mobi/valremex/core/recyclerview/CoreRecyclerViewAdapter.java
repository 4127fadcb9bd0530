/*
 * Base adapter for paged lists built on HeaderFooterAdapter. It keeps the hosting activity for
 * inflation and shows the footer from the start. Each binding of the footer becomes a load-more
 * request to the single registered listener. Its header row is inflated from the loading layout.
 */
package mobi.valremex.core.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import mobi.valremex.R;

import app.support.ItemList;
import ui.recycler.HeaderFooterAdapter;

public abstract class CoreRecyclerViewAdapter<T> extends HeaderFooterAdapter {
    public final Activity activity;

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    // Holder of a subclass's own header row.
    public static class HeaderViewHolder extends FooterViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public CoreRecyclerViewAdapter(Activity activity, ItemList itemList) {
        super(itemList);
        this.activity = activity;
        // The footer is visible from the start, so the first time it is bound a further page is
        // requested. The paginated fragment hides the footer once canLoadMore2 is false.
        setFooterShown(true);
    }

    @Override
    public FooterViewHolder createHeaderViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // the layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_recycler_list_loading, parent, false);
        return new FooterViewHolder(view);
    }

    public Context getContext2() {
        return activity;
    }

    public CoreRecyclerViewAdapter.OnLoadMoreListener listener;

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder viewHolder, int position) {
        // This runs every time the footer is bound, that is, whenever it scrolls into view or is
        // rebound. setLoadMoreListener must have been called first; the paginated fragment does
        // this in onViewCreated.
        this.listener.onLoadMore();
    }

    public interface OnLoadMoreListener
    {
        void onLoadMore();
    }

}
