/*
 * Shows one user's profile screen. Static helpers build the launching intent, and readIntentExtras
 * turns its extras into userId and username, falling back to the signed-in user. onResume puts
 * NdUserProfileFragment into R.id.content once. getWarehouse creates the profile presenter lazily,
 * and the block, unblock and update callbacks use it before reporting back to the caller through
 * setResult. onBeforeInitialize hides the content frame until onWarehouseReady shows it.
 * onProfileLoaded replaces the toolbar's views with a custom header whose "more" button opens
 * report and block actions sent through BlockReportApi.
 */
package mobi.valremex.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import api.BlockReportApi;
import contract.MessageTarget;
import app.chat.media.ImageViewStyler;
import app.core.UserReportManager;
import app.social.ProfileEditPage;
import app.social.ProfileUpdateListener;
import app.support.BaseFragment;
import listeners.ClickListener;
import app.user.FullUser;
import app.videochat.calls.CallFlowHelper;
import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.CoreFragment;
import mobi.valremex.nd.CoreFragmentActivity;
import mobi.valremex.nd.NdOneButtonBottomSheetDialog;
import mobi.valremex.nd.NdUserReportBottomSheet;

public class NdUserProfileActivity extends CoreFragmentActivity implements ProfileUpdateListener, View.OnClickListener, NdUserProfileFragment.ProfileActionListener {
    /**
     * Set by readIntentExtras and read later to build the presenter and the fragment, and parsed
     * as an integer when a call is requested.
     */
    public String userId;
    public String username;
    /**
     * Stays null until getWarehouse first runs, so other code should reach it through
     * getWarehouse.
     */
    public ProfileEditPage profilePresenter;
    public FrameLayout contentLayout;
    public RelativeLayout rootLayout;

    /**
     * Takes userId before username but createIntent expects username first, so the arguments are
     * swapped on purpose. Only a NullPointerException, such as one from a null context, is caught;
     * it is recorded and the launch is silently dropped.
     */
    public static void start(Context context, String userId, String username) {
        try {
            context.startActivity(createIntent(context, username, userId));
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The caller's requestCode comes back to that fragment's onActivityResult together with
     * whatever result this screen sets.
     */
    public static void startForResult(BaseFragment baseFragment, String userId, String username, int requestCode) {
        baseFragment.startActivityForResult(createIntent(baseFragment.getNonNullContext(), username, userId), requestCode);
    }

    /**
     * A null or empty value adds no extra, so readIntentExtras reads null for it.
     */
    public static Intent createIntent(Context context, String username, String userId) {
        Intent intent = new Intent(context, NdUserProfileActivity.class);

        if (!TextUtils.isEmpty(userId)) {
            intent.putExtra("userId", userId);
        }

        if (!TextUtils.isEmpty(username)) {
            intent.putExtra("username", username);
        }

        return intent;
    }

    @Override
    public void onUserBlocked(String description) {
        ((FullUser) getWarehouse().getUser()).setBlockChecked(true);
        showDialogWithTag(new NdOneButtonBottomSheetDialog.BottomSheetBuilder()
                        .setDescription(description)
                        .setButtonText(getResources().getString(R.string.btn_ok))
                        .setImageRes(R.drawable.ic_block_user)
                        .setListener(
                                new NdOneButtonBottomSheetDialog.BottomSheetListener() {
                                    @Override
                                    public void onDismissed() {
                                        Intent intent = new Intent();
                                        intent.putExtra("isBlocked", true);

                                        // Result code 101 with isBlocked=true tells the caller the
                                        // user was blocked, and this screen then closes. When it
                                        // was opened from a notification and is the task's only
                                        // activity, navigateToMain keeps the app from exiting
                                        // altogether.
                                        setResult(101, intent);
                                        finish();
                                        if (NdUserProfileActivity.this.fromNotification) {
                                            if (isTaskRoot()) {
                                                navigateToMain();
                                            }
                                        }
                                    }

                                    // The button does nothing itself; leaving the screen happens
                                    // only on dismissal.
                                    @Override
                                    public void onButtonClicked() {
                                        
                                    }
                                })
                        .build(),
                "User_Blocked");
    }

    @Override
    public void onUserUnblocked(String message) {
        ((FullUser) getWarehouse().getUser()).setBlockChecked(false);
        showDialogWithTag(new NdOneButtonBottomSheetDialog.BottomSheetBuilder()
                        .setDescription(message)
                        .setButtonText(getResources().getString(R.string.btn_ok))
                        .setImageRes(R.drawable.ic_unblock_user)
                        .setListener(
                                new NdOneButtonBottomSheetDialog.BottomSheetListener() {
                                    @Override
                                    public void onDismissed() {

                                    }

                                    @Override
                                    public void onButtonClicked() {

                                    }
                                })
                        .build(),
                "UserUnblocked");
    }

    @Override
    public ProfileEditPage getWarehouse() {
        // The presenter is built from userId and username, so readIntentExtras must already have
        // run; otherwise the request is made with null values.
        if (this.profilePresenter == null) {
            this.profilePresenter = CoreApplication.getInstance().getProfileProvider().getProfile(userId, username);
        }

        return this.profilePresenter;
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        this.userId = intent.getStringExtra("userId");
        this.username = intent.getStringExtra("username");

        // Without a complete target, show the signed-in user's own profile
        if (TextUtils.isEmpty(this.userId) || TextUtils.isEmpty(this.username)) {
            userId = CoreApplication.getInstance().getUserAuthenticationData().getUserId();
            username = CoreApplication.getInstance().getUserAuthenticationData().getUsername();
        }
    }


    @Override
    public void onWarehouseReady() {
        super.onWarehouseReady();

        // Reverses the GONE set in onBeforeInitialize once the presenter's data is ready.
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUserUpdated() {
        // Each update replaces any earlier result with RESULT_OK and the current following flag.
        Intent intent = new Intent();
        intent.putExtra("following", getWarehouse().getUser().isFollowing());
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBeforeInitialize() {
        super.onBeforeInitialize();
        // Relies on onCreate having already assigned contentLayout.
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A return from request 1461 with result 1462 reloads the presenter. Any other pair only
        // goes on to the fragments.
        if(requestCode == 1461 && resultCode == 1462){
            getWarehouse().reload();
        }
        // Passes the result to every attached fragment. A failure in one is recorded per fragment,
        // so the others and super still receive it.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            try {
                fragment.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the report reasons when none are cached, so the report sheet opened from the
        // header has options to list.
        if (UserReportManager.getInstance().getReportOptions() == null || UserReportManager.getInstance().getReportOptions().isEmpty()) {
            UserReportManager.load(this);
        }

        setContentView(getLayoutId());
        rootLayout = findViewById(R.id.root_layout);

        contentLayout = (FrameLayout) findViewById(R.id.content_layout);

        setTitle("");
        // Clears the toolbar until onProfileLoaded fills it with the profile header.
        if (getToolbar() != null) {
            getToolbar().setBackgroundColor(getResources().getColor(R.color.background_main));
            getToolbar().removeAllViews();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Adds the fragment only when none is present. Without this check, every resume, including
        // one after recreation restored the fragment, would replace it with a new instance.
        CoreFragment fragment = (CoreFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = NdUserProfileFragment.newInstance(userId, username);
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    @Override
    public void onProfileLoaded(FullUser user) {
        Toolbar toolBar = getToolbar();
        // Without a toolbar the header is skipped entirely.
        if (toolBar == null) return;
        toolBar.setNavigationIcon(null);
        toolBar.setTitle("");
        toolBar.setBackgroundColor(getResources().getColor(R.color.background_main));

        final View view = getLayoutInflater().inflate(R.layout.ndcl_toolbar_profile, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.btn_back).setOnClickListener(v -> onBackClicked(v));
        ImageView onlineView = view.findViewById(R.id.iv_online_indicator);

        ImageViewStyler.updateBackground(onlineView, user.getOnlineIcon(), user.getOnlineColor());
        onlineView.setVisibility(user.isOnline() ? View.VISIBLE : View.GONE);
        TextView name = view.findViewById(R.id.header_label);
        // Joins display name and age with a comma; for example, a display name of "x" and an age
        // of 30 give "x, 30".
        name.setText(String.format("%s, %s", user.getDisplayNameOrUsername(), user.getAge()));
        view.findViewById(R.id.header_label_container).setVisibility(View.VISIBLE);
        ImageView btnMore = view.findViewById(R.id.btn_more);
        // INVISIBLE rather than GONE keeps the button's space for the owner, and no click listener
        // is attached in that case.
        btnMore.setVisibility(user.isOwner() ? View.INVISIBLE : View.VISIBLE);
        if (!user.isOwner()) {
            btnMore.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    // The sheet receives the user's current block state so it can offer the
                    // opposite action.
                    NdUserProfileMoreBottomSheet moreSheet = NdUserProfileMoreBottomSheet.newInstance(user.isBlockChecked());
                    moreSheet.setListener(new NdUserProfileMoreBottomSheet.MoreActionsListener() {
                        @Override
                        public void onReportAbuse() {
                            NdUserReportBottomSheet reportSheet = NdUserReportBottomSheet.newInstance(UserReportManager.getInstance().getReportOptions());
                            reportSheet.setListener(reason -> {
                                sendReport(user, reason);
                            });
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .add(reportSheet, "User_Report_Bottom")
                                    .commit();
                        }

                        @Override
                        public void onBlockToggle(boolean isBlocked) {
                            // Passes "-1" as the reason and !isBlocked as the block flag, so each
                            // tap asks for the reverse of the current state. A report instead
                            // passes a real reason and a null flag.
                            BlockReportApi.reportUser(NdUserProfileActivity.this, user.getUserId(), user.getUsername(), "-1", !isBlocked, NdUserProfileActivity.this.getClass().getSimpleName(), userStatusListener);
                        }

                        private void sendReport(FullUser user, String reason) {
                            BlockReportApi.reportUser(NdUserProfileActivity.this, user.getUserId(), user.getUsername(), reason, null, NdUserProfileActivity.this.getClass().getSimpleName(), userStatusListener);
                        }
                    });
                    getSupportFragmentManager().beginTransaction()
                            .add(moreSheet, "More_Messages")
                            .commit();
                }
            });
        }
        // Removing old views first means a repeated profile load swaps the header rather than
        // stacking a second one.
        toolBar.removeAllViews();
        toolBar.addView(view);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onSettingsChanged() {

    }

    @Override
    public void onCallRequested() {
        // userId must be numeric text, because Integer.parseInt throws NumberFormatException
        // otherwise.
        CallFlowHelper.sendInitiateCall(rootLayout,this,this, Integer.parseInt(userId),true,getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onProfileAction() {
        // Any profile action from the fragment simply closes this screen.
        finish();
    }

    @Override
    public void onChatRequested(MessageTarget targetType) {
        // Hands the chat target to the inherited sendMessageRequest.
        sendMessageRequest(targetType);
    }

    /**
     * Kept as a method so onCreate's setContentView can be pointed at another layout.
     */
    public int getLayoutId()
    {
        return R.layout.ndcl_activity_profile;
    }
}
