/*
 * Hosts the main screen: a bottom navigation bar whose items are destinations of a Navigation
 * graph inside the container NavHostFragment. onCreate inflates the layout, wires the bar and
 * builds the graph with a start tab chosen by a feature flag. It then opens the tab named by the
 * "navigation" extra, or else the default tab or the tab saved as selectedPage. Tab changes flow
 * through onNavItemSelected, which tracks selectedTabId, sends a panel request on each change and
 * navigates; handleConfigResponse then refreshes flags, badges, forced updates, stories and
 * analytics events. Back presses return to the default tab and need two presses there to exit.
 */
package mobi.valremex.activities.nd;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.List;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.app.NotificationManager;
import mobi.valremex.main.UpdateForcerActivity;
import mobi.valremex.nd.CoreFragmentActivity;
import mobi.valremex.profile.NdUserProfileFragment;

import app.support.AnalyticsLogger;
import app.user.FullUser;
import contract.MessageTarget;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppConfig;
import app.core2.AppUtils;
import app.core2.FeatureFlags;

import app.story.StoryManager;

import app.chat.media.DimensionUtils;

import network.ApiRequests;

public class MainContainerActivity extends CoreFragmentActivity implements NdUserProfileFragment.ProfileActionListener {

    public BottomNavigationView bottomNav;
    public NavController navController;
    /**
     * Passed on as the "navigation_tab" argument to the opened tab; 0 when the intent has none.
     */
    public int navigationTab;
    /**
     * Menu item id of the last tab chosen through onNavItemSelected, 0 before any selection;
     * selectTab and selectDefaultTab compare against it and onSaveInstanceState saves it.
     */
    public int selectedTabId;
    public String navigationTarget;
    /**
     * Either "online_users" or "video_chat", set in initNavController; it is the graph start, the
     * tab back presses return to and the tab where two presses exit.
     */
    public String defaultTabName;
    /**
     * True after one back press on the default tab; the next press there finishes the activity,
     * while a successful tab switch or a back press elsewhere clears it.
     */
    public boolean exitArmed;

    @Override
    public boolean isToolbarCustom() {
        return true;
    }

    public void initToolbar() {
    }

    // The tab fragments put their header layouts into the toolbar.
    public android.view.View headerView() {
        return getToolbar();
    }

    public static void launch(Activity activity) {
        launchWithFlags(activity, false);
    }

    /**
     * With clearTask true the current task is cleared and this activity becomes the root of a new
     * task.
     */
    public static void launchWithFlags(Activity activity, boolean clearTask) {
        Intent intent = new Intent(activity, MainContainerActivity.class);
        if (clearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before setupBottomNav and initNavController look up the bar
        // and the host fragment by id.
        setContentView(R.layout.activity_main_container);
        setupBottomNav();
        initNavController();
        navigationTarget = getIntent().getStringExtra("navigation");
        navigationTab = getIntent().getIntExtra("navigation_tab", 0);
        // A navigation extra wins over saved state, and an unknown name maps to 0, which
        // navigateToTab ignores. Without an extra, a fresh start opens the default tab and a
        // restore reopens the saved tab unless selectedPage is absent (-1).
        if (!TextUtils.isEmpty(navigationTarget)) {
            navigateToTab(navigationTarget);
        } else {
            if (savedInstanceState==null) selectDefaultTab();
            else if (savedInstanceState.getInt("selectedPage", -1)!=-1)selectTab(savedInstanceState.getInt("selectedPage"));
        }
        // Only above API level 30 (Android R) is the launching intent handed to
        // NotificationManager here.
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.R){
            Intent savedIntent = getIntent();
            NotificationManager.getInstance(CoreApplication.getInstance()).handleIntent(savedIntent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without a "navigation" extra gives null, which getTabId maps to 0, so the
        // visible tab stays as it is.
        navigationTarget = intent.getStringExtra("navigation");
        navigationTab = intent.getIntExtra("navigation_tab", 0);
        navigateToTab(navigationTarget);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen the same tab after recreation.
        outState.putInt("selectedPage", selectedTabId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public BottomNavigationView getBottomNav() {
        return bottomNav;
    }

    /**
     * Maps a destination name to an id used both as the bar's menu item id and as the graph
     * destination id; null or an unknown name gives 0, which callers treat as no tab. For example
     * "messages" gives R.id.chatFragment.
     */
    public final int getTabId(String destination) {
        if (destination == null) return 0;
        switch (destination) {
            case "video_chat":
                return R.id.feedFragment;
            case "messages":
                return R.id.chatFragment;
            case "video_chat_history":
                return R.id.historyFragment;
            case "profile":
                return R.id.profileFragment;
            case "online_users":
                return R.id.onlineFragment;
            default:
                return 0;
        }
    }

    public final BottomNavigationView.OnNavigationItemSelectedListener navItemListener = this::onNavItemSelected;

    public void setupBottomNav() {
        bottomNav = findViewById(R.id.bottomNav);
        // A null tint list keeps the icons' own colors instead of the bar's tint.
        bottomNav.setItemIconTintList(null);
        bottomNav.inflateMenu(R.menu.bottom_nav_menu);
        // Taps and calls to setSelectedItemId both reach onNavItemSelected through this listener.
        bottomNav.setOnNavigationItemSelectedListener(navItemListener);
    }

    public final void initNavController() {
        // The feature flag is read once here; defaultTabName then drives the start destination,
        // selectDefaultTab and back-press handling.
        defaultTabName = FeatureFlags.shouldAppStartWithOnlineUsers() ? "online_users" : "video_chat";
        // The container view must hold a NavHostFragment; the cast fails otherwise.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        navController = host.getNavController();
        NavInflater inflater = navController.getNavInflater();
        NavGraph graph = inflater.inflate(R.navigation.app_nav_graph);
        // Set before setGraph so the graph opens on the flagged tab, for example
        // R.id.onlineFragment when the flag puts online users first.
        graph.setStartDestination(getTabId(defaultTabName));
        navController.setGraph(graph);
    }

    /**
     * A tab opened from code is not pushed again when it is already on top of the back stack.
     */
    private static final NavOptions SINGLE_TOP = new NavOptions.Builder().setLaunchSingleTop(true).build();

    public void navigateToTab(String navId) {
        int tabId = getTabId(navId);
        if (tabId==0) return;
        Bundle args = new Bundle();
        // The tab receives the navigation_tab value read from the same intent.
        args.putInt("navigation_tab", navigationTab);
        // Selecting the bar item runs onNavItemSelected, which may already navigate; the following
        // navigate uses SINGLE_TOP so the tab is not stacked twice when already on top.
        bottomNav.setSelectedItemId(tabId);
        navController.navigate(tabId, args, SINGLE_TOP);
    }

    public void selectDefaultTab() {
        int id = getTabId(defaultTabName);
        // Nothing happens when the default tab is already the tracked selection.
        if (selectedTabId == id) return;
        bottomNav.setSelectedItemId(id);
        navController.navigate(id, null, SINGLE_TOP);
    }

    public void selectTab(int tabId) {
        if (selectedTabId == tabId) return;
        bottomNav.setSelectedItemId(tabId);
        navController.navigate(tabId, null, SINGLE_TOP);
    }

    public boolean isSelectedTab(String tabName){
        return selectedTabId == getTabId(tabName);
    }

    /**
     * Receives the reply to the panel request sent by reportAppVersion; the object is cast to
     * JSONObject, so the reply must be one.
     */
    public final ApiRequests.ResponseListener2 responseListener = (object, pause, offline) -> handleConfigResponse((JSONObject) object, pause, offline);

    private void handleConfigResponse(JSONObject resultJson, boolean pause, boolean offline) {
        CoreApplication.getInstance().getUserAuthenticationData();
        // Offline results skip the flag sync and badge refresh; a paused result stops right after
        // them, so no update screen, story setup or analytics events run while paused.
        if (!offline) {
            FeatureFlags.syncSupportFlags(resultJson);
            updateBadgeCounts(resultJson);
        }
        if (pause) return;
        // Update data, when present as an object, opens UpdateForcerActivity with six strings;
        // missing fields arrive as empty strings through optString.
        if (resultJson.has("updateForcerData")) {
            JSONObject update = resultJson.optJSONObject("updateForcerData");
            if (update != null) {
                String imageUrl = update.optString("imageUrl");
                String title = update.optString("title");
                String description = update.optString("description");
                String updateButtonText = update.optString("updateButtonText");
                String targetUrl = update.optString("targetUrl");
                String skipButtonText = update.optString("skipButtonText");

                Intent intent = new Intent(this, UpdateForcerActivity.class);
                intent.putExtra("imageUrl", imageUrl);
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                intent.putExtra("updateButtonText", updateButtonText);
                intent.putExtra("targetUrl", targetUrl);
                intent.putExtra("skipButtonText", skipButtonText);
                // With an empty skipButtonText this activity finishes and the intent gets
                // CLEAR_TOP before the update screen starts; otherwise this screen stays beneath
                // it.
                if (TextUtils.isEmpty(skipButtonText)){
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finish();
                }
                startActivity(intent);
            }
        }
        if (resultJson.has("initializeStory")) {
            StoryManager.fetchConfig(this);
        }
        // Each array is logged with its own second argument, 0 for "sendFbEvent" and 1 for
        // "sendFirebaseEvent"; a missing key yields a null array.
        JSONArray eventsArray = resultJson.optJSONArray("sendFbEvent");
        AnalyticsLogger.logJsonEvents(eventsArray, 0);
        eventsArray = resultJson.optJSONArray("sendFirebaseEvent");
        AnalyticsLogger.logJsonEvents(eventsArray, 1);

    }

    public void reportAppVersion() {
        // args stays null if the package lookup throws, and the panel request is still sent, only
        // without appVersion.
        HashMap<String, String> args = null;
        try {
            int appVersion = getPackageManager().getPackageInfo(AppConfig.basePackage, 0).versionCode;
            args = new HashMap<>();
            args.put("appVersion", Integer.toString(appVersion));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply reaches responseListener and from there handleConfigResponse.
        sendRequest(0, "panel", args, responseListener, true);
    }

    public final void updateBadgeCounts(JSONObject jsonObject){
        // Missing counts read as 0, which removes their badges.
        int newMessageCount = jsonObject.optInt("new_message_count");
        int newCallCount = jsonObject.optInt("profile_notif_count");
        int callHistoryCount = jsonObject.optInt("history_notif_count");

        CoreApplication.getInstance().getUserAuthenticationData().putInt("new_message_count", newMessageCount);

        updateBadge(R.id.chatFragment, newMessageCount);
        updateBadge(R.id.profileFragment, newCallCount);
        updateBadge(R.id.historyFragment, callHistoryCount);
    }

    public final void updateBadge(int navItemId, int notificationCount) {
        // getOrCreateBadge runs first, so a count of zero or less creates the badge and then
        // removes it again.
        BadgeDrawable badge = bottomNav.getOrCreateBadge(navItemId);
        if (notificationCount > 0) {
            // A shown badge is shifted 4 dp on each axis and takes the badge_back color.
            badge.setHorizontalOffset(DimensionUtils.dpToPx(this, 4));
            badge.setVerticalOffset(DimensionUtils.dpToPx(this, 4));
            badge.setBackgroundColor(getResources().getColor(R.color.badge_back));
        } else {
            bottomNav.removeBadge(navItemId);
        }
    }

    public boolean onNavItemSelected(MenuItem item) {
        // Checked here directly, before any of the early returns below.
        item.setChecked(true);

        // The panel request is sent only on a real change: moving from chat to profile sends one,
        // tapping chat again sends none.
        if (selectedTabId != item.getItemId()) {
            reportAppVersion();
            selectedTabId = item.getItemId();
        }

        // Already on that destination: nothing is navigated and false is returned.
        if (navController.getCurrentDestination() != null && navController.getCurrentDestination().getId() == item.getItemId()) return false;

        NavOptions.Builder options = new NavOptions.Builder()
                .setLaunchSingleTop(true);

        // Primary menu items pop back to the start destination
        if ((item.getOrder()&Menu.CATEGORY_SECONDARY)==0) {
            // The pop target is the innermost start destination, not the graph itself, and it is
            // kept (inclusive false), so the back stack becomes that start destination plus the
            // new tab.
            NavDestination startDestination = resolveLeafDestination(navController.getGraph());
            options.setPopUpTo(startDestination.getId(), false);
        }

        NavOptions navOpts = options.build();

        // navigate throws IllegalArgumentException for an id the graph does not know; that is
        // recorded, false is returned and exitArmed is left as it was.
        try {
            navController.navigate(item.getItemId(), null, navOpts);
            exitArmed = false;
            return true;
        } catch (IllegalArgumentException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    // Descends through nested graphs to the innermost start destination
    public final NavDestination resolveLeafDestination(NavGraph graph) {
        NavDestination d = graph;
        // A findNode miss yields null, which ends the loop and is returned.
        while (d instanceof NavGraph) {
            d = ((NavGraph) d).findNode(((NavGraph) d).getStartDestination());
        }
        return d;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only a cancelled result carrying a nonzero errorMessageStringResource shows a short
            // Snackbar.
            if (resultCode == RESULT_CANCELED && data != null) {
                int stringResId = data.getIntExtra("errorMessageStringResource", 0);
                if (findViewById(android.R.id.content) != null) {
                    if (stringResId != 0) {
                        Snackbar.make(findViewById(android.R.id.content), getString(stringResId), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Every result is then passed to each child fragment of any NavHostFragment, because the
        // tab fragments sit in that host's child fragment manager rather than the activity's.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments){
            if (f instanceof NavHostFragment){
                List<Fragment> childFragments = f.getChildFragmentManager().getFragments();
                for (Fragment ff : childFragments){
                    ff.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The inherited fromNotification flag is cleared on every back press.
        fromNotification = false;
        if (navController.getCurrentDestination() != null) {
            // On the default tab the first press shows the tap-again toast and arms exit, the
            // second finishes; the stack is not popped there.
            if (navController.getCurrentDestination().getId()==getTabId(defaultTabName)) {
                if (!exitArmed) {
                    AppUtils.showToast(this, R.string.tap_back_again_to_exit);
                    exitArmed = true;
                } else {
                    finish();
                }
                return;
            }
        }
        // Anywhere else a back press disarms exit and returns to the default tab instead of
        // popping the stack.
        exitArmed = false;
        selectDefaultTab();
    }

    // Host of the profile tab (the signed-in user's own profile): a chat request goes out as on
    // NdUserProfileActivity; there is no call with oneself and no profile screen of its own to close.
    @Override
    public void onChatRequested(MessageTarget user) {
        sendMessageRequest(user);
    }

    @Override
    public void onCallRequested() {
    }

    @Override
    public void onProfileAction() {
    }

    @Override
    public void onProfileLoaded(FullUser profile) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // On API 33 (Tiramisu) and up, the inherited requestNotificationPermission runs on every
        // start.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) requestNotificationPermission();
    }
}
