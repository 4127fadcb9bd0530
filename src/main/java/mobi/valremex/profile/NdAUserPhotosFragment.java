/*
 * Abstract pager fragment for paging through a user's photos. Subclasses supply the observable
 * warehouse, and its page source backs a `PhotoPagerAdapter` that is built once. The page
 * indicator is tied to the pager. Loading callbacks hide or show the content layout and refresh
 * the options menu. The host activity finishes when the photo list becomes empty or the empty
 * state is shown.
 */
package mobi.valremex.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gallery.PhotoPagerAdapter;

import mobi.valremex.R;
import mobi.valremex.app.CoreViewPagerFragment;
import mobi.valremex.core.app.CoreWarehousePagerAdapter;
import mobi.valremex.pagerIndicator.PageIndicator;

import app.pagination.ObservableWarehouse;
import app.pagination.Warehouse;

import contract.PhotoItem;

import app.social.BasePhotoPage;

public abstract class NdAUserPhotosFragment<T extends PhotoItem>
        extends CoreViewPagerFragment<T> implements BasePhotoPage.PhotoListListener {
    public LinearLayout contentLayout;
    public  PhotoPagerAdapter photoAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base fragment's view must contain the `pager` and `pager_indicator` ids found below.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        final PageIndicator indicator = (PageIndicator) view.findViewById(R.id.pager_indicator);
        indicator.setViewPager(viewPager);
        contentLayout = (LinearLayout) view.findViewById(R.id.nd_photo_item_at_user_layout);
        return view;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Menu items can depend on which photo is shown, so the menu is rebuilt on each page
        // change.
        refreshOptionsMenu();
    }
    @Override
    public CoreWarehousePagerAdapter getAdapter() {
        // The adapter is created only once, from the warehouse page source at that moment.
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(getActivity(), getWarehouse().getPageSource());
        }
        return photoAdapter;
    }

    /**
     * Looks up the item for the position only to test it. An out-of-range index logs the warehouse
     * and the exception to Crashlytics and moves the inherited pager back to the first page.
     */
    @Override
    public void loadPage(int position) {
        try {
            T photo = (T) getWarehouse().getPageSource().getItem(position);
        } catch (IndexOutOfBoundsException e) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(getWarehouse()));
            FirebaseCrashlytics.getInstance().recordException(e);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onItemRemoved(int position) {
        // Runs after every removal; only when the last photo is gone does it close the activity.
        if (((BasePhotoPage) getWarehouse()).getPhotos().isEmpty()) {
            getActivity().finish();
        }
    }

    @Override
    public void onLoadingStarted() {
        getActivity().invalidateOptionsMenu();
        // Content is hidden during loading and shown again in `onLoadingFinished`, with the menu
        // refreshed both times.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFinished() {
        getActivity().invalidateOptionsMenu();
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        super.onWarehouseChanged(warehouse);

    }

    @Override
    public void showEmptyState() {
        getActivity().finish();

    }

    @Override
    public void onPhotoUnbound(Warehouse warehouse) {

    }

    @Override
    public abstract ObservableWarehouse getWarehouse();

    public void refreshOptionsMenu() {
        // Skips the refresh while the fragment is not attached to an activity.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
    @Override
    public int getLayoutResId() {
        return R.layout.nd_fragment_show_images;
    }

}
