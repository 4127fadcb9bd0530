/*
 * Base fragment for a swipe-to-refresh RecyclerView that is fed by a Warehouse, with an
 * empty-state panel that replaces the list when the adapter reports no rows. Subclasses supply the
 * adapter, the warehouse, the empty-state texts and image, and the retry action. The adapter is
 * registered as a warehouse listener in onCreate and removed in onDestroy. The first reload
 * happens in onCreate or in onViewCreated, depending on shouldLoadOnCreate. Each
 * onWarehouseChanged for this fragment's own warehouse stops the spinner, recomputes whether
 * pull-to-refresh is allowed, and switches between the list and the empty state.
 */
package mobi.valremex.core.recyclerview;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import mobi.valremex.R;

import app.chat.media.ViewAnimations;
import app.core2.AppUtils;
import app.pagination.Warehouse;
import mobi.valremex.core.app.CoreWarehouseFragment;
import mobi.valremex.core.view.HeaderHiderRecyclerView;
import ui.recycler.HeaderFooterAdapter;

public abstract class CoreRecyclerViewFragment extends CoreWarehouseFragment {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * This is a one-shot flag. onResume arms it, and the next onWarehouseChanged for this
     * warehouse clears it and scrolls back to the top.
     */
    public boolean scrollOnResume;
    public View progressView;
    public TextView actionView;
    public TextView messageView;
    public ImageView imageView;
    public CardView cardView;
    public View emptyView;
    public LinearLayoutManager layoutManager;
    /**
     * These three heights are pixel offsets computed in onAttach. They stay 0 until then.
     */
    public int headerHeight = 0;
    public int toolbarHeight = 0;
    public int statusBarHeight = 0;
    public HeaderFooterAdapter adapter;

    /**
     * This is called repeatedly, from onCreate, onDestroy and the grid span lookup, so it must
     * keep returning the same adapter instance. Otherwise the listener removed in onDestroy would
     * not be the one that was added.
     */
    public abstract HeaderFooterAdapter getAdapter();

    public abstract int getEmptyTitleRes();

    public abstract int getEmptyImageRes();

    public abstract int getEmptyMessageRes();

    /**
     * This runs when the empty-state action's touch animation ends, and also on a direct click of
     * that action.
     */
    public abstract void onRetry();

    public RecyclerView.ItemAnimator createItemAnimator() {
        return new DefaultItemAnimator();
    }

    public int getLayoutRes() {
        return R.layout.fragment_recyclerview;
    }

    public LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    public int getHeaderTextRes() {
        return R.string.empty;
    }

    public boolean isFixedSize() {
        return true;
    }

    public boolean hasEmptyView() {
        return true;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            AppCompatActivity.class.cast(activity);
        } catch (ClassCastException ex) {
        }

        statusBarHeight = AppUtils.getStatusBarHeight(getResources());
        // headerHeight is the status bar plus the action bar plus the fixed tab host.
        // toolbarHeight leaves out the tabs. For example, with 24, 56 and 48 px, headerHeight is
        // 128 and toolbarHeight is 80.
        headerHeight = statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material) +
                getResources().getDimensionPixelOffset(R.dimen.tnm_fixed_tabhost_height);
        toolbarHeight = statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material);

    }

    @Override
    public abstract Warehouse getWarehouse();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Warehouse warehouse = getWarehouse();
        // The paired removeListener in onDestroy must receive the same adapter.
        warehouse.addListener(getAdapter());
        // The reload runs only on a fresh creation, not on restore, and only for an initialized
        // warehouse. When shouldLoadOnCreate is false, onViewCreated does the reload instead, so
        // exactly one of the two reloads on a fresh start.
        if (savedInstanceState == null && warehouse.isInitialized2() && shouldLoadOnCreate()) {
            warehouse.reload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutRes(), container, false);

        // Some of these views may be absent from a subclass's layout. cardView is checked for null
        // in bindEmptyState, but recyclerView, refreshLayout and progressView are used directly.
        actionView = rootView.findViewById(R.id.button_empty_action);
        cardView = rootView.findViewById(R.id.button_empty_card);
        imageView = rootView.findViewById(R.id.image_empty);
        messageView = rootView.findViewById(R.id.text_empty_message);
        emptyView = rootView.findViewById(R.id.layout_empty);
        recyclerView = rootView.findViewById(R.id.recycler_card_list);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        progressView = rootView.findViewById(R.id.layout_progress);

        TextView headerText = rootView.findViewById(R.id.text_header);

        if (headerText != null) {
            headerText.setText(getHeaderTextRes());
        }

        recyclerView.setHasFixedSize(isFixedSize());
        this.layoutManager = createLayoutManager();

        // On grids, the footer spans the full row. The header spans min(baseCount, spanCount), or
        // the full row when there are no items. Every other item takes one cell. For example, with
        // 3 spans and 2 items, the header spans 2; with 0 items, it spans 3.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) this.layoutManager;
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getAdapter().isFooterPosition(position)) {
                        return layoutManager.getSpanCount();
                    } else if (getAdapter().isHeaderPosition(position)) {
                        int emptyViewRemoved = getAdapter().getBaseCount();
                        return emptyViewRemoved == 0 ? layoutManager.getSpanCount() : Math.min(emptyViewRemoved, layoutManager.getSpanCount());
                    } else {
                        return 1;
                    }
                }
            });
        }

        this.recyclerView.setLayoutManager(layoutManager);
        // The adapter field is first set here. onWarehouseChanged, onDestroyView and the paginated
        // subclass read the field rather than calling getAdapter().
        this.adapter = getAdapter();
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setItemAnimator(createItemAnimator());

        // Pull-to-refresh is allowed only while adapter position 0 is laid out and its top is not
        // above the list's top edge. Once position 0 has scrolled off, it is disabled. A list with
        // no children keeps it enabled.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    View firstItem = recyclerView.getLayoutManager().findViewByPosition(0);

                    if (firstItem != null) {
                        refreshLayout.setEnabled(firstItem.getTop() >= 0);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                } else {
                    refreshLayout.setEnabled(true);
                }
            }
        });

        initLayout();
        refreshLayout.setColorSchemeResources(R.color.tnm_color_active);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // The padding comes from two gutter dimensions. The global layout listener removes itself
        // after its first call, because otherwise the padding would be added again on every layout
        // pass.
        if (layoutManager instanceof GridLayoutManager && isGridPaddingEnabled()) {
            // Extra horizontal padding for grids, applied once after the first layout pass
            final int padding = (int) ((1.5) * getResources().getDimensionPixelOffset(R.dimen.tnm_gutter) + (1 - Math.cos(0.785)) * getResources().getDimensionPixelOffset(R.dimen.tnm_gutter_x_half));
            this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.setPadding(recyclerView.getPaddingLeft() + padding, recyclerView.getPaddingTop(), recyclerView.getPaddingRight() + padding, recyclerView.getPaddingBottom());
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return rootView;
    }


    public boolean isGridPaddingEnabled() {
        return false;
    }

    public final void initLayout() {

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Warehouse warehouse = getWarehouse();

        // This is the counterpart to the check in onCreate. It fires only when shouldLoadOnCreate
        // is false, so the reload waits until the views exist.
        if (savedInstanceState == null && warehouse.isInitialized2() && !shouldLoadOnCreate()) {
            warehouse.reload();
        }

    }

    public void onRefresh() {
        Warehouse warehouse = getWarehouse();
        warehouse.reload();
    }

    public boolean shouldLoadOnCreate() {
        return true;
    }

    /**
     * Changes from any other warehouse are ignored.
     */
    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        if (warehouse == getWarehouse()) {

            if (scrollOnResume) {
                scrollOnResume = false;
                recyclerView.scrollToPosition(0);
            }

            // The top of the first attached child is used, or 0 when nothing is attached, so an
            // empty list keeps pull-to-refresh enabled.
            int top = recyclerView != null && recyclerView.getChildCount() != 0 ? recyclerView.getChildAt(0).getTop() : 0;

            refreshLayout.setEnabled(top >= 0);
            refreshLayout.setRefreshing(false);

            // The empty state is shown only when the adapter reports no rows at all.
            if (adapter.getItemCount() == 0) {
                showEmptyState();
            } else {
                showContent();
            }
        }
    }

    /**
     * The resource is decoded at full size, with inSampleSize 1 and no bounds-only pass. The
     * caller owns the returned bitmap; bindEmptyState and onDestroyView recycle it.
     */
    public Bitmap decodeResourceBitmap(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        Bitmap result = null;
        result = BitmapFactory.decodeResource(res, resId, options);

        return result;
    }

    /**
     * Pull-to-refresh is re-enabled here so the user can retry from the empty panel. When
     * hasEmptyView is false, the list is shown instead, even with no rows.
     */
    public void showEmptyState() {

        if (hasEmptyView()) {
            bindEmptyState();
            refreshLayout.setEnabled(true);
            recyclerView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            showContent();
        }
    }

    /**
     * emptyView is touched only when hasEmptyView is true, so subclasses without that view in
     * their layout are not affected.
     */
    public void showContent() {
        if (hasEmptyView()) {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * The paginated subclass reads this to decide whether a list holding only its header counts as
     * empty.
     */
    public boolean shouldHideEmpty() {
        return false;
    }

    /**
     * This decides whether resuming arms the scroll-to-top on the next warehouse change.
     */
    public boolean isResumeRefresh() {
        return true;
    }


    @Override
    public void onDestroyView() {

        if (imageView != null) {
            // The cast assumes the image view holds a BitmapDrawable or nothing at all.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();

            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                // The decoded empty-state bitmap is released before the view hierarchy goes away.
                // The isRecycled check avoids recycling a bitmap twice.
                bitmapDrawable.getBitmap().recycle();
            }
        }

        if (adapter != null) {
            // The adapter is destroyed before super.onDestroyView.
            adapter.destroy();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Warehouse warehouse = getWarehouse();
        // This unregisters the listener added in onCreate, so the warehouse stops calling into
        // this fragment's adapter.
        warehouse.removeListener(getAdapter());
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // The flag is cleared before super.onResume, so a warehouse change that arrives during
        // that call does not scroll. It is armed only afterwards.
        scrollOnResume = false;
        super.onResume();
        scrollOnResume = isResumeRefresh();
    }

    // Called at the end of bindEmptyState()
    public void onEmptyStateBound() {

    }

    public final void bindEmptyState() {

        // When the title resource is 0, the card is hidden. The bare action view is hidden only
        // when there is no card.
        if (getEmptyTitleRes() == 0) {

            if(cardView != null){
                cardView.setVisibility(View.GONE);
            } else  if(actionView != null){
                actionView.setVisibility(View.GONE);
            }
        } else {
            actionView.setText(getEmptyTitleRes());
            // onTouchRipple returns true, so a touch never reaches the view's own click handling.
            // The retry then comes from the animation end through AnimationEndListener.
            this.actionView.setOnTouchListener(CoreRecyclerViewFragment.this::onTouchRipple);
            this.actionView.setOnClickListener(CoreRecyclerViewFragment.this::onActionClick);
        }

        if (getEmptyMessageRes() != 0) {
            messageView.setText(getEmptyMessageRes());
        }

        // Any bitmap from an earlier bind is recycled first. Both branches then clear the drawable
        // and decode a fresh bitmap, so each bind allocates a new one.
        if (getEmptyImageRes() != 0) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();

            if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable.getBitmap().isRecycled()) {
                bitmapDrawable.getBitmap().recycle();
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(decodeResourceBitmap(getResources(), getEmptyImageRes()));
            } else {
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(decodeResourceBitmap(getResources(), getEmptyImageRes()));
            }
        }

        // This hook runs last, after the title, message and image are bound.
        onEmptyStateBound();
    }


    private void onActionClick(View view) {
        onRetry();
    }

    @Override
    public void onDetach() {

        if (recyclerView instanceof HeaderHiderRecyclerView) {
            HeaderHiderRecyclerView recyclerView = (HeaderHiderRecyclerView) this.recyclerView;
            recyclerView.setHeaderVisible(true);
        }

        super.onDetach();
    }

    /**
     * Returning true consumes every touch event on the action view while the ripple animation
     * runs.
     */
    private boolean onTouchRipple(View view, MotionEvent event) {
        ViewAnimations.animateTouch(view, event, new AnimationEndListener(this));
        return true;
    }
}
