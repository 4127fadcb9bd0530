/*
 * Base fragment that pages through items of a paginated list in a ViewPager and shows a progress
 * bar while the backing warehouse initialises. Two indexes are kept: position is the raw index
 * taken from arguments or saved state, and currentPosition is the page index in the wrapped
 * adapter, converted with getDataPosition and getRawPosition. onCreateView attaches the adapter,
 * registers it with the warehouse and listens for page and data-set changes, and onDestroyView
 * undoes all three. Subclasses supply the layout, warehouse, adapter, page loading and empty
 * state.
 */
package mobi.valremex.core.app;

import app.pagination.ListenerRegistry;
import app.pagination.RowInsertListener;
import app.pagination.Warehouse;
import app.support.ItemList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mobi.valremex.R;

public abstract class CoreViewPagerFragment<T>
        extends CoreWarehouseFragment
        implements ViewPager.OnPageChangeListener,
            CoreWarehousePagerAdapter.DataSetListener,
            RowInsertListener {

    /**
     * currentPosition indexes the wrapped adapter's pages; position is the raw index before
     * conversion.
     */
    public int currentPosition;
    public int position;

    public ViewPager viewPager;
    public ProgressBar progressBar;

    public abstract int getLayoutResId();

    @Override
    public abstract ListenerRegistry getWarehouse();

    public ItemList getItemList() {
        return getWarehouse().getPageSource();
    }

    public abstract CoreWarehousePagerAdapter getAdapter();

    public abstract void showEmptyState();

    @Override
    public void onBeforeInitialize() {
        onLoadingStarted();
        viewPager.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWarehouseReady() {
        onLoadingFinished();
        viewPager.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state overrides the argument value; if the key is missing, the argument value is
        // kept.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", position);
        }
        ItemList warehouse = getItemList();
        // Only a first creation asks the warehouse to fetch around position; after a restore, the
        // saved raw position is just converted to a page index.
        if (savedInstanceState == null) {
            initWarehouse(position);
        }
        currentPosition = warehouse.getWrappedAdapter().getDataPosition(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(getLayoutResId(), container, false);
        progressBar = content.findViewById(R.id.progressBar);
        viewPager = content.findViewById(R.id.pager);
        // getAdapter must return the same instance on every call, since attaching, listening,
        // registering and unregistering each fetch it separately.
        viewPager.setAdapter(getAdapter());
        getAdapter().setDataListener(this);
        viewPager.addOnPageChangeListener(this);
        registerAdapter();
        return content;
    }

    public void registerAdapter() {
        getWarehouse().addPaginationListener(getAdapter());
    }

    public void unregisterAdapter() {
        getWarehouse().removePaginationListener(getAdapter());
    }

    public void onLoadingStarted() {
    }

    public void onLoadingFinished() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // -2 is the pager adapter's "position none"
        while (viewPager.getChildCount() > 0) {
            getAdapter().destroyItem(viewPager, -2, viewPager.getChildAt(0));
        }
        viewPager.removeOnPageChangeListener(this);
        unregisterAdapter();
        getAdapter().setDataListener(null);
    }

    @Override
    public void onItemInserted(int position) {
        // An empty list shows the empty state; otherwise a page is reloaded only when the inserted
        // row is the one on screen.
        if (getItemList().getWrappedAdapter().getCount() == 0) {
            showEmptyState();
        } else if (currentPosition == position) {
            loadPage(position);
        }
    }

    public abstract void loadPage(int position);

    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        super.onWarehouseChanged(warehouse);
        // This takes the pager's current page, swaps in the fresh list and reselects that page. If
        // reselecting throws, the list is refetched from 0, the pager is rebuilt and moved to the
        // first page, and the exception is reported to Crashlytics.
        currentPosition = viewPager.getCurrentItem();
        getAdapter().setWarehouse(getItemList());
        if (getItemList().getWrappedAdapter().getCount() > 0) {
            try {
                onPageSelected(currentPosition);
            } catch (Exception e) {
                initWarehouse(0);
                getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(0);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            showEmptyState();
        }
    }

    public void initWarehouse(int position) {
        getWarehouse().onPageFetched(position);
    }

    @Override
    public void onExtractArguments(Bundle arguments) {
        position = arguments.getInt("position");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The raw index is saved so that onCreate can convert it back to a page index after
        // recreation.
        outState.putInt("position", getItemList().getWrappedAdapter().getRawPosition(currentPosition));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The page is set without animation here and again on every resume, so the pager stays on
        // currentPosition.
        viewPager.setCurrentItem(currentPosition, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.setCurrentItem(currentPosition, false);
    }

    @Override
    public void onDataSetChanged() {
        // The index is clamped to the last page. For example, with 5 selected and the count
        // shrinking to 3, it becomes 2; with a count of 0, it becomes 0 and the empty state is
        // shown.
        if (currentPosition >= getItemList().getWrappedAdapter().getCount()) {
            currentPosition = Math.max(0, getItemList().getWrappedAdapter().getCount() - 1);
        }
        if (getItemList().getWrappedAdapter().getCount() == 0) {
            showEmptyState();
        } else {
            loadPage(currentPosition);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // The selected index is reported to the warehouse before the page is loaded, and the
        // loading hook is closed on every selection.
        getWarehouse().onItemRequested(position);
        onLoadingFinished();
        loadPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
