package mobi.valremex.core.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.support.ItemList;

/**
 * Pages come from the item list's wrapped adapter. Count and item lookup use data positions.
 */
public abstract class CoreWarehousePagerAdapter extends p4.a_2 {

    public final Context context;
    public ItemList warehouse;
    public DataSetListener listener;

    public CoreWarehousePagerAdapter(Context context, ItemList warehouse) {
        this.context = context;
        this.warehouse = warehouse;
    }

    @Override
    public int c() {
        return warehouse.getWrappedAdapter().getCount();
    }

    public ItemList getWarehouse() {
        return warehouse;
    }

    public Context getContext() {
        return context;
    }

    public void setWarehouse(ItemList warehouse) {
        // Setting the same list instance again does nothing, and i() runs only when the list
        // actually changes.
        if (this.warehouse != warehouse) {
            this.warehouse = warehouse;
            i();
        }
    }

    @Override
    public Object g(ViewGroup container, int position) {
        // The item is looked up by data position, but createItemView receives the raw position.
        return createItemView(
                container,
                warehouse.getWrappedAdapter().getItem(position),
                warehouse.getWrappedAdapter().getRawPosition(position));
    }

    public abstract View createItemView(ViewGroup container, Object item, int position);

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean h(View view, Object object) {
        // The page key is the view itself, as returned from g.
        return view.equals(object);
    }

    // -2 ("position none") makes the pager rebuild every page on a data change
    @Override
    public int d(Object object) {
        return -2;
    }

    @Override
    public void b(ViewGroup container) {
        // Every update is forwarded to the data listener, so one must be set while the adapter is
        // attached to a pager.
        listener.onDataSetChanged();
    }

    public void setDataListener(DataSetListener listener) {
        this.listener = listener;
    }

    public interface DataSetListener {

        void onDataSetChanged();

    }
}
