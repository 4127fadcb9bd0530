/*
 * Shows a list of verification steps (phone, photo, story, gesture), each with its current status,
 * built from a VerificationPage model that getWarehouse takes from the application's preference
 * cache. The screen starts in a loading state, and once onWarehouseChanged is called with that
 * same model, showContent reveals the list and an optional footer button that asks the server for
 * the next verification step. StatusAdapter reads its rows from the model's getAdBoard and gets a
 * header row. When launched through startForPhoneVerification, readIntentExtras starts phone
 * verification and reloads the model on either outcome. onActivityResult switches off further
 * loading and passes results on to VerificationManager.
 */
package mobi.valremex.activities.nd;

import app.pagination.Warehouse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.VerificationApi;

import app.social.VerificationPage;
import app.user.KeyValuePair;

import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.R;
import mobi.valremex.nd.CoreFragmentActivity;
import mobi.valremex.nd.NdMessageBoxFragmentCore;

import listeners.ClickListener;

import androidx.core.content.res.ResourcesCompat;

import ui.recycler.HeaderFooterAdapter;

import verification.PhoneVerificationListener;
import verification.VerificationManager;

import org.json.JSONObject;

public class VerificationStatusActivity extends CoreFragmentActivity {
    public Toolbar toolbar4;
    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public StatusAdapter adapter;
    public TextView footerText;
    /**
     * Filled lazily by getWarehouse; every other member reads the model through that method, never
     * through this field.
     */
    public VerificationPage verificationModel;

    /**
     * Returned by shouldLoadWarehouse; onActivityResult sets it to false and nothing sets it back.
     */
    public boolean shouldLoad = true;

    @Override
    public VerificationPage getWarehouse() {
        // The model is fetched once and the same instance is kept, so the identity check in
        // onWarehouseChanged keeps matching it.
        if (verificationModel == null) {
            verificationModel = CoreApplication.getInstance().getPreferenceCache().getProvider();
        }

        return verificationModel;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, VerificationStatusActivity.class);
        // With SINGLE_TOP, an instance already on top gets onNewIntent instead of a second copy
        // being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startForPhoneVerification(Context context, String phoneNumber) {
        Intent intent = new Intent(context, VerificationStatusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // These extra keys must match the ones readIntentExtras reads, or the phone flow is not
        // started.
        intent.putExtra("startActivityForPhoneVerification", true);
        intent.putExtra("phoneNumber", phoneNumber);

        context.startActivity(intent);
    }

    /**
     * Each row is a KeyValuePair from the model's ad board, whose value names the step and whose
     * key names its status.
     */
    public class StatusAdapter extends HeaderFooterAdapter {

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(VerificationStatusActivity.this).inflate(R.layout.item_verification_status, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
            // The footer row reuses HeaderHolder, so item_footer_inline must contain views with
            // the icon and title ids.
            View view = LayoutInflater.from(VerificationStatusActivity.this).inflate(R.layout.item_footer_inline, parent, false);
            return new HeaderHolder(view);
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder header, int position) {
            // The header row exists because onCreate calls setHeaderShown(true); it always gets
            // the mark icon and the model's page title.
            HeaderHolder headerHolder = (HeaderHolder) header;
            headerHolder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_mark, null));
            headerHolder.title.setText(getWarehouse().getPageTitle());

        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;

            // The position is passed straight to the ad board, and the item is cast to
            // KeyValuePair.
            KeyValuePair item = (KeyValuePair) getWarehouse().getAdBoard().getItem(position);
            // A value other than the four listed sets no icon or title, so a recycled holder keeps
            // what it showed before.
            switch (item.getValue()) {
                case "phone":
                    itemHolder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_orange, null));
                    itemHolder.title.setText(getString(R.string.step_phone_verification));
                    break;
                case "photo":
                    itemHolder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_photo_orange, null));
                    itemHolder.title.setText(getString(R.string.step_photo_verification));
                    break;
                case "story":
                    itemHolder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_instagram, null));
                    itemHolder.title.setText(getString(R.string.step_story_verification));
                    break;
                case "gesture":
                    itemHolder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_gesture, null));
                    itemHolder.title.setText(getString(R.string.verification_hand_gesture));
                    break;
            }

            // The status key picks three things together: text colour, label and status icon. Any
            // other key leaves them unchanged.
            switch (item.getKey()) {
                case "verified":
                    itemHolder.statusText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_positive, null));

                    itemHolder.statusText.setText(getString(R.string.vstatus_approved));
                    itemHolder.statusIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_approved, null));
                    break;

                case "waitingApproval":
                    itemHolder.statusText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_warning, null));

                    itemHolder.statusText.setText(getString(R.string.vstatus_waiting));
                    itemHolder.statusIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_waiting, null));
                    break;

                case "unverified":
                    itemHolder.statusText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorUnverified, null));

                    itemHolder.statusText.setText(getString(R.string.not_verified));
                    itemHolder.statusIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_unverified, null));
                    break;

            }

        }

        public StatusAdapter() {
            // Calls getWarehouse, so building the adapter in onCreate also loads the model if it
            // is not cached yet.
            super(getWarehouse().getAdBoard());
        }

    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public HeaderHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView icon, statusIcon;
        public TextView title, statusText;

        public ItemHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            statusText = view.findViewById(R.id.statusText);
            statusIcon = view.findViewById(R.id.statusIcon);
        }
    }

    /**
     * Hides both the list and the footer, so only the progress bar is visible until showContent
     * runs.
     */
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    public final void showContent() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // The footer button appears only when the model has a non-empty button title. Each call
        // sets its text and its click listener again.
        if (TextUtils.isEmpty(getWarehouse().getButtonTitle())) {
            footerText.setVisibility(View.GONE);
        } else {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(getWarehouse().getButtonTitle());
            footerText.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClicked(View view) {
                    // The result is not used here
                    VerificationApi.fetchNextVerificationStep(getApiClient(), (response, isSuccess, isFinal) -> {
                    });
                }
            });
        }

        // Rebinds every row, so status changes in the reloaded model show up on screen.
        adapter.notifyDataSetChanged();
    }

    public final void setupToolbar() {
        toolbar4 = getToolbar();
        // Without a toolbar the screen simply keeps no custom title bar.
        if (toolbar4 == null) return;
        toolbar4.setNavigationIcon(null);
        toolbar4.setTitle("");
        // Clearing the old children stops repeated calls from stacking a second custom bar.
        toolbar4.removeAllViews();

        View customToolbar = getLayoutInflater().inflate(R.layout.toolbar_photos2, toolbar4, false);
        // The custom back button goes through onBackPressed, so it behaves like the system back
        // key.
        customToolbar.findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        ((TextView) customToolbar.findViewById(R.id.screenTitle)).setText(getString(R.string.verification_status_screentitle));

        toolbar4.addView(customToolbar);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public boolean shouldLoadWarehouse() {
        return shouldLoad;
    }

    @Override
    public void onWarehouseChanged(Warehouse c) {
        super.onWarehouseChanged(c);

        // Changes to other models only reach the superclass; only this screen's own model switches
        // the screen from loading to content.
        if (getWarehouse() == c) {
            showContent();

        }
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);

        boolean startForPhoneVerification = intent.getBooleanExtra("startActivityForPhoneVerification", false);
        // A plain start, or an intent without this flag, skips phone verification entirely.
        if (startForPhoneVerification) {
            VerificationManager.getInstance(this).startPhoneVerification(this, new PhoneVerificationListener() {
                @Override
                public void onFailure(int cancelCode, String errorCode) {
                    // Failure or cancellation still reloads the model, so the shown status matches
                    // the server.
                    getWarehouse().reload();
                }

                @Override
                public void onSuccess(int resultCode, JSONObject newUserStatus) {
                    getWarehouse().reload();

                    // The result is not used here
                    VerificationApi.fetchNextVerificationStep(getApiClient(), (response, isSuccess, isFinal) -> {
                    });
                }

            }, intent.getStringExtra("phoneNumber"));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Because of SINGLE_TOP, a new phone-verification request for an activity already on top
        // arrives here and is handled again.
        readIntentExtras(intent);
    }

    @Override
    public void onBeforeInitialize() {
        // Shows the spinner before the model is loaded.
        showLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Turns off the next load and shows the spinner; the result itself is handled by
        // VerificationManager.
        shouldLoad = false;
        showLoading();

        VerificationManager.getInstance(this).handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_status);

        // The toolbar is set up before the views are looked up, and the adapter is created only
        // after the list view is found.
        setupToolbar();

        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        footerText = findViewById(R.id.footerText);

        adapter = new StatusAdapter();
        adapter.setHeaderShown(true);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Adds a divider in dividerColor with a thickness of 1.0 between rows.
        recyclerView.addItemDecoration(new NdMessageBoxFragmentCore.DividerDecoration(
                this,
                ResourcesCompat.getColor(getResources(), R.color.dividerColor, null),
                1.0F));
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
