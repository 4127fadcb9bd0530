/*
 * Pager adapter whose pages come from an ItemList's wrapped adapter and are plain views. Page
 * lookup uses the data index, while subclasses building each view get the raw index.
 * getItemPosition reports every page as gone, so each notifyDataSetChanged, whether from
 * setWarehouse or onDataChanged, rebuilds all pages. After every pager update, the registered
 * DataSetListener is told.
 */
package mobi.valremex.core.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.support.ItemList;

public abstract class CoreWarehousePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    public final Context context;
    public ItemList warehouse;
    public DataSetListener listener;

    public CoreWarehousePagerAdapter(Context context, ItemList warehouse) {
        this.context = context;
        this.warehouse = warehouse;
    }

    @Override
    public int getCount() {
        // The page count is the wrapped adapter's count, so it changes with the list without a
        // separate copy.
        return warehouse.getWrappedAdapter().getCount();
    }

    public ItemList getWarehouse() {
        return warehouse;
    }

    public Context getContext() {
        return context;
    }

    public void setWarehouse(ItemList warehouse) {
        // Passing the same list again does not trigger a rebuild.
        if (this.warehouse != warehouse) {
            this.warehouse = warehouse;
            notifyDataSetChanged();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The item is fetched by page index, but createItemView receives the raw position.
        return createItemView(
                container,
                warehouse.getWrappedAdapter().getItem(position),
                warehouse.getWrappedAdapter().getRawPosition(position));
    }

    public abstract View createItemView(ViewGroup container, Object item, int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view is what lets the fragment's teardown loop empty the pager.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, as returned by createItemView.
        return view.equals(object);
    }

    // -2 ("position none") makes the pager rebuild every page on a data change
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // This runs after every pager update, so a listener must be set while the pager is
        // updating; the fragment sets it in onCreateView and clears it in onDestroyView.
        listener.onDataSetChanged();
    }

    // The warehouse reports its changes here.
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    public void setDataListener(DataSetListener listener) {
        this.listener = listener;
    }

    public interface DataSetListener {

        void onDataSetChanged();

    }
}
