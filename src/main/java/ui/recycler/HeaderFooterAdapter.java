/*
 * RecyclerView adapter base that wraps a data list with an optional single header at adapter
 * position 0 and an optional single footer right after the last data row. headerCount and
 * footerCount stay at 0 or 1 and shift every adapter position relative to data positions, so the
 * notifyData* methods take data positions and add headerCount themselves. Header and footer rows
 * use Integer.MIN_VALUE and Integer.MAX_VALUE as view types, so getDataItemViewType must not
 * return those two values. Subclasses supply bindItem and createItemViewHolder and may override
 * the header and footer hooks.
 */
package ui.recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.support.ItemList;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {

    /**
     * The data count and the items are both read through its wrapped adapter's getCount2 and
     * getItem.
     */
    public final ItemList dataSource;

    public HeaderFooterAdapter(ItemList dataSource) {
        this.dataSource = dataSource;
    }

    public void bindFooter(RecyclerView.ViewHolder holder, int dataPosition) { }


    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) { return null; }


    public final boolean hasFooter() {
        return footerCount > 0;
    }

    public int footerCount = 0;

    public boolean isFooterPosition(int dataPosition) {
        // The footer follows all data rows: with a header and 5 data items, it sits at adapter
        // position 1 + 5 = 6.
        return hasFooter() && dataPosition == dataSource.getWrappedAdapter().getCount2() + headerCount;
    }


    public void notifyDataItemChanged(int dataPosition) {
        // With a header shown, data index 0 maps to adapter position 1.
        notifyItemChanged(headerCount + dataPosition);
    }


    public void notifyDataRangeChanged(int dataPositionStart, int itemCount) {
        notifyItemRangeChanged(dataPositionStart + headerCount, itemCount);
    }


    public void notifyDataRangeInserted(int dataPositionStart, int itemCount) {
        notifyItemRangeInserted(dataPositionStart + headerCount, itemCount);
    }


    public void notifyDataRangeRemoved(int dataPositionStart, int itemCount) {
        notifyItemRangeRemoved(headerCount + dataPositionStart, itemCount);
    }


    public void notifyDataItemRemoved(int dataPosition) {
        notifyItemRemoved(dataPosition + headerCount);
    }


    public int toDataPosition(int position) {
        // This inverts the header shift; the header row itself maps to -1 while it is shown.
        return (position - headerCount);
    }


    public void setFooterShown(boolean isShown) {

        // Returning early when the state already matches avoids a spurious insert or remove
        // notification.
        if (isShown == hasFooter()) {
            return;
        }
        if (isShown) {
            footerCount = 1;
            // The count is updated before notifying, so the adapter already reports the extra row;
            // e.g. header plus 5 items inserts at 6.
            notifyItemInserted(headerCount + dataSource.getWrappedAdapter().getCount2());
        } else {
            footerCount = 0;
            // The removed slot is the same position the footer occupied, after the header and all
            // data rows.
            notifyItemRemoved(headerCount + dataSource.getWrappedAdapter().getCount2());
        }
    }


    @Override
    public int getItemCount() {
        // For example, 5 data items with both header and footer shown give 7 rows.
        return getDataCount() + headerCount + footerCount;
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int dataPosition);

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);
    public void onRecycleItem(RecyclerView.ViewHolder holder) { }
    public int getBaseCount() {
        return 0;
    }



    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // Fixed sentinel types keep header and footer holders out of the data rows' recycling
            // pools.
            return Integer.MIN_VALUE;
        } else if (isFooterPosition(position)) {
            return Integer.MAX_VALUE;
        }
        return getDataItemViewType(toDataPosition(position));
    }


    public int getDataItemViewType(int dataPosition) {

        return 0;
    }

    public boolean isHeaderPosition(int dataPosition) {
        // The header can only be at adapter position 0 and only while headerCount is positive.
        return hasHeader() && dataPosition == 0;
    }

    public final boolean hasHeader() {
        return headerCount > 0;
    }

    public int headerCount = 0;

    public void setHeaderShown(boolean isShown) {
        if (isShown == hasHeader()) {
            return;
        }
        if (isShown) {
            headerCount = 1;
            // Inserting at 0 shifts every data row and the footer down by one position.
            notifyItemInserted(0);
        } else {
            headerCount = 0;
            notifyItemRemoved(0);
        }
    }


    public void notifyHeaderChanged() {
        if (hasHeader()) {
            // No notification is sent while the header is hidden, since position 0 is then a data
            // row.
            notifyItemChanged(0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            bindHeader(holder, position);
        } else if  (isFooterPosition(position)) {
            bindFooter(holder, position);
        } else {
            // Data rows receive the header-shifted index, not the adapter position.
            bindItem(holder, toDataPosition(position));
        }
    }

    public void bindHeader(RecyclerView.ViewHolder holder, int dataPosition) {  }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case Integer.MIN_VALUE:
                // Returns null for a header or footer type while that slot is hidden. The subclasses
                // build the header row in createFooterViewHolder and the footer row in
                // createHeaderViewHolder (the rows bindHeader and bindFooter take).
                return hasHeader() ? createFooterViewHolder(parent) : null;
            case Integer.MAX_VALUE:
                return hasFooter() ? createHeaderViewHolder(parent) : null;
            default:
                // Any other view type is a data type and is created by the subclass.
                return createItemViewHolder(parent, viewType);
        }
    }

    public int getDataCount() {
        return dataSource.getWrappedAdapter().getCount2();
    }

    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) { return null; }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Dispatch uses the view type the holder was created with, so it matches the creation
        // branch.
        switch (holder.getItemViewType()) {
            case Integer.MIN_VALUE:
                // The header hook is skipped when the header has since been hidden.
                if (hasHeader()) onRecycleHeader(holder);
                break;
            case Integer.MAX_VALUE:
                if (hasFooter()) onRecycleFooter(holder);
                break;
            default: onRecycleItem(holder);
        }
    }


    public void onRecycleHeader(RecyclerView.ViewHolder holder) {  }


    public void onRecycleFooter(RecyclerView.ViewHolder holder) {  }

    public void destroy() {

    }

    public Object getItem(int dataPosition) {
        return dataSource.getWrappedAdapter().getItem(dataPosition);
    }

}
