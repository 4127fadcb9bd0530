/*
 * Lists the gifts a user has received in a RecyclerView with a divider under each row, and
 * switches between a count header and an empty-state message. The user id travels in the user_id
 * extra, which start writes and readIntentExtras reads. getWarehouse uses that id to fetch the
 * GiftExchangeHistory from the application's request cache and then keeps it. onCreate builds the
 * toolbar, the header and the list, handing the adapter the received-gifts list. Whenever the
 * history reports a change, onWarehouseChanged refreshes the list and picks the empty state or the
 * count state.
 */
package mobi.valremex.nd;

import app.pagination.Warehouse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;

import gift.GiftExchangeHistory;
import app.user.TitledCount;

import java.util.List;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;

public class NdGiftHistoryActivity extends CoreFragmentActivity {
    public String userId;

    /**
     * The extra key written here must match the one readIntentExtras reads.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, NdGiftHistoryActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    public GiftHistoryAdapter adapter;

    /**
     * The adapter reads from the list reference it was given, so new data appears only when that
     * list changes and notifyDataSetChanged is called.
     */
    public class GiftHistoryAdapter extends RecyclerView.Adapter<GiftHistoryAdapter.ViewHolder> {

        public final List<TitledCount> gifts;

        public GiftHistoryAdapter(List<TitledCount> gifts) {
            this.gifts = gifts;
        }

        @NonNull
        @Override
        public GiftHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(NdGiftHistoryActivity.this).inflate(R.layout.item_figura_ewiktorynie, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final TitledCount g = gifts.get(position);

            // The value from getLabel() is used as the image URL and is loaded through the
            // application's shared image loader.
            holder.imageView.setImageUrl(g.getLabel(), CoreApplication.getInstance().getImageLoader());
            // The count badge appears only for counts above one: a count of 3 is shown, formatted
            // with figura_liczba, while a count of 1 hides the badge.
            if (g.getCount() > 1) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(getResources().getString(R.string.figura_liczba, g.getCount()));
            } else {
                holder.countView.setVisibility(View.GONE);
            }
            // The title is parsed as HTML through toSpanned, so a null or empty title shows as
            // blank.
            holder.titleView.setText(toSpanned(g.getTitle()));
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final TextView countView;
            public final TextView titleView;
            public final NetworkImageView imageView;

            public ViewHolder(View view) {
                super(view);
                countView = view.findViewById(R.id.count);
                imageView = view.findViewById(R.id.figura_image);
                titleView = view.findViewById(R.id.gift_title);
            }
        }

    }

    @Override
    public GiftExchangeHistory getWarehouse() {
        if (giftExchangeHistory == null)
            giftExchangeHistory = CoreApplication.getInstance().getRequestCache().getGiftExchangeHistory(userId);
        return giftExchangeHistory;
    }

    public GiftExchangeHistory giftExchangeHistory;
    public RecyclerView recyclerView;

    /**
     * Shows the header count and the list and hides the empty state and the abort view; the count
     * text is getReceivedCount formatted with figura_liczba.
     */
    public final void showCountState() {

        findViewById(R.id.top_layout).findViewById(R.id.title_count).setVisibility(View.VISIBLE);
        findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
        findViewById(R.id.empty_state).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.top_layout).findViewById(R.id.title_count)).setText(getResources().getString(R.string.figura_liczba, getWarehouse().getReceivedCount()));

        findViewById(R.id.abort).setVisibility(View.GONE);
    }

    /**
     * The reverse of showCountState: hides the count and the list, shows the history's empty-state
     * text parsed as HTML, and shows the abort view.
     */
    public final void showEmptyState() {
        findViewById(R.id.top_layout).findViewById(R.id.title_count).setVisibility(View.GONE);
        findViewById(R.id.recyclerView).setVisibility(View.GONE);
        findViewById(R.id.empty_state).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.empty_state_message)).setText(toSpanned(getWarehouse().getEmptyReceivedGiftsText()));
        findViewById(R.id.abort).setVisibility(View.VISIBLE);
    }

    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        // The super call runs first. Then the adapter, which is set in onCreate, is told its data
        // changed before the visible state is chosen.
        super.onWarehouseChanged(warehouse);
        adapter.notifyDataSetChanged();

        // An empty received list shows the empty state; one or more gifts show the list and the
        // count.
        if (getWarehouse().getReceivedGifts().size() == 0) {
            showEmptyState();
        } else {
            showCountState();
        }
    }

    /**
     * Reserves and paints a strip dividerHeight pixels tall under each row, skipping rows whose
     * view type is Integer.MIN_VALUE or Integer.MAX_VALUE - 1. GiftHistoryAdapter does not
     * override getItemViewType, so every row it provides gets a divider.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        public final Paint paint = new Paint();
        public final int dividerHeight;

        public DividerItemDecoration(Context context, @ColorInt int dividerColor, float dividerThickness) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dividerColor);
            // The thickness is given in dp, converted to pixels and truncated: 1 dp at density 2.0
            // gives 2 pixels, and at density 0.75 gives 0.
            dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerThickness, context.getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int viewType = parent.getAdapter().getItemViewType(position);
            // This test must match the skip test in onDraw, so that dividers are drawn only into
            // space reserved here.
            if (viewType == Integer.MIN_VALUE || viewType == Integer.MAX_VALUE - 1)
                outRect.setEmpty();
            else
                outRect.set(0, 0, 0, dividerHeight);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(view);
                int viewType = parent.getAdapter().getItemViewType(position);
                if (viewType == Integer.MIN_VALUE || viewType == Integer.MAX_VALUE - 1) {
                    continue;
                }
                // Paints into the bottom offset reserved by getItemOffsets, from the view's bottom
                // edge down dividerHeight pixels, across the view's full width.
                canvas.drawRect(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom() + dividerHeight, paint);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Stored here so that getWarehouse can look up this user's history.
        this.userId = intent.getStringExtra("user_id");
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_figura_ewiktorynie);
        // Clearing the navigation icon and the title leaves the toolbar to the custom layout that
        // setupToolbar adds.
        if (getToolbar() != null) {
            getToolbar().setNavigationIcon(null);
            getToolbar().setTitle("");
            getToolbar().setBackgroundColor(getResources().getColor(R.color.white));
            setupToolbar(getToolbar());
        }
        findViewById(R.id.top_layout).findViewById(R.id.title_desc).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.top_layout).findViewById(R.id.title_desc)).setText(getResources().getString(R.string.figura_otrzymane));

        recyclerView = findViewById(R.id.recyclerView);

        // Turns off nested scrolling, so the list does not dispatch nested scroll events to a
        // parent.
        recyclerView.setNestedScrollingEnabled(false);

        // This is the first getWarehouse call in onCreate; it needs userId to be set so that it
        // fetches the right history.
        adapter = new GiftHistoryAdapter(getWarehouse().getReceivedGifts());
        recyclerView.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Adds a 1 dp divider in the dark_grey_light color.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, getResources().getColor(R.color.dark_grey_light), 1);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    public final void setupToolbar(Toolbar toolbar) {
        View titleLayout = getLayoutInflater().inflate(R.layout.toolbar_logged_in_figura_ewiktorynie, toolbar, false);
        titleLayout.findViewById(R.id.logo_image).setVisibility(View.VISIBLE);
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        titleLayout.findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);

        // Existing toolbar children are removed first, so the custom layout is the only content
        // and repeated calls do not stack layouts.
        toolbar.removeAllViews();
        toolbar.addView(titleLayout);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Null or empty input gives an empty Spanned rather than passing null on to Html.fromHtml.
     */
    public final Spanned toSpanned(String html) {
        if (html == null || html.isEmpty())
            return Html.fromHtml("");

        return Html.fromHtml(html);
    }


}
