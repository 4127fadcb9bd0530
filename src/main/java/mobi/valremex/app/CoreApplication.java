/*
 * Application class that starts the app's shared services and holds its caches and preference
 * stores for the whole process. onCreate stores the instance for the static getInstance, then
 * initializeServices sets up analytics and the registry, Fresco, the advertising id lookup, upload
 * notifications, the video chat module and a repeating error-reporting task, in that order. Most
 * stores are created lazily by their getters and also sit in public fields, so callers reach them
 * either way. logout, resetSession and clearAndRelaunch tear this state down at different depths,
 * and all three call clearAllCaches for the in-memory caches.
 */
package mobi.valremex.app;

import base.BaseApplication;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.cache.GiftCache;
import app.cache.ItemCacheSet;
import app.cache.MessageCache;
import app.cache.ProfileProvider;
import app.cache.ProfileRegistry;
import app.cache.SessionHolder;
import app.cache.TagCache;
import app.cache.UserProfileCache;

import app.chat.media.GiftListCache;
import app.chat.media.MediaUploadNotification;
import app.chat.media.NotificationSync;

import app.core.UserReportManager;
import app.core2.AppUtils;
import app.story.StoryManager;
import app.story.UserStoryCache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import device.DeviceSync;

import dialog.StyledAlertBuilder;

import factory.CallHistoryWarehouseFactory;
import factory.FansWarehouseFactory;
import factory.WarehouseHolder;

import store.RequestCache;
import store.UserDataStore;

import com.facebook.imagepipeline.memory.DefaultBitmapPoolParams;
import memory.MemoryTrimmableRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import registry.RegistryManager;
import registry.TrimmableRegistry;

import mobi.valremex.main.Main;
import mobi.valremex.videochat.activities.nd.LiveStreamActivity;
import mobi.valremex.videochat.activities.nd.NdVideoChatDirectCallActivity;
import mobi.valremex.videochat.activities.nd.NdVideoChatRandomCallActivity;

import parsers.EmptyParser;
import parsers.FanParser;
import parsers.ItemParser;
import parsers.ObjectParser;
import parsers.SimpleObjectParser;

import org.json.JSONObject;

import prefs.DeviceIdPrefs;
import prefs.PreferencesStore;
import prefs.RegistrationPrefs;
import prefs.UserPrefs;

import provider.RegistryProvider;

import tr.com.pelmelin.support.uploadmanager.FileUploadNotificationManager;
import tr.com.pelmelin.videochat.RequestType;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatExceptionLogger;
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener;

import task.PeriodicTask;
import task.TaskException;

import mobi.valremex.startup.AppInitializer;

import network.ApiClient2;
import network.CacheHelper;

import mobi.valremex.parsers.FeedItemParser;
import mobi.valremex.parsers.UserParser;

public class CoreApplication extends BaseApplication {
    /**
     * Assigned in onCreate, so it is null until the Application has been created.
     */
    public static CoreApplication instance;
    public PreferencesStore userAuthenticationDataPersistent;
    public SessionHolder preferenceCache;
    public RequestCache requestCache;
    public CallHistoryWarehouseFactory callHistoryFactory;
    public UserDataStore userDataStore;
    public UserStoryCache eventCache;
    public WarehouseHolder vipPromotionUsersHolder;
    public TagCache friendsCache;
    public FirebaseAnalytics analytics;
    public MessageCache followersCache;
    public GiftCache followingCache;
    public UserProfileCache userProfileCache;
    public FansWarehouseFactory fansFactory;
    /**
     * One registry shared by Fresco's bitmap pool and its image pipeline; onTrimMemory trims
     * through it, so both release memory together.
     */
    public final MemoryTrimmableRegistry memoryTrimmableRegistry = new MemoryTrimmableRegistry();
    public CacheHelper networkHelper;
    /**
     * Starts as the stored value and is replaced when the background lookup returns an id.
     */
    public String advertisingId;
    public ProfileProvider profileProvider;
    public ProfileRegistry profileRegistry;
    public ItemCacheSet itemCacheSet;
    public DeviceIdPrefs deviceIdData;
    public UserPrefs userAuthenticationData;
    public RegistrationPrefs fcmAuthenticationData;

    /**
     * A null exception is ignored. If recording itself throws, that second exception is recorded
     * instead, so a failure while reporting is itself reported.
     */
    public static void logException(TaskException exception) {
        if (exception != null) {
            new StringBuilder().append("").append(exception.getMessage());
            try {
                FirebaseCrashlytics.getInstance().recordException(exception);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }


    public static synchronized CoreApplication getInstance() {
        return instance;
    }

    public ProfileRegistry getProfileRegistry() {
        if (profileRegistry == null) {
            profileRegistry = new ProfileRegistry(new ObjectParser());
        }
        return profileRegistry;
    }

    public ProfileProvider getProfileProvider() {
        if (profileProvider == null) {
            profileProvider = new ProfileProvider(true, new EmptyParser());
        }
        return profileProvider;
    }

    public UserDataStore getUserDataStore() {
        if (userDataStore == null) {
            userDataStore = new UserDataStore();
        }
        return userDataStore;
    }

    public UserPrefs getUserAuthenticationData() {
        if (userAuthenticationData == null) {
            // Backed by the preferences store named "userAuthenticationData"; logout clears it.
            userAuthenticationData = new UserPrefs(this, "userAuthenticationData");
        }
        return userAuthenticationData;
    }

    // The signed-in user's preferences, under the name most callers use.
    public UserPrefs getPreferences() {
        return getUserAuthenticationData();
    }

    public UserStoryCache getEventCache() {
        if (eventCache == null) {
            eventCache = new UserStoryCache();
        }
        return eventCache;
    }

    public SessionHolder getPreferenceCache() {
        if (preferenceCache == null) {
            preferenceCache = new SessionHolder();
        }
        return preferenceCache;
    }

    public CallHistoryWarehouseFactory getSocialCache() {
        if (callHistoryFactory == null) {
            callHistoryFactory = new CallHistoryWarehouseFactory(new FeedItemParser());
        }
        return callHistoryFactory;
    }

    public WarehouseHolder getVipPromotionUsersHolder() {
        if (vipPromotionUsersHolder == null) {
            vipPromotionUsersHolder = new WarehouseHolder();
        }

        return vipPromotionUsersHolder;
    }

    public final CacheHelper getNetworkHelper() {
        if (networkHelper == null) {
            // getClass() gives the runtime class, so a subclass passes its own simple name rather
            // than CoreApplication.
            networkHelper = new CacheHelper(this, getClass().getSimpleName());
        }
        return networkHelper;
    }

    public final void startExceptionReporting() {
        // The task repeats, and any error it reports goes to logException and on to Crashlytics.
        new PeriodicTask(5000).setRepeating(true)
                .build()
                .setErrorListener(CoreApplication::logException)
                .start();
    }

    public final void initializeServices() {
        // Analytics goes first because the video chat event logger set up later calls logEvent,
        // which needs the analytics field.
        initializeAnalytics();
        // Fresco has to be initialized before any of its image views is inflated, which is why
        // this runs during onCreate.
        initializeImagePipeline();
        initializeAdvertisingId();
        FileUploadNotificationManager.start(this, new MediaUploadNotification(this));
        initializeVideoChat();
        initializeHook();
        startExceptionReporting();
    }

    public final void initializeAnalytics() {
        new AppInitializer().initialize(this);
        initializeCrashReporting();
        // logEvent depends on this assignment, so it must run before any event is logged.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    public final void initializeHook() {
    }

    public final void initializeCrashReporting() {
        RegistryManager.getInstance().register(getTrimmableRegistry());
    }

    public final void initializeImagePipeline() {
        // Passing the shared registry and registering the LRU bitmap pool as trimmable lets
        // onTrimMemory shrink the pool as well.
        PoolConfig poolConfig = PoolConfig.newBuilder()
                .setBitmapPoolParams(DefaultBitmapPoolParams.get())
                .setMemoryTrimmableRegistry(this.memoryTrimmableRegistry)
                .setRegisterLruBitmapPoolAsMemoryTrimmable(true).build();

        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, so a 1000 by 1000 bitmap
        // takes about 2 MB rather than 4 MB, at the cost of transparency; downsampling decodes
        // large images at a smaller size.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setMemoryTrimmableRegistry(this.memoryTrimmableRegistry)
                .setPoolFactory(new PoolFactory(poolConfig))
                .build();
        Fresco.initialize(this, imagePipelineConfig);
    }


    /**
     * Runs on the background executor. A null info or any thrown error leaves advertisingId at its
     * stored value. The save is posted to the main thread in every case, so the preferences and
     * DeviceSync always get the latest known value.
     */
    private void fetchAdvertisingId(Handler handler) {
        try {
            AdvertisingIdClient.Info info = AppUtils.getAdvertisingInfo(this);
            if (info != null) {
                advertisingId = info.getId();
            }
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
        }
        handler.post(this::saveAdvertisingId);
    }

    /**
     * Runs on the main thread through the handler. It writes the id back to the user preferences
     * and passes it to DeviceSync.
     */
    public final void saveAdvertisingId() {
        getUserAuthenticationData().setAdvertisingId(advertisingId);
        DeviceSync.onGpsAdidChanged(this, advertisingId);
    }

    public final void initializeAdvertisingId() {
        // Loading the stored id first means getAdvertisingId returns the last known value while
        // the lookup is still running.
        advertisingId = getUserAuthenticationData().getAdvertisingId();

        // The advertising id lookup blocks, so it runs off the main thread and posts the result back.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> fetchAdvertisingId(handler));
    }

    public void initializeVideoChat() {
        VideoChatConfigurationManager.getInstance().setDebug(false);
        VideoChatConfigurationManager.getInstance().setApplicationContext(getApplicationContext());
        VideoChatConfigurationManager.getInstance().setAgoraAppId(AppUtils.getMetaData("agora.io.app.id"));
        VideoChatConfigurationManager.getInstance().setCoinAmountListener(CoreApplication::onCoinAmountChanged);
        VideoChatConfigurationManager.getInstance().setNetworkRequestLayer(CoreApplication::performNetworkRequest);

        // Log messages and exceptions from the video chat module go to Crashlytics.
        VideoChatConfigurationManager.getInstance().setExceptionLogger(new VideoChatExceptionLogger() {
            @Override
            public void log(String message) {
                FirebaseCrashlytics.getInstance().log(message);
            }

            @Override
            public void recordException(Throwable throwable) {
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        });

        VideoChatConfigurationManager.getInstance().setEventLogger((name, bundle) -> logVideoChatEvent(name, bundle));
        VideoChatConfigurationManager.getInstance().setVideoCallBroadcastIntentFilter(new IntentFilter("mobi.valremex.CHECK_VIDEO_CALL"));
        VideoChatConfigurationManager.getInstance().setDirectCallActivityClass(NdVideoChatDirectCallActivity.class);
        VideoChatConfigurationManager.getInstance().setRandomCallActivityClass(NdVideoChatRandomCallActivity.class);
        VideoChatConfigurationManager.getInstance().setLiveStreamActivityClass(LiveStreamActivity.class);

        // initialize is called last, after every setting, listener and activity class is in place,
        // so the module starts with the full configuration.
        VideoChatConfigurationManager.getInstance().initialize();
    }

    public static void onCoinAmountChanged(int it) {
    }

    /**
     * Only the JSON body reaches the listener; with a null listener the result is dropped.
     */
    public static void notifySuccess(VideoChatNetworkRequestListener listener, JSONObject json, boolean success, boolean fromCache) {
        if (listener != null) {
            listener.onSuccess(json);
        }
    }

    /**
     * The listener gets no error details, only that the request failed; with a null listener the
     * error is dropped.
     */
    public static void notifyError(VideoChatNetworkRequestListener listener, VolleyError error) {
        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * GET maps to Volley's GET and every other RequestType maps to POST, so a POST request type is
     * sent as Request.Method.POST. Each success response is cast to JSONObject before it is passed
     * on.
     */
    public static void performNetworkRequest(RequestType requestType, String url, HashMap params, VideoChatNetworkRequestListener listener) {
        ApiClient2 apiClient = ApiClient2.getInstance();
        apiClient.request(requestType == RequestType.GET ? Request.Method.GET : Request.Method.POST, url,
                params,
                (json, success, fromCache) -> notifySuccess(listener, (JSONObject) json, success, fromCache),
                error -> notifyError(listener, error)
        );
    }

    public static void logVideoChatEvent(String name, Bundle bundle) {
        // Goes through the static instance, so it needs onCreate to have run.
        CoreApplication.getInstance().logEvent(name, bundle);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public ImageLoader getImageLoader() {
        // Creates the network helper on first use, as the other network accessors below also do.
        return getNetworkHelper().getImageLoader();
    }

    public Cache.Entry getCacheEntry(String key) {
        return getNetworkHelper().getCacheEntry(key);
    }

    public Map getCacheMap() {
        return getNetworkHelper().getCacheMap();
    }

    public RequestQueue getRequestQueue() {
        return getNetworkHelper().getRequestQueue();
    }

    public String getCachedString(String url, Map params, int method) {
        return getNetworkHelper().getCachedString(url, params, method);
    }

    public ItemCacheSet getCacheManager() {
        if (itemCacheSet == null) {
            itemCacheSet = new ItemCacheSet(new SimpleObjectParser());
        }
        return itemCacheSet;
    }

    public PreferencesStore getUserAuthenticationDataPersistent() {
        if (userAuthenticationDataPersistent == null) {
            userAuthenticationDataPersistent = new PreferencesStore(this, "userAuthenticationDataPersistent");
        }
        return userAuthenticationDataPersistent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any styled alert still showing is dismissed whenever the configuration changes, for
        // example on rotation.
        StyledAlertBuilder.dismissCurrent();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before initializeServices, so code run during initialization can already
        // call getInstance.
        instance = this;
        initializeServices();
    }

    // Maps the system trim levels onto Fresco's memory trim types.
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // For example, level 20 trims with OnAppBackgrounded, levels 40, 60 and 80 trim with the
        // low-severity background type, and an unlisted level such as 0 trims nothing.
        switch (level) {
            case 5:
            case 10:
            case 15:
                this.memoryTrimmableRegistry.trim(MemoryTrimType.OnCloseToDalvikHeapLimit);
                return;
            case 20:
                this.memoryTrimmableRegistry.trim(MemoryTrimType.OnAppBackgrounded);
                return;
            case 40:
            case 60:
            case 80:
                this.memoryTrimmableRegistry.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackgroundLowSeverity);
                return;
            default:
                return;
        }
    }

    // Activities started from the application context need their own task.
    @Override
    public void startActivities(Intent[] intents) {
        for (Intent intent : intents) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        for (Intent intent : intents) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {
        // The flag is added to the caller's Intent object itself, so it stays set if that Intent
        // is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent, options);
    }

    public void logEvent(String name, Bundle params) {
        this.analytics.logEvent(name, params);
    }

    public void addRequestWithTag(Request request, String tag) {
        // The tag is set before queuing so that cancelRequests with the same tag can cancel the
        // request later.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public void cancelRequests(String text) {
        getRequestQueue().cancelAll(text);
    }

    /**
     * Full sign-out. Video chat settings, user and registration preferences, the network cache and
     * the in-memory caches are cleared, the Firebase UI session is signed out and all
     * notifications are cancelled. The restart comes last so that the app begins from this empty
     * state.
     */
    public void logout() {
        VideoChatConfigurationManager.getInstance().clearVideoChatConfigurations();
        getUserAuthenticationData().clear();
        getFcmAuthenticationData().clear();
        clearCaches();
        AuthUI.getInstance().signOut(this);
        ((android.app.NotificationManager)
                getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        clearAllCaches();
        Main.restart(this);
    }

    /**
     * Lighter than logout: preferences and sign-in stay. In-memory caches and the notification,
     * story, report and gift list state are reset without a restart.
     */
    public void resetSession(Activity activity) {
        clearAllCaches();
        NotificationSync.reset(activity);
        NotificationSync.getInstance(this).clear();
        StoryManager.reset(activity);
        UserReportManager.reset(activity);
        GiftListCache.clear(this);
    }

    /**
     * Clears only in-memory caches, keeping preferences, then restarts through Main.restartApp.
     */
    public void clearAndRelaunch() {
        clearAllCaches();
        Main.restartApp(this, true);
    }

    public void clearCaches() {
        // Clears the network helper, creating it first if it was never used.
        getNetworkHelper().clear();
    }

    /**
     * Caches reached through getters are created if missing and then cleared. requestCache,
     * userDataStore and eventCache are read straight from their fields and are cleared only if
     * they already exist.
     */
    public void clearAllCaches() {
        getProfileRegistry().clear();
        getCacheManager().clear();
        getProfileProvider().clear();
        if (getSessionCache() != null) {
            getSessionCache().clear();
        }
        getFollowersCache().clear();
        getFollowingCache().clear();
        UserDataStore userDataStore = this.userDataStore;
        if (this.requestCache != null) {
            this.requestCache.clear();
        }
        if (userDataStore != null) {
            userDataStore.clear();
        }
        if (this.eventCache != null) {
            this.eventCache.clear();
        }
        getVipPromotionUsersHolder().reset();
        getFansFactory().reset();
        getPreferenceCache().clear();
    }

    public UserProfileCache getSessionCache() {
        if (userProfileCache == null) {
            userProfileCache = new UserProfileCache(new FanParser());
        }

        return userProfileCache;
    }

    public DeviceIdPrefs getDeviceIdData() {
        if (deviceIdData == null) {
            deviceIdData = new DeviceIdPrefs(this, "deviceIdData");
        }
        return deviceIdData;
    }

    public RegistrationPrefs getFcmAuthenticationData() {
        if (fcmAuthenticationData == null) {
            fcmAuthenticationData = new RegistrationPrefs(this, "fcmAuthenticationData");
        }
        return fcmAuthenticationData;
    }

    public FansWarehouseFactory getFansFactory() {
        if (fansFactory == null) {
            fansFactory = new FansWarehouseFactory(new UserParser());
        }

        return fansFactory;
    }

    public final TrimmableRegistry getTrimmableRegistry() {
        // The registry comes from RegistryProvider on each call, not from a field.
        return RegistryProvider.getInstance();
    }

    public MessageCache getFollowersCache() {
        if (followersCache == null) {

            followersCache = new MessageCache(new ItemParser());
        }

        return followersCache;
    }

    public GiftCache getFollowingCache() {
        if (followingCache == null) {

            followingCache = new GiftCache(new ItemParser());
        }

        return followingCache;
    }

    public TagCache getFriendsCache() {
        if (friendsCache == null) {

            friendsCache = new TagCache(new ItemParser());
        }
        return friendsCache;
    }

    public RequestCache getRequestCache() {
        if (requestCache == null) {

            requestCache = new RequestCache();
        }
        return requestCache;
    }
}
