/*
 * Holds process-wide settings for the video chat module in a lazily created singleton. These
 * settings are the activity classes to launch, the application context, the logging and network
 * hooks, the Agora app id and the in-call flags. The RTM helper is built on the first getRtmHelper
 * call from the stored context and app id, so setApplicationContext and setAgoraAppId have to come
 * first. clearVideoChatConfigurations releases that helper, destroys the RTC engine and clears the
 * config provider. The video chat and live stream flags sit under their own lock and act as
 * test-and-set guards, so a second entry is refused until the flag is cleared.
 */
package tr.com.pelmelin.videochat;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import io.agora.rtc2.RtcEngine;

import tr.com.pelmelin.videochat.agora.AgoraRtmHelper;
import tr.com.pelmelin.videochat.logger.DBLogger;

public class VideoChatConfigurationManager {
    /**
     * Created on first use by the synchronized getInstance.
     */
    private static VideoChatConfigurationManager instance;
    private Class<?> directCallActivityClass;
    private Class<?> liveStreamActivityClass;
    /**
     * Stays -1 until setConnectionErrorMessage is called.
     */
    private int connectionErrorMessage = -1;

    private Context mApplicationContext;

    /**
     * Guards creating mRtmHelper in getRtmHelper and releasing it in clearVideoChatConfigurations,
     * so a helper is never handed out while it is being torn down.
     */
    private final Object rtmLock = new Object();
    private AgoraRtmHelper mRtmHelper;
    private String mAgoraAppId;

    /**
     * Guards the two in-call flags and the timestamp as one unit, separately from rtmLock.
     */
    private final Object inVideoChatLock = new Object();
    /**
     * Milliseconds since the epoch of the last accepted setUserInVideoChat(true); clearing the
     * flag leaves it unchanged.
     */
    private long mUserInVideoChatSetTs;
    private boolean mIsUserInVideoChat = false;
    private boolean mIsUserInLiveStream = false;

    private VideoChatCoinAmountListener mCoinAmountListener;
    private VideoChatExceptionLogger mExceptionLogger;
    private VideoChatEventLogger mEventLogger;
    private boolean isDebug = false;

    private VideoChatNetworkRequestLayer mNetworkRequestLayer;

    /**
     * The constructor is public, so instances other than the shared one can exist, and each keeps
     * its own fields.
     */
    public VideoChatConfigurationManager() {

    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized VideoChatConfigurationManager getInstance() {
        if (instance == null) {
            instance = new VideoChatConfigurationManager();
        }
        return instance;
    }

    public Class<?> getDirectCallActivityClass() {
        return directCallActivityClass;
    }

    public void setDirectCallActivityClass(Class<?> directCallActivityClass) {
        this.directCallActivityClass = directCallActivityClass;
    }


    public Class<?> getLiveStreamActivityClass() {
        return liveStreamActivityClass;
    }

    public void setLiveStreamActivityClass(Class<?> liveStreamActivityClass) {
        this.liveStreamActivityClass = liveStreamActivityClass;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Release runs under rtmLock so getRtmHelper cannot return the helper mid-release.
     * RtcEngine.destroy is handed to AsyncTask's executor, so it runs off the calling thread.
     */
    public void clearVideoChatConfigurations() {
        synchronized (rtmLock) {
            releaseRtmHelper();
            AsyncTask.execute(RtcEngine::destroy);
        }
        VideoChatConfigProviderSingleton.getInstance().clear();
    }

    public void setApplicationContext(Context context) {
        mApplicationContext = context;
    }

    /**
     * The only start-up work is deleting old database log entries.
     */
    public void initialize() {
        DBLogger.Companion.deleteOldLogs();
    }

    /**
     * With no logger set, each call returns a new fallback that ignores the name and params and
     * writes one fixed error line.
     */
    public VideoChatEventLogger getEventLogger() {
        if (mEventLogger == null) {
            return (name, params) -> Log.e("VideoChatAnalytics", "Running default event logger");
        }
        return mEventLogger;
    }

    public void setEventLogger(VideoChatEventLogger logger) {
        mEventLogger = logger;
    }

    /**
     * The fallback discards log() messages and writes only exception messages; String.valueOf
     * turns a null message into the text "null".
     */
    public VideoChatExceptionLogger getExceptionLogger() {
        if (mExceptionLogger == null) {
            return new VideoChatExceptionLogger() {
                @Override
                public void log(String msg) {
                }

                @Override
                public void recordException(Throwable throwable) {
                    String exceptionMessage = String.valueOf(throwable.getMessage());
                    Log.e("VCInternalException", exceptionMessage);
                }
            };
        }
        return mExceptionLogger;
    }

    public void setExceptionLogger(VideoChatExceptionLogger logger) {
        mExceptionLogger = logger;
    }

    public void setNetworkRequestLayer(VideoChatNetworkRequestLayer requestLayer) {
        mNetworkRequestLayer = requestLayer;
    }

    /**
     * Throws instead of returning null, so callers must call setNetworkRequestLayer before any
     * request.
     */
    public VideoChatNetworkRequestLayer getNetworkRequestLayer() throws Exception {
        if (mNetworkRequestLayer == null) {
            throw new Exception("Network request layer must be supplied before making a request");
        }
        return mNetworkRequestLayer;
    }

    /**
     * The app id is read only when the helper is built, so a later setAgoraAppId has no effect
     * until releaseRtmHelper clears the helper. Throws if no context has been set.
     */
    public synchronized AgoraRtmHelper getRtmHelper() throws Exception {
        synchronized (rtmLock) {
            if (mRtmHelper == null) {
                if (getApplicationContext() == null) {
                    throw new Exception("Application context must be supplied before initializing RTM");
                }
                mRtmHelper = new AgoraRtmHelper(getApplicationContext(), mAgoraAppId);
            }
            return mRtmHelper;
        }
    }

    public long getUserInVideoChatSetTs() {
        synchronized (inVideoChatLock) {
            return mUserInVideoChatSetTs;
        }
    }

    public synchronized boolean isUserInLiveStream() {
        synchronized (inVideoChatLock) {
            return mIsUserInLiveStream;
        }
    }

    public synchronized boolean isUserInVideoChat() {
        synchronized (inVideoChatLock) {
            return mIsUserInVideoChat;
        }
    }

    /**
     * Logs out, releases and nulls the helper, so the next getRtmHelper builds a fresh one. It
     * takes no lock itself; clearVideoChatConfigurations calls it while holding rtmLock.
     */
    public void releaseRtmHelper() {
        if (mRtmHelper != null) {
            mRtmHelper.logout(null);
            mRtmHelper.release();
            mRtmHelper = null;
        }
    }

    /**
     * Refuses only true when the flag is already true. For example, false then true returns true;
     * true again returns false; false always returns true.
     */
    public synchronized boolean setUserInLiveStream(boolean userInLiveStream) {
        synchronized (inVideoChatLock) {
            if (mIsUserInLiveStream && userInLiveStream) {
                return false;
            } else {
                mIsUserInLiveStream = userInLiveStream;
                return true;
            }
        }
    }

    /**
     * Same guard as setUserInLiveStream, and an accepted true also stamps the time. From false,
     * true returns true and updates the timestamp; a second true returns false and keeps the old
     * timestamp.
     */
    public synchronized boolean setUserInVideoChat(boolean userInVideoChat) {
        synchronized (inVideoChatLock) {
            if (mIsUserInVideoChat && userInVideoChat) {
                return false;
            } else {
                mIsUserInVideoChat = userInVideoChat;
                if (userInVideoChat) {
                    mUserInVideoChatSetTs = System.currentTimeMillis();
                }
                return true;
            }
        }
    }

    public String getAgoraAppId() {
        return mAgoraAppId;
    }

    public void setAgoraAppId(String agoraAppId) {
        mAgoraAppId = agoraAppId;
    }

    public VideoChatCoinAmountListener getCoinAmountListener() {
        return mCoinAmountListener;
    }

    public void setCoinAmountListener(VideoChatCoinAmountListener mCoinAmountListener) {
        this.mCoinAmountListener = mCoinAmountListener;
    }

    public int getConnectionErrorMessage() {
        return connectionErrorMessage;
    }

    public void setConnectionErrorMessage(int connectionErrorMessage) {
        this.connectionErrorMessage = connectionErrorMessage;
    }

    /**
     * Stays null until setVideoCallBroadcastIntentFilter is called.
     */
    private IntentFilter videoCallBroadcastIntentFilter;

    public IntentFilter getVideoCallBroadcastIntentFilter() {
        return videoCallBroadcastIntentFilter;
    }

    public VideoChatConfigProviderSingleton getVideoChatConfigProvider() {
        return VideoChatConfigProviderSingleton.getInstance();
    }

    public void setVideoCallBroadcastIntentFilter(IntentFilter videoCallBroadcastIntentFilter) {
        this.videoCallBroadcastIntentFilter = videoCallBroadcastIntentFilter;
    }

    private Class<?> randomCallActivityClass;

    public Class<?> getRandomCallActivityClass() {
        return randomCallActivityClass;
    }

    public void setRandomCallActivityClass(Class<?> randomCallActivityClass) {
        this.randomCallActivityClass = randomCallActivityClass;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    /**
     * Reads the coin count from the current config of the shared provider.
     */
    public int getCoins() {
        return getVideoChatConfigProvider().getConfig().getCoins();
    }

    /**
     * Goes through getInstance() rather than this, but both paths reach the same
     * VideoChatConfigProviderSingleton.
     */
    public void setCoins(int coins) {
        VideoChatConfigurationManager
                .getInstance()
                .getVideoChatConfigProvider()
                .getConfig()
                .setCoins(coins);
    }
}
