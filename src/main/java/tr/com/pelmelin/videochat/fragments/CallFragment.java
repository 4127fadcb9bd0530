/*
 * Runs one video-call screen from start to teardown. onStart builds a messaging manager and an RTC
 * video manager. When the video manager reports that the call has started, initCall records the
 * start time, tells the server, builds the payment manager and schedules the point timers.
 * Callbacks from the three managers feed point totals, blur and network-quality UI, and purchase
 * prompts, while subclasses supply views and dialogs through abstract hooks. Most exits go through
 * leaveChannel, which may first show a report or feedback dialog. doLeaveChannel then tears the
 * call down, and finalizeCall picks closeCall, exitCall or paymentFailed once the local user has
 * left the RTC channel.
 */
package tr.com.pelmelin.videochat.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtm.jni.CONNECTION_STATE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.videochat.RequestType;
import tr.com.pelmelin.videochat.ScreenshotVideoFrame;
import tr.com.pelmelin.videochat.VideoChatConfigProvider;
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatListener;
import tr.com.pelmelin.videochat.VideoChatMessage;
import tr.com.pelmelin.videochat.VideoChatMessageAdapter;
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener;
import tr.com.pelmelin.videochat.VideoChatStateManager;
import tr.com.pelmelin.videochat.call.messaging.MessagingManager;
import tr.com.pelmelin.videochat.call.messaging.MessagingManagerListener;
import tr.com.pelmelin.videochat.call.payment.PaymentManager;
import tr.com.pelmelin.videochat.call.payment.PaymentManagerListener;
import tr.com.pelmelin.videochat.call.video.RTCVideoManagerListener;
import tr.com.pelmelin.videochat.call.video.RtcVideoManager;
import tr.com.pelmelin.videochat.dialogs.listeners.ReportDialogListener;
import tr.com.pelmelin.videochat.enumerations.CallFinishType;
import tr.com.pelmelin.videochat.enumerations.CallScreenBlockingOperationResultType;
import tr.com.pelmelin.videochat.enumerations.UnexpectedError;
import tr.com.pelmelin.videochat.enumerations.UnexpectedTrivialError;
import tr.com.pelmelin.videochat.enumerations.VideoBlurType;
import tr.com.pelmelin.videochat.enumerations.VideoChatEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatKeyboardState;
import tr.com.pelmelin.videochat.enumerations.VideoChatLeaveChannelType;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.enumerations.VideoChatState;
import tr.com.pelmelin.videochat.helpers.NetworkQualityReporter;
import tr.com.pelmelin.videochat.helpers.VideoChatCallManager;
import tr.com.pelmelin.videochat.imageprocessors.YuvUtilsKt;
import tr.com.pelmelin.videochat.logger.LogLevel;
import tr.com.pelmelin.videochat.logger.LoggerKt;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;
import tr.com.pelmelin.videochat.pojos.VideoChatInCallBlurPurchaseConfig;
import tr.com.pelmelin.videochat.pojos.VideoChatReportMessageItem;
import tr.com.pelmelin.videochat.utils.BitmapUtils;

/**
 * Abstract base for the call screen. Subclasses provide the video containers, chat list, dialogs
 * and blur views through the abstract methods. Click handling is also theirs, and surface clicks
 * from the video manager are forwarded to it on the UI thread. Shared once-only flags make the
 * teardown steps idempotent: isLeaveChannelCalledBefore, isCallCleared, isCallFinalized and
 * isInitialized. These flags are never reset in this class, so one instance serves one call.
 */
abstract public class CallFragment extends LifecycleSafeFragment implements View.OnClickListener {
    /**
     * Strict lower bound on call length for the feedback dialog, because the check uses
     * greater-than. Leaving exactly 1000 ms after start still shows no feedback dialog, while 1001
     * ms can.
     */
    private final static long CALL_START_TIME_DELTA_MS = 1000L;

    /**
     * Argument keys written by initializeCallFragment and read back in onCreate. Both sides must
     * use the same constant, or onCreate falls back to its defaults or to null parcelables.
     */
    public final static String KEY_CALL_CONFIG = "call_config";
    public final static String KEY_CALL_INFO = "call_info";
    public final static String KEY_CALL_USER_COINS = "user_coins";
    public final static String KEY_IS_DIRECT_CALL = "is_direct_call";
    public static final String KEY_SHOW_TYPE = "show_type";
    public static final String KEY_ARG_RTM_CHANNEL_CODE = "rtmChannelCode";
    public static final String KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE = "shouldUseRtmChannelCode";
    public static final String KEY_SIGNALING_TOKEN = "signaling_token";
    public static final String KEY_USER_POINTS = "user_points";
    /**
     * Returned by getMessageTTL and handed to the messaging manager builder through
     * withMessageTTL.
     */
    private final static int MESSAGE_TTL = 15000;
    /**
     * Length of the quiet period after the last poor-quality report. Only after this period does a
     * good report hide the network-quality icon again.
     */
    private final static int NETWORK_QUALITY_STABLE_THRESHOLD_MS = 5000;
    /**
     * Sentinel for the green-list max amount meaning no cap. With it, every green-list tick adds
     * the full configured amount.
     */
    private static final int GREEN_LIST_NO_POINT_LIMIT = -1;
    /**
     * Guards hasAnEndBlockingOperation in onEndBlockingOperationStarted and
     * getHasAnEndBlockingOperation.
     */
    final private Object mutexLeaveCall = new Object();
    protected VideoChatConfigProvider configProvider;
    /**
     * Set in initCall and left at zero until the call really starts. displayBeforeLeaveDialogs
     * treats zero as never started, and the durations sent to the server are measured from this
     * value.
     */
    protected long callStartTime;
    /**
     * Baseline top position of the bottom view, captured by the layout listener on its first
     * measurement. isKeyboardOpen compares later positions against it.
     */
    protected int initialTopDistance;
    protected boolean isInitialized = false;
    protected VideoChatCallConfiguration mCallConfiguration;
    protected VideoChatCallInfo mCallInfo;
    /**
     * Set on the first payment received, and read by isPrivateCall.
     */
    protected boolean mFirstPaymentReceived;
    protected VideoBlurType mVideoBlurType;
    protected boolean mShouldUseRtmChannelCode;
    protected VideoChatListener videoChatListener;
    protected String signalingToken;
    /**
     * One-shot timer that fires whitelistedNotifyDurationCompleted. It is non-null only between
     * scheduling and clearNotifierTimers.
     */
    private Timer mWhitelistedNotifyDurationCompletedTimer;
    private PaymentManager mPaymentManager;
    private MessagingManager mMessagingManager;
    /**
     * Points earned in this call. incrementUserPoints and setUserPoints change it only while
     * holding POINT_LOCK.
     */
    private int callEarnedPoints;
    private final Object POINT_LOCK = new Object();
    /**
     * Fan points from the call info at creation. getFanPoints adds the points earned in the call
     * on top.
     */
    private int fanPoints;
    /**
     * Total points in the shared config when the fragment was created. setSystemPoints always
     * writes this base plus the call total, so repeated writes never compound. For example, base
     * 100 and 30 earned gives 130 every time.
     */
    private int baseTotalPoints;
    /**
     * Points passed in through the arguments. getUserPoints adds the call total to them, and they
     * stay 0 if parsing fails.
     */
    private int userPoints;
    protected String showType;
    /**
     * Recorded by doLeaveChannel so that onEndBlockingOperationResult can resume the same leave
     * after a dialog closes.
     */
    private CallFinishType callFinishType;
    /**
     * Chooses the closing path in finalizeCall. It is null until a leave has been processed.
     */
    private VideoChatLeaveChannelType leaveChannelType;
    private boolean mIsDirectCall;
    protected String userId;
    protected String mRtmChannelCode;
    private RtcVideoManager mVideoManager;
    /**
     * First back press arms this flag and shows a toast, and a second press while it is set leaves
     * the call. Closing the keyboard or the report dialog disarms it.
     */
    protected boolean mBackPressed = false;
    private VideoChatKeyboardState keyboardState;
    protected boolean keyboardListenersAttached = false;
    /**
     * Each handler/runnable pair is kept so that the matching stop method can remove the pending
     * callback during teardown.
     */
    private Handler purchaseDialogIntervalTimeoutHandler;
    private Runnable purchaseDialogIntervalTimeoutRunnable;
    /**
     * While true, a leave is postponed: leaveChannel shows no more dialogs, and neither
     * doLeaveChannel nor onLocalUserLeftChannel finalizes. onEndBlockingOperationResult clears it
     * and resumes the leave.
     */
    private boolean hasAnEndBlockingOperation = false;
    /**
     * Taken from getBlurEffectEnabled in onCreate. It decides the initial blur view and is passed
     * to the video manager.
     */
    private boolean isFaceDetectionActive = true;
    /**
     * Set when this user's payment succeeds, and read by isPrivateCall.
     */
    private boolean mMadeFirstPayment = false;
    private Handler inCallSidePurchaseTimeoutHandler;
    private Runnable inCallSidePurchaseTimeoutRunnable;
    private Handler inCallBlurPurchaseTimeoutHandler;
    private Runnable inCallBlurPurchaseTimeoutRunnable;
    /**
     * Set by the first leaveChannel call. Video callbacks check it so that errors after leaving
     * has begun do not start another leave, and onStop checks it to tell backgrounding from a
     * normal exit.
     */
    private boolean isLeaveChannelCalledBefore = false;
    /**
     * Set by the video manager's local-user-left callback. doLeaveChannel finalizes immediately
     * only when this is already true.
     */
    private boolean hasLocalUserLeftChannel = false;
    /**
     * Makes clearVideoCall run once. onStart also checks it to skip rebuilding managers for a call
     * already torn down.
     */
    private boolean isCallCleared = false;
    /**
     * Makes finalizeCall run once, so exactly one of closeCall, exitCall or paymentFailed is
     * chosen there.
     */
    private boolean isCallFinalized = false;
    /**
     * True while the blur purchase prompt covers the video. Face-detection callbacks then keep the
     * blur instead of removing it, and the white overlay is suppressed.
     */
    private boolean isInCallBlurPurchaseVisible = false;
    /**
     * Fixed-rate timer for green-list server notifications, running alongside
     * mGreenListPointTimer.
     */
    private Timer mGreenListedPointNotifierTimer;
    private Timer mGreenListPointTimer;
    /**
     * Cumulative green-list points for this call, capped at the configured max. It is not reset
     * when the timers stop, so reconnects keep adding to it.
     */
    private int mGreenListedEarnedPointsDuringCall;
    /**
     * Decided once in onCreate. It is true only when the green-list amount, the point interval and
     * the notify interval are all positive, and it then switches points from server totals to
     * timer ticks.
     */
    private boolean isGreenListPointCalculation;
    /**
     * Non-null while a report dialog is open. onBackPressed closes it before doing anything else,
     * and the dialog listener clears it on close or dismiss.
     */
    protected DialogFragment reportDialog;
    /**
     * Last seen top of the bottom view, used to ignore layout passes that did not move it.
     */
    private int lastBottomViewTop = 0;

    public int getCallEarnedPoints() {
        return callEarnedPoints;
    }

    /**
     * Runs on every global layout of the activity content view. It treats a change in the bottom
     * view's top as a possible keyboard show or hide, because the view moves when the window
     * resizes.
     */
    protected final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int tempTopDistance = getBottomViewHolder().getTop();

            // Global layouts fire often, so unchanged positions return early and avoid calling the
            // rearrange hooks repeatedly.
            if (lastBottomViewTop == tempTopDistance) {
                return;
            } else {
                lastBottomViewTop = tempTopDistance;
            }

            // The first measured position becomes the keyboard-closed baseline. This only happens
            // while the baseline is still 0.
            if (initialTopDistance == 0) {
                initialTopDistance = tempTopDistance;
            }

            onKeyboardStateChanged();
        }
    };
    /**
     * Fair lock serializing doLeaveChannel runs. The 3-second tryLock there falls back to exitCall
     * rather than waiting forever.
     */
    private final ReentrantLock leaveChannelLock = new ReentrantLock(true);
    /**
     * Fair lock around finalizeCall. Together with isCallFinalized it keeps the closing callback
     * to one run.
     */
    private final ReentrantLock finalizeCallLock = new ReentrantLock(true);
    /**
     * Time of the most recent poor-quality report, compared against the stability threshold.
     */
    private long lastNetworkPoorQualityTs = 0L;
    private boolean isCurrentNetworkQualityGood = true;

    /**
     * Called from every onResume. The flag stops the same listener being added again on each
     * resume, and removeKeyboardListeners resets it in onDestroy.
     */
    private void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        if (getRootView() != null && getRootView().getViewTreeObserver() != null) {
            getRootView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardListenersAttached = true;
    }

    /**
     * Stops both green-list timers. When the point timer was running, it sends one last server
     * notification with the accumulated points so the final partial period is reported. Connection
     * loss calls it, and a later CONNECTED state restarts the timers through
     * initiateGreenListedPointEarningProcess.
     */
    private synchronized void clearGreenlistedUserTimer() {
        if (!isGreenListPointCalculation) {
            return;
        }

        if (mGreenListedPointNotifierTimer != null) {
            mGreenListedPointNotifierTimer.cancel();
            // purge drops the cancelled tasks from the timer queue before the reference is
            // released.
            mGreenListedPointNotifierTimer.purge();
            mGreenListedPointNotifierTimer = null;
        }

        if (mGreenListPointTimer != null) {
            mGreenListPointTimer.cancel();
            mGreenListPointTimer.purge();
            mGreenListPointTimer = null;

            // Sent only when the point timer existed, so a second clear does not send a duplicate
            // notification.
            greenListedNotifyServerForEarnedPoints();
        }
    }

    /**
     * Clears the whitelisted one-shot timer and the green-list timers. Null checks make repeated
     * calls from doLeaveChannel, closeCall, exitCall and paymentFailed harmless.
     */
    private synchronized void clearNotifierTimers() {
        LoggerKt.getActiveLogger().log("Clearing timers", LogLevel.INFO);

        if (mWhitelistedNotifyDurationCompletedTimer != null) {
            mWhitelistedNotifyDurationCompletedTimer.cancel();
            mWhitelistedNotifyDurationCompletedTimer.purge();
            mWhitelistedNotifyDurationCompletedTimer = null;
        }

        clearGreenlistedUserTimer();
    }

    /**
     * Hides the poor-network icon only after more than 5000 ms without a poor report. For example,
     * poor at t=10000 and good at 14000 gives 4000, so it returns; good at 15500 gives 5500, so
     * the icon is hidden once.
     */
    private void clearPoorNetworkStatusIfStable() {
        long currentTs = System.currentTimeMillis();
        if (currentTs - lastNetworkPoorQualityTs <= NETWORK_QUALITY_STABLE_THRESHOLD_MS) {
            return;
        }

        if (!isCurrentNetworkQualityGood) {
            isCurrentNetworkQualityGood = true;
            // Hiding the icon touches views, so it is posted to the main looper through the
            // lifecycle-safe handler.
            requestLifecycleSafeHandler(Looper.getMainLooper()).post(CallFragment.this::hideNetworkQualityIcon);
        }
    }

    /**
     * Releases the RTC engine held by the video manager, if one was built.
     */
    private synchronized void clearRtcEngine() {
        if (mVideoManager != null) {
            mVideoManager.clearRtcEngine();
        }
    }

    /**
     * Once-only teardown of call resources. It cancels the three pending purchase prompts,
     * destroys the payment and messaging managers, and clears the call in the video manager. Both
     * doLeaveChannel and onDestroy call it, and the flag turns the second call into a no-op.
     */
    private void clearVideoCall() {
        if (isCallCleared) {
            return;
        }

        isCallCleared = true;

        LoggerKt.getActiveLogger().log("Clearing video call configurations", LogLevel.INFO);

        stopInCallPurchaseDialogTimeout();
        stopInCallSidePurchaseTimeout();
        stopInCallBlurPurchaseTimeout();

        if (mPaymentManager != null) {
            mPaymentManager.destroy();
        }

        if (mMessagingManager != null) {
            mMessagingManager.destroy();
        }

        if (mVideoManager != null) {
            mVideoManager.clearCall();
        }

        // When the configuration asks for a system report of the matched user,
        // firstCallReportOnExit runs on AsyncTask's background executor. This keeps screenshot
        // conversion and Base64 encoding off the calling thread.
        if (mCallConfiguration.isShouldMatchedUserReportedBySystem()) {
            AsyncTask.execute(this::firstCallReportOnExit);
        }
    }

    /**
     * Closing path used for SKIP leaves, for the default branch of finalizeCall, and when the RTC
     * engine fails to initialize. It ends by telling the host listener callClosed.
     */
    private void closeCall() {
        LoggerKt.getActiveLogger().log("Closing the screen by closeCall", LogLevel.INFO);
        clearNotifierTimers();
        clearRtcEngine();
        videoChatListener.callClosed();
    }

    /**
     * Returns true when it has shown a dialog that should hold the leave open; leaveChannel then
     * marks an end-blocking operation. The report dialog wins when the call started within the
     * report-on-exit window and a screenshot exists; otherwise the feedback dialog appears if
     * enabled. For example, with a 10-second window, leaving at 6 s with a screenshot shows the
     * report dialog, while leaving at 12 s shows feedback.
     */
    private boolean displayBeforeLeaveDialogs() {
        if (hasAnEndBlockingOperation) {
            return false;
        }

        if (callStartTime > 0L) {
            final long currentTimeMillis = System.currentTimeMillis();
            // getVideoReportOnExitTimeout is in seconds and is multiplied by 1000 to compare with
            // elapsed milliseconds. The report dialog also needs the overridable
            // isReportDialogAvailableToShow.
            if (isReportDialogAvailableToShow() && (currentTimeMillis - callStartTime < (mCallConfiguration.getVideoReportOnExitTimeout() * 1000L)) && mVideoManager.getLastScreenshot() != null) {
                displayAnythingWrongDialog();
                mVideoManager.onEvent(VideoChatServerEvent.ANYTHING_WRONG_DIALOG, null);
                return true;
            } else if (mCallConfiguration.isShouldFeedbackDialogAppear()) {
                // If call duration is less than 1 seconds, we should not show feedback dialog.
                if (currentTimeMillis - callStartTime > CALL_START_TIME_DELTA_MS) {
                    displayCallFeedbackDialog();
                    mVideoManager.onEvent(VideoChatServerEvent.CALL_FEEDBACK_DIALOG, null);
                    return true;
                }
            }
        } else {
            // A call that never started must not ask for feedback, so the flag is cleared in the
            // shared configuration.
            mCallConfiguration.setShouldFeedbackDialogAppear(false);
        }

        return false;
    }

    /**
     * Runs on the main thread, posted by leaveChannel. It records the leave and finish types and
     * tears down timers and call resources. It closes the screen only once the local user has left
     * the RTC channel and no dialog is blocking; otherwise onLocalUserLeftChannel or a later
     * resumed leave finishes the job. A lock timeout or any exception, including interruption,
     * falls back to exitCall.
     */
    private void doLeaveChannel(VideoChatLeaveChannelType leaveChannelType, CallFinishType callFinishType) {
        try {
            boolean isLockAcquired = leaveChannelLock.tryLock(3000, TimeUnit.MILLISECONDS);
            if (isLockAcquired) {
                LoggerKt.getActiveLogger().log("Called leave channel", LogLevel.INFO);
                clearNotifierTimers();
                this.leaveChannelType = leaveChannelType;
                this.callFinishType = callFinishType;
                clearVideoCall();

                // Until the video manager reports the local user left, finalizing is deferred to
                // that callback.
                if (hasLocalUserLeftChannel && !hasAnEndBlockingOperation) {
                    LoggerKt.getActiveLogger().log("Leave channel called before and the local user left the channel, the screen will be closed", LogLevel.INFO);
                    finalizeCall();
                }
            } else {
                exitCall();
            }
        } catch (Exception e) {
            exitCall();
        } finally {
            // tryLock may have failed or thrown, so the lock is released only if this thread holds
            // it.
            if (leaveChannelLock.isHeldByCurrentThread()) {
                leaveChannelLock.unlock();
            }
        }
    }

    /**
     * Closing path that reports onExit to the host. It is used for EXIT leaves and as the fallback
     * when leaving or finalizing fails.
     */
    private void exitCall() {
        LoggerKt.getActiveLogger().log("Closing the screen by exitCall", LogLevel.INFO);
        clearNotifierTimers();
        clearRtcEngine();
        videoChatListener.onExit();
    }

    /**
     * Picks exactly one closing path. SKIP leads to closeCall and EXIT to exitCall.
     * PAYMENT_FAILURE leads to paymentFailed unless whatToShowOnCoinRunout is "none". Anything
     * else, including a null type when onDestroy arrives before any leave, leads to closeCall. A
     * lock timeout returns silently, and any exception is recorded and ends in onExit.
     */
    private void finalizeCall() {
        try {
            boolean isLockAcquired = finalizeCallLock.tryLock(3000, TimeUnit.MILLISECONDS);
            if (isLockAcquired == false) {
                return;
            }

            if (isCallFinalized) {
                return;
            }

            isCallFinalized = true;

            if (leaveChannelType == VideoChatLeaveChannelType.SKIP) {
                closeCall();
            } else if (leaveChannelType == VideoChatLeaveChannelType.EXIT) {
                exitCall();
            } else if (leaveChannelType == VideoChatLeaveChannelType.PAYMENT_FAILURE && !mCallConfiguration.getWhatToShowOnCoinRunout().equals("none")) {
                paymentFailed();
            } else {
                closeCall();
            }
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            videoChatListener.onExit();
        } finally {
            if (finalizeCallLock.isHeldByCurrentThread()) {
                finalizeCallLock.unlock();
            }
        }
    }

    /**
     * Builds the same report payload as reportUser with reason "-1" and sends it without a result
     * listener. It runs after clearVideoCall has started teardown. Any exception is recorded and
     * ends an end-blocking operation with REPORT_DISMISS.
     */
    private void firstCallReportOnExit() {
        try {
            HashMap<String, String> params = new HashMap();
            params.put("userId", this.mCallInfo.getUserId());
            params.put("channelName", this.mCallInfo.getVideoChannel());
            params.put("reason", "-1");
            JSONArray imagesInBase64 = new JSONArray();
            ScreenshotVideoFrame[] screenshots = this.mVideoManager.getScreenshots();
            int len = screenshots.length;

            // Each stored frame is converted from YUV to an RGB bitmap, rotated and scaled to the
            // configured box size and quality, then Base64-encoded. A frame that throws is
            // skipped, and the remaining frames are still sent.
            for (int i = 0; i < len; i++) {
                ScreenshotVideoFrame screenshot = screenshots[i];

                try {
                    imagesInBase64.put(Base64.encodeToString(BitmapUtils.prepareScaledByteArrayFromBitmap(YuvUtilsKt.convertYuvToRgbBitmap(screenshot), screenshot.getRotation(), this.mCallConfiguration.getReportPhotoBoxSize(), this.mCallConfiguration.getReportPhotoQuality(), true), Base64.DEFAULT));
                } catch (Throwable e) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                }
            }
            params.put("photos_base64", imagesInBase64.toString());

            // Chat text is attached only when report text is enabled. Each item becomes an object
            // with sender_id and text.
            if (this.mCallConfiguration.isReportTextEnabled()) {
                final JSONArray messageJSONArray = new JSONArray();
                VideoChatReportMessageItem[] messages = this.mMessagingManager.getReportMessages();

                for (VideoChatReportMessageItem message : messages) {
                    JSONObject messageObject = new JSONObject();

                    messageObject.put("sender_id", message.getPeerId());
                    messageObject.put("text", message.getMessage());
                    messageJSONArray.put(messageObject);
                }

                params.put("messages_report", messageJSONArray.toString());
            }

            VideoChatConfigurationManager.getInstance().getNetworkRequestLayer().makeRequest(RequestType.POST, "videochat/report_new", params, null);
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            onEndBlockingOperationResult(CallScreenBlockingOperationResultType.REPORT_DISMISS);
        }
    }

    /**
     * The activity's content view, or null once the fragment is detached from its activity.
     */
    private View getRootView() {
        return getActivity() != null ? getActivity().findViewById(android.R.id.content) : null;
    }

    /**
     * Handles the timed points for Green listed User
     */
    private void greenListedEarnPoints() {
        // Give points only while the max limit has not been reached
        if (mCallConfiguration.getGreenlistPointAmountMax() == GREEN_LIST_NO_POINT_LIMIT ||
                mGreenListedEarnedPointsDuringCall < mCallConfiguration.getGreenlistPointAmountMax()) {
            // pointInterval holds the total before this tick, so the increment is the capped
            // difference. For example, with amount 5 and max 12 at total 10, the total becomes 15
            // and is clamped to 12, adding 2. The next tick sees 12, which is not below 12, and
            // adds nothing.
            int pointInterval = mGreenListedEarnedPointsDuringCall;
            mGreenListedEarnedPointsDuringCall += mCallConfiguration.getGreenlistPointAmount();

            if (mCallConfiguration.getGreenlistPointAmountMax() != GREEN_LIST_NO_POINT_LIMIT) {
                mGreenListedEarnedPointsDuringCall = Math.min(mGreenListedEarnedPointsDuringCall, mCallConfiguration.getGreenlistPointAmountMax());
            }

            //Increment by difference instead because max point limit is set
            incrementUserPoints(mGreenListedEarnedPointsDuringCall - pointInterval);
        }
    }

    /**
     * Notifies the server side with periodic interval about the point completion
     */
    private void greenListedNotifyServerForEarnedPoints() {
        // Sends the cumulative green-list total, not a delta, with the elapsed milliseconds since
        // the call started. It runs on the notify timer and once more when the timers are cleared,
        // and the response is not used.
        LoggerKt.getActiveLogger().log("Green listed: Notifying the duration completed", LogLevel.INFO);

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("duration", String.valueOf((System.currentTimeMillis() - this.callStartTime)));

            //Notify earned point as well
            params.put("earnedPoints", String.valueOf(this.mGreenListedEarnedPointsDuringCall));
            params.put("channelName", this.mCallInfo.getVideoChannel());

            StringBuilder builder = new StringBuilder();
            builder.append("notify params").append(params);

            VideoChatConfigurationManager.getInstance().getNetworkRequestLayer().makeRequest(RequestType.POST, "videochat/notify_duration", params, new VideoChatNetworkRequestListener() {
                @Override
                public void onSuccess(JSONObject result) {
                    StringBuilder b = new StringBuilder();
                    b.append("notify result").append(result);
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    /**
     * Adds earned points under POINT_LOCK and writes the base plus call total into the shared
     * config. It is called from the green-list timer thread, the whitelisted response callback and
     * the gift callback. onUserPointsIncreased runs on the caller's thread while the lock is held.
     */
    private void incrementUserPoints(final int earnedPoints) {
        synchronized (POINT_LOCK) {
            callEarnedPoints += earnedPoints;

            setSystemPoints(callEarnedPoints);

            onUserPointsIncreased();

            LoggerKt.getActiveLogger().log("Incrementing points, earnedPoints: " + earnedPoints + ", callEarnedPoints: " + callEarnedPoints + " , fanPoints: " + this.getFanPoints(), LogLevel.INFO);
        }
    }

    /**
     * Once-only start of billing and point tracking, triggered when the video manager reports the
     * call started. It records the start time, notifies the server and logs an analytics event. It
     * then builds the payment manager, shows the startup system message, and schedules the
     * whitelisted duration notification when its seconds are positive.
     */
    private synchronized void initCall() {
        if (isInitialized) {
            return;
        }

        isInitialized = true;

        callStartTime = System.currentTimeMillis();
        sendEventToServer(VideoChatServerEvent.VIDEO_CALL_START_SUCCESS, null, new VideoChatNetworkRequestListener() {
            public void onSuccess(JSONObject result) {
                // The server may return an updated coin count. Only when userCoins is present are
                // the shared config and the subclass hook updated.
                if (result.has("userCoins")) {
                    int userCoins = result.optInt("userCoins");
                    VideoChatConfigProviderSingleton.getInstance().getConfig().setCoins(userCoins);
                    onUserCoinChanged();
                }
            }

            public void onError() {

            }
        });
        Bundle bundle = new Bundle();
        VideoChatConfigurationManager.getInstance().getEventLogger().log("custom_vc_call_start_success", bundle);
        // The payment manager exists only from this point on. Payments arriving earlier find it
        // null, which onPaymentReceived logs instead of failing.
        initializePaymentManager();
        if (!TextUtils.isEmpty(mCallConfiguration.getStartupSystemMessage())) {
            Activity activity = getActivity();
            if (activity != null) {
                // The messaging manager drives the RecyclerView, so the startup message and the
                // speech-to-text hook run on the UI thread.
                activity.runOnUiThread(() -> {
                    CallFragment.this.mMessagingManager.addSystemMessage(CallFragment.this.mCallConfiguration.getStartupSystemMessage());
                    onSpeechToTextEnabled();
                });
            }
        }

        if (mCallConfiguration.getNotifyDurationCompletedSeconds() > 0) {
            notifyWhitelistedDurationCompleted();
        }
    }

    /**
     * Built in onStart before the video manager. Payments go to onPaymentReceived, gifts add
     * points only when isGiftsEnabled, screenshot notices become system messages, and server
     * events are forwarded. A lost RTM connection shows an error and leaves with EXIT.
     */
    private void initializeAgoraMessaging() {
        mMessagingManager = MessagingManager.MessagingManagerBuilder.aMessagingManager()
                .withAdapter(getVideoChatMessageAdapter())
                .withRecyclerView(getVideoChatRecyclerView())
                .withCallConfiguration(mCallConfiguration)
                .withCallInfo(mCallInfo)
                .withContext(getNonNullContext())
                .withMessageTTL(getMessageTTL())
                .withRtmChannelCode(mRtmChannelCode)
                .withShouldUseRtmChannelCode(mShouldUseRtmChannelCode)
                .withSignalingToken(signalingToken)
                .withUserId(userId)
                .withListener(new MessagingManagerListener() {

                    @Override
                    public void onFriendshipConfirmed() {
                        LoggerKt.getActiveLogger().log("Friendship confirmed", LogLevel.INFO);
                        onUserFriendshipConfirmed();
                    }

                    @Override
                    public void onGotPayment(int totalPointEarnedDuringCall, int earnedPoints, boolean suppressSystemMessageForPayment) {
                        LoggerKt.getActiveLogger().log("Received payment; total earned points: " + totalPointEarnedDuringCall + " , earned points: " + earnedPoints, LogLevel.INFO);
                        onPaymentReceived(totalPointEarnedDuringCall, earnedPoints, suppressSystemMessageForPayment);
                    }

                    @Override
                    public void onOtherUserTookScreenshot() {
                        LoggerKt.getActiveLogger().log("The other user took a screenshot", LogLevel.INFO);
                        mMessagingManager.addSystemMessage(mCallConfiguration.getScreenCaptureOtherSideInfoText());
                    }

                    @Override
                    public void onReceivedGift(final int earnedPoints, String message, String giftName, String giftImage) {
                        LoggerKt.getActiveLogger().log("Got a gift; earnedPoints: " + earnedPoints, LogLevel.INFO);
                        if (isGiftsEnabled()) {
                            incrementUserPoints(earnedPoints);
                            onUserReceivedAGift(message, giftName, giftImage);
                            mMessagingManager.addSystemMessage(message);
                        }
                    }

                    @Override
                    public void onRtmDisconnected() {
                        LoggerKt.getActiveLogger().log("Lost RTM connection, leaving channel", LogLevel.ERROR);
                        showConnectionError();
                        leaveChannel(VideoChatLeaveChannelType.EXIT, CallFinishType.ON_ERROR);
                    }

                    @Override
                    public void onEvent(VideoChatServerEvent event, HashMap<String, String> map) {
                        sendEventToServer(event, map);
                    }

                    @Override
                    public void onGotNewMessage(String messageText, VideoChatMessage message) {
                        LoggerKt.getActiveLogger().log("Got a message", LogLevel.INFO);
                    }

                    @Override
                    public void onGotNewServerMessage(String messageText, VideoChatMessage message) {
                        LoggerKt.getActiveLogger().log("Got a new server message", LogLevel.INFO);
                    }

                    @Override
                    public void onGotNewTranslation(VideoChatMessage message) {

                    }
                })
                .build();

        mMessagingManager.initialize();
    }

    /**
     * Called from onViewCreated. With face detection on, it shows the blur with the white overlay
     * unless the blur purchase prompt is visible; otherwise it removes the blur.
     */
    private void initializeBlurView() {
        if (isFaceDetectionActive) {
            showBlurView(!isInCallBlurPurchaseVisible);
        } else {
            removeBlurView();
        }
    }

    /**
     * Only the payer collects package ids; userId must hold a decimal integer, or Integer.parseInt
     * throws. Ids are taken from the buy-coins, side-purchase and blur-purchase configs, in that
     * order, skipping absent configs or ids, and then handed to the subclass.
     */
    private void initializeInCallPurchasePackages() {
        if (mCallConfiguration.getPayerUserId() == Integer.parseInt(userId)) {
            LoggerKt.getActiveLogger().log("Call fragment: This user is the payer user", LogLevel.INFO);
            ArrayList<String> packageIds = new ArrayList<>();

            if (mCallConfiguration.getInCallBuyCoinsConfig() != null && mCallConfiguration.getInCallBuyCoinsConfig().getPackageId() != null) {
                packageIds.add(mCallConfiguration.getInCallBuyCoinsConfig().getPackageId());
            }

            if (mCallConfiguration.getInCallSidePurchaseConfig() != null && mCallConfiguration.getInCallSidePurchaseConfig().getPackageId() != null) {
                packageIds.add(mCallConfiguration.getInCallSidePurchaseConfig().getPackageId());
            }

            if (mCallConfiguration.getInCallBlurPurchaseConfig() != null && mCallConfiguration.getInCallBlurPurchaseConfig().getPackageId() != null) {
                packageIds.add(mCallConfiguration.getInCallBlurPurchaseConfig().getPackageId());
            }

            LoggerKt.getActiveLogger().log("Call fragment: prepared packages: " + packageIds.toString(), LogLevel.INFO);
            prepareInCallPurchaseDialogData(packageIds);
        }
    }

    /**
     * Builds the payment manager for this call. Exceptions and network errors leave with SKIP and
     * ON_ERROR after an error event and message. A failed payment leaves with PAYMENT_FAILURE, and
     * the other side's grace timeout leaves as OTHER_EXIT. A successful payment sends a server
     * message and calls the subclass hook.
     */
    private void initializePaymentManager() {
        LoggerKt.getActiveLogger().log("Call fragment: Initializing payment manager...", LogLevel.INFO);
        this.mPaymentManager = PaymentManager.PaymentManagerBuilder.aPaymentManager()
                .withCallConfiguration(mCallConfiguration)
                .withIsDirectCall(mIsDirectCall)
                .withCallInfo(mCallInfo)
                .withUserId(userId)
                .withListener(new PaymentManagerListener() {

                    @Override
                    public void onGotPayment(int point, int earnedPoints, boolean suppressSystemMessageForPayment) {
                        LoggerKt.getActiveLogger().log("Got payment, total points: " + point + " , earned points: " + earnedPoints, LogLevel.INFO);
                        onPaymentReceived(point, earnedPoints, suppressSystemMessageForPayment);
                    }

                    @Override
                    public void onPaymentException() {
                        LoggerKt.getActiveLogger().log("Got payment exception, leaving call...", LogLevel.ERROR);
                        sendUnexpectedError(UnexpectedError.CALL_PAYMENT_REQUEST_EXCEPTION);
                        showConnectionError();
                        leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.ON_ERROR);
                    }

                    @Override
                    public void onPaymentFailed() {
                        LoggerKt.getActiveLogger().log("Payment failed, leaving the call", LogLevel.WARNING);
                        leaveChannel(VideoChatLeaveChannelType.PAYMENT_FAILURE, CallFinishType.PAYMENT_FAILURE);
                    }

                    @Override
                    public void onPaymentGraceTimeoutFailed() {
                        LoggerKt.getActiveLogger().log("Remote user did not pay in time, leaving the call", LogLevel.WARNING);
                        leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.OTHER_EXIT);
                    }

                    @Override
                    public void onPaymentNetworkError() {
                        LoggerKt.getActiveLogger().log("Got payment network error, leaving call...", LogLevel.ERROR);
                        sendUnexpectedError(UnexpectedError.CALL_PAYMENT_NETWORK_ERROR);
                        showConnectionError();
                        leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.ON_ERROR);
                    }

                    @Override
                    public void onPaymentSuccess(String item) {
                        LoggerKt.getActiveLogger().log("Made a payment successfully", LogLevel.INFO);
                        // Marks this side as having paid, which makes isPrivateCall true unless
                        // the call must stay public.
                        mMadeFirstPayment = true;
                        sendServerMessage(item);
                        onVideoPaymentSuccess();
                    }

                    @Override
                    public void preparePurchaseDialogs(int timerDuration) {
                        // Purchase prompts are scheduled only for the payer. A prompt shows later
                        // only if the coins are still below one video payment.
                        if (mCallConfiguration.getPayerUserId() == Integer.parseInt(userId)) {
                            if (mCallConfiguration.getInCallBuyCoinsConfig() != null) {
                                StringBuilder builder1 = new StringBuilder();

                                // The buy-coins dialog opens sheetDuration seconds before
                                // timerDuration ends. For example, timerDuration 60000 and sheet
                                // 10 give 60000 - 10000 = 50000 ms.
                                int trigger = timerDuration - (mCallConfiguration.getInCallBuyCoinsConfig().getSheetDuration() * 1000);
                                builder1.append(" inCallBuyCoins:").append(trigger);

                                setInCallPurchaseDialogTimeout(timerDuration - (mCallConfiguration.getInCallBuyCoinsConfig().getSheetDuration() * 1000));
                            }

                            if (mCallConfiguration.getInCallSidePurchaseConfig() != null) {
                                StringBuilder builder1 = new StringBuilder();
                                builder1.append(" sidePurchase:").append(mCallConfiguration.getInCallSidePurchaseConfig().getShowAfterDuration() * 1000);
                                // The side bubble appears showAfterDuration seconds after
                                // scheduling. The full timerDuration is passed so the bubble can
                                // show it.
                                setInCallSidePurchaseTimeout(timerDuration, mCallConfiguration.getInCallSidePurchaseConfig().getShowAfterDuration() * 1000);
                            }

                            if (mCallConfiguration.getInCallBlurPurchaseConfig() != null) {
                                setInCallBlurPurchaseTimeout(mCallConfiguration.getInCallBlurPurchaseConfig());
                            }
                        }
                    }

                    @Override
                    public void onEvent(VideoChatServerEvent event, HashMap<String, String> map) {
                        sendEventToServer(event, map);
                    }
                }).build();
        mPaymentManager.initializePaymentManager();
    }

    private void initializeVideoManager() {
        // Builds the video manager from the subclass containers, the configured freeze and start
        // timeouts, the channel, token and user id, and the screenshot and network-quality
        // settings. Its listener drives call start, blur state, network indicators and every
        // video-side exit.
        this.mVideoManager = RtcVideoManager.RtcVideoManagerBuilder.aRtcVideoManager().withLocalVideoContainer(getLocalVideoViewContainer()).withRemoteVideoContainer(getRemoteVideoViewContainer()).withVideoFreezeTimeout(this.mCallConfiguration.getVideoFreezeTimeout()).withVideoStartTimeout(this.mCallConfiguration.getVideoStartTimeout()).withActivity(getActivity()).withContext(getNonNullContext()).withAgoraAppId(VideoChatConfigurationManager.getInstance().getAgoraAppId()).withChannel(this.mCallInfo.getVideoChannel()).withIsFaceDetectionActive(this.isFaceDetectionActive).withUserId(Integer.parseInt(userId)).withToken(this.mCallInfo.getVideoToken()).withScreenShotCount(this.mCallConfiguration.getReportPhotoCount()).withScreenShotMaxFrameDistance(this.mCallConfiguration.getReportPhotoMaxFrameDistance()).withNetworkQualityReporter(new NetworkQualityReporter(this.mCallConfiguration.getNetworkQualityArraySize(), this.mCallConfiguration.isRtcStatsEnabled())).withListener(new RTCVideoManagerListener() {
            public void onCallStarted() {
                LoggerKt.getActiveLogger().log("Call started successfully", LogLevel.INFO);
                // Video start is what triggers initCall, so points, billing and timers never start
                // for a call whose video never connected.
                initCall();
            }

            public void onCameraConnectionError() {
                LoggerKt.getActiveLogger().log("Camera connection error", LogLevel.ERROR);
                showCameraConnectionError();
                sendEventToServer(VideoChatServerEvent.CAMERA_CONNECTION_ERROR, null);
                leaveChannel(VideoChatLeaveChannelType.EXIT, CallFinishType.ON_ERROR);
            }

            public void onChangedFaceDetectionAndBlurStates(boolean isFaceDetectionActive, boolean isBlurActive) {
                // The blur is removed only when detection is off and the blur purchase prompt is
                // not covering the video.
                if (!isFaceDetectionActive && !isInCallBlurPurchaseVisible) {
                    runOnUiThread(CallFragment.this::removeBlurView);
                }
            }

            public void onConnectionError() {
                // Once leaving has begun, connection errors are ignored so the recorded finish
                // type is not overwritten.
                if (!isLeaveChannelCalledBefore) {
                    showConnectionError();
                    leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.ON_ERROR);
                }
            }

            public void onConnectionStateChanged(int state, int reason) {
                // Reconnecting, disconnected and aborted states pause green-list earning and flush
                // the points. CONNECTED starts or restarts it, and the timers' null checks prevent
                // duplicates. States are compared as their integer values.
                if (state == CONNECTION_STATE.CONNECTION_STATE_RECONNECTING.swigValue() ||
                        state == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED.swigValue() ||
                        state == CONNECTION_STATE.CONNECTION_STATE_ABORTED.swigValue()) {
                    clearGreenlistedUserTimer();
                } else if (state == CONNECTION_STATE.CONNECTION_STATE_CONNECTED.swigValue()) {
                    initiateGreenListedPointEarningProcess();
                }
            }

            public void onErrorOccurred() {
                if (!isLeaveChannelCalledBefore) {
                    showConnectionError();
                    leaveChannel(VideoChatLeaveChannelType.EXIT, CallFinishType.ON_ERROR);
                }
            }

            public void onLocalUserLeftChannel(IRtcEngineEventHandler.RtcStats stats) {
                // Recorded first so that a doLeaveChannel arriving later can finalize by itself.
                hasLocalUserLeftChannel = true;

                // While a dialog is blocking, finalizing waits for onEndBlockingOperationResult to
                // resume the leave.
                if (!hasAnEndBlockingOperation) {
                    LoggerKt.getActiveLogger().log("Local user leaving the channel with " + leaveChannelType.toString(), LogLevel.INFO);
                    finalizeCall();
                }
            }

            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                // 8 means the network is down
                if (rxQuality == 8) {
                    return;
                }

                if (txQuality == 8) {
                    return;
                }

                // Both directions must be 3 or lower to count as good. For example, tx 2 and rx 4
                // count as poor and restart the quiet period.
                if (!isNetworkGood(rxQuality, txQuality)) {
                    onNetworkPoorQuality();
                } else {
                    onNetworkGoodQuality();
                }
            }

            public void onRemoteUserLeft() {
                if (!isLeaveChannelCalledBefore) {
                    LoggerKt.getActiveLogger().log("Remote user left the channel", LogLevel.INFO);
                    showUserHasLeftWarningUI();
                    sendEventToServer(VideoChatServerEvent.CALL_REMOTE_USER_DID_OFFLINE, null);
                    leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.OTHER_EXIT);
                }
            }

            public void onRemoteVideoCallTimeout() {
                if (!isLeaveChannelCalledBefore) {
                    // A call that timed out waiting for remote video should not ask for feedback,
                    // so the flag is cleared before leaving.
                    mCallConfiguration.setShouldFeedbackDialogAppear(false);
                    leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.OTHER_EXIT);
                }
            }

            public void onRemoteVideoFrozen() {
                if (!isLeaveChannelCalledBefore) {
                    // The freeze is recorded in the state manager, sent to the server and shown to
                    // the user before leaving as OTHER_EXIT.
                    VideoChatStateManager.getInstance().onEvent(VideoChatEvent.REMOTE_VIDEO_FROZEN);
                    LoggerKt.getActiveLogger().log("Remote video frozen, leaving the call", LogLevel.ERROR);
                    sendEventToServer(VideoChatServerEvent.REMOTE_VIDEO_FROZEN, null);
                    showConnectionError();
                    leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.OTHER_EXIT);
                }
            }

            public void onRemoteVideoSetup() {
                LoggerKt.getActiveLogger().log("Remote video is ready", LogLevel.INFO);
                onRemoteVideoReady();
            }

            public void onRtcEngineNotInitialized() {
                // Here the screen is closed directly through closeCall, without going through
                // leaveChannel.
                LoggerKt.getActiveLogger().log("RtcEngine is not initialized properly", LogLevel.ERROR);
                sendUnexpectedError(UnexpectedError.CALL_RTC_INITIALIZATION_FAIL);
                showConnectionError();
                closeCall();
            }

            public void onVideoBlurTypeChanged(VideoBlurType videoChatBlurType) {
                // With an overlay blur while the blur purchase prompt is visible, the blur is
                // reshown without the white overlay so the prompt stays readable.
                mVideoBlurType = videoChatBlurType;

                if (videoChatBlurType == VideoBlurType.OVERLAY && isInCallBlurPurchaseVisible) {
                    showBlurView(false);
                }
            }

            public void onEvent(VideoChatServerEvent videoChatServerEvent, HashMap<String, String> params) {
                sendEventToServer(videoChatServerEvent, params);
            }

            public void onFaceFounded() {
                // Blur changes touch views, so face callbacks go through runOnUiThread. That call
                // does nothing once the fragment is detached.
                runOnUiThread(CallFragment.this::removeBlurView);
            }

            public void onJoinChannelSuccess() {
                LoggerKt.getActiveLogger().log("Joined the rtc channel successfully", LogLevel.INFO);
            }

            public void onLocalVideoInitialized() {
                LoggerKt.getActiveLogger().log("Local video initialized successfully", LogLevel.INFO);
            }

            public void onNoFaceFound() {
                // No face means the blur is shown again, with the white overlay only when no blur
                // purchase prompt is up.
                runOnUiThread(() -> showBlurView(!isInCallBlurPurchaseVisible));
            }

            public void onOtherStartedCall() {
                LoggerKt.getActiveLogger().log("The other user started the call", LogLevel.INFO);
            }

            public void onScreenshotReady(ScreenshotVideoFrame videoFrame) {

            }

            public void onSurfaceViewClicked(View v) {
                runOnUiThread(() -> CallFragment.this.onClick(v));
            }

            public void surfaceCannotHandleBlurOperations() {
                LoggerKt.getActiveLogger().log("Cannot handle blur operations", LogLevel.INFO);
            }
        }).build();
        mVideoManager.initialize();
    }

    /**
     * Runs only when green-list earning is enabled. Each timer is created only if absent, so
     * repeated CONNECTED events never stack timers. Both run at a fixed rate, and the first run
     * comes one interval after start. For example, a 30-second interval runs at 30000 ms, then
     * every 30000 ms.
     */
    private void initiateGreenListedPointEarningProcess() {
        if (isGreenListPointCalculation) {

            if (mGreenListPointTimer == null) {
                mGreenListPointTimer = new Timer();
                mGreenListPointTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Re-checks the field so a tick that starts after
                        // clearGreenlistedUserTimer nulled it does nothing.
                        if (mGreenListPointTimer != null) {
                            greenListedEarnPoints();
                        }
                    }
                }, mCallConfiguration.getGreenlistPointInterval() * 1000L, mCallConfiguration.getGreenlistPointInterval() * 1000L);
            }

            if (mGreenListedPointNotifierTimer == null) {
                mGreenListedPointNotifierTimer = new Timer();
                mGreenListedPointNotifierTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        if (mGreenListedPointNotifierTimer != null) {
                            greenListedNotifyServerForEarnedPoints();
                        }
                    }
                }, mCallConfiguration.getGreenlistPointNotifyServerInterval() * 1000L, mCallConfiguration.getGreenlistPointNotifyServerInterval() * 1000L);
            }
        }
    }

    /**
     * Used by the two-argument overload, which requires both directions to pass this test.
     */
    private boolean isNetworkGood(int quality) {
        // Qualities up to 3 (poor) are still accepted
        return quality <= 3;
    }

    /**
     * Handles a payment from either the payment or the messaging manager on the UI thread. It
     * marks the first payment and tells the payment manager, where a failure is only logged.
     * Without green-list earning it replaces the call total with the server total. The
     * earned-points message is skipped when suppressed or when the total did not change.
     */
    private void onPaymentReceived(int totalPointEarnedDuringCall, int earnedPoints, boolean suppressSystemMessageForPayment) {
        runOnUiThread(() -> {
            boolean shouldShowMessage = true;

            LoggerKt.getActiveLogger().log("Got a payment, total points: " + totalPointEarnedDuringCall + " , earned points: " + earnedPoints + ", is green listed: " + isGreenListPointCalculation, LogLevel.INFO);

            mFirstPaymentReceived = true;
            try {
                if (mPaymentManager != null) {
                    mPaymentManager.onPaymentReceived();
                } else {
                    LoggerKt.getActiveLogger().log("Got payment, but paymentManager is null", LogLevel.WARNING);
                }
            } catch (Exception e) {
                LoggerKt.getActiveLogger().log("Payment manager exception, likely not a big deal: " + e.getMessage(), LogLevel.WARNING);
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }

            // In green-list mode, points come from the timer ticks, so the server total is ignored
            // to avoid counting twice.
            if (!isGreenListPointCalculation) {
                try {
                    // setUserPoints returns false when the total is unchanged. For example, a
                    // current total of 20 and a reported total of 20 show no message.
                    shouldShowMessage = setUserPoints(totalPointEarnedDuringCall);
                } catch (Exception e) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                }
            }

            onUserGotPayment();

            if (!suppressSystemMessageForPayment && shouldShowMessage) {
                mMessagingManager.addSystemMessage(getEarnedPointsSystemMessageString(earnedPoints));
            }
        });
    }

    private void onNetworkGoodQuality() {
        clearPoorNetworkStatusIfStable();
    }

    /**
     * The first call sets the leave flag and, for a SELF_SKIP with nothing blocking, may show a
     * report or feedback dialog that blocks the leave. Every call, not only the first, posts
     * doLeaveChannel to the main looper. That repeat is how onEndBlockingOperationResult resumes a
     * postponed leave.
     */
    private void leaveChannel(VideoChatLeaveChannelType leaveChannelType, CallFinishType callFinishType) {
        if (!isLeaveChannelCalledBefore) {
            isLeaveChannelCalledBefore = true;

            if (!hasAnEndBlockingOperation && callFinishType == CallFinishType.SELF_SKIP && displayBeforeLeaveDialogs()) {
                LoggerKt.getActiveLogger().log("There are dialogs to show before closing the call screen", LogLevel.INFO);
                onEndBlockingOperationStarted();
            }
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            doLeaveChannel(leaveChannelType, callFinishType);
        });
    }

    /**
     * One-shot timer firing after notifyDurationCompletedSeconds, for example 120 s giving 120000
     * ms. An existing timer prevents a second schedule.
     */
    private void notifyWhitelistedDurationCompleted() {
        if (this.mWhitelistedNotifyDurationCompletedTimer != null) {
            return;
        }

        this.mWhitelistedNotifyDurationCompletedTimer = new Timer();
        this.mWhitelistedNotifyDurationCompletedTimer.schedule(new TimerTask() {
            public void run() {
                if (CallFragment.this.mWhitelistedNotifyDurationCompletedTimer != null) {
                    CallFragment.this.whitelistedNotifyDurationCompleted();
                }
            }
        }, this.mCallConfiguration.getNotifyDurationCompletedSeconds() * 1000L);
    }

    /**
     * Applies the keyboard layout and stores the state read by onBackPressed and onPause. Closing
     * the keyboard disarms the double back press, so the press that closed it does not count as
     * the first.
     */
    private void onKeyboardStateChanged() {
        if (isKeyboardOpen()) {
            rearrangeViewsOnKeyboardOpened();
            keyboardState = VideoChatKeyboardState.KEYBOARD_OPEN;
        } else {
            rearrangeViewsOnKeyboardClosed();
            keyboardState = VideoChatKeyboardState.KEYBOARD_CLOSED;
            mBackPressed = false;
        }
    }

    /**
     * Every poor report restarts the quiet period before showing the icon, so a good report must
     * come more than 5000 ms after the last poor one.
     */
    private void onNetworkPoorQuality() {
        resetPoorNetworkStatus();
        showNetworkQualityIcon();
    }

    private void paymentFailed() {
        LoggerKt.getActiveLogger().log("Closing the screen by paymentFailed", LogLevel.INFO);
        clearNotifierTimers();
        clearRtcEngine();
        // The host receives the current coin count and the configured run-out action so it can
        // show the matching screen.
        videoChatListener.onPaymentFailed(VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins(), this.mCallConfiguration.getWhatToShowOnCoinRunout());
    }

    /**
     * The flag is reset only when the root view was found, and the listener was removed from it.
     */
    private void removeKeyboardListeners() {
        if (getRootView() != null && getRootView().getViewTreeObserver() != null) {
            getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardListenersAttached = false;
        }
    }

    private void resetPoorNetworkStatus() {
        lastNetworkPoorQualityTs = System.currentTimeMillis();
        isCurrentNetworkQualityGood = false;
    }

    private void sendUnexpectedError(UnexpectedError unexpectedError) {
        sendUnexpectedError(unexpectedError, null);
    }

    private void sendUnexpectedTrivialError(UnexpectedTrivialError unexpectedTrivialError) {
        sendUnexpectedTrivialError(unexpectedTrivialError, null);
    }

    /**
     * After showAfterDuration seconds, shows the blur purchase prompt if coins are below one video
     * payment. It also tells the video manager, so face detection keeps the blur while the prompt
     * is visible. stopInCallBlurPurchaseTimeout cancels it through the stored runnable.
     */
    private void setInCallBlurPurchaseTimeout(VideoChatInCallBlurPurchaseConfig inCallBlurPurchaseConfig) {
        int showDialogIn = this.mCallConfiguration.getInCallBlurPurchaseConfig().getShowAfterDuration() * 1000;
        this.inCallBlurPurchaseTimeoutHandler = requestLifecycleSafeHandler(Looper.getMainLooper());
        this.inCallBlurPurchaseTimeoutRunnable = () -> {
            if (VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins() < this.mCallConfiguration.getVideoCoinPaymentAmount()) {
                LoggerKt.getActiveLogger().log("Showing blur purchase dialog", LogLevel.INFO);
                this.isInCallBlurPurchaseVisible = true;
                this.mVideoManager.setInCallBlurPurchaseVisible(true);
                showInCallBlurPurchase(inCallBlurPurchaseConfig);
            }
        };
        this.inCallBlurPurchaseTimeoutHandler.postDelayed(this.inCallBlurPurchaseTimeoutRunnable, showDialogIn);
    }

    /**
     * Schedules the buy-coins dialog on the lifecycle-safe main handler. When it fires, the dialog
     * shows only if coins are still below one video payment, so a payer who topped up in the
     * meantime sees nothing.
     */
    private void setInCallPurchaseDialogTimeout(int timeout) {
        this.purchaseDialogIntervalTimeoutHandler = requestLifecycleSafeHandler(Looper.getMainLooper());
        this.purchaseDialogIntervalTimeoutRunnable = () -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins() < this.mCallConfiguration.getVideoCoinPaymentAmount()) {
                        LoggerKt.getActiveLogger().log("Showing in call purchase dialog", LogLevel.INFO);
                        displayInCallPurchaseCoinsDialog();
                    }
                });
            }
        };
        this.purchaseDialogIntervalTimeoutHandler.postDelayed(this.purchaseDialogIntervalTimeoutRunnable, (long) timeout);
    }

    /**
     * Shows the side purchase bubble after the given delay in milliseconds, again only when coins
     * are below one video payment.
     */
    private void setInCallSidePurchaseTimeout(int timerDuration, int delay) {
        this.inCallSidePurchaseTimeoutHandler = requestLifecycleSafeHandler(Looper.getMainLooper());
        this.inCallSidePurchaseTimeoutRunnable = () -> {
            if (VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins() < this.mCallConfiguration.getVideoCoinPaymentAmount()) {
                LoggerKt.getActiveLogger().log("Showing purchase bubble", LogLevel.INFO);
                showInCallSidePurchase(timerDuration);
            }
        };
        this.inCallSidePurchaseTimeoutHandler.postDelayed(this.inCallSidePurchaseTimeoutRunnable, (long) delay);
    }

    /**
     * @return whether points changed or not
     */
    private boolean setUserPoints(int point) {
        // Replaces the call total instead of adding to it, because the caller passes the server's
        // running total. For example, with a current 20 and a point of 35, the call total becomes
        // 35, the config gets base + 35, and the method returns true.
        synchronized (POINT_LOCK) {
            boolean shouldShowMessage = point != callEarnedPoints;

            callEarnedPoints = point;
            setSystemPoints(callEarnedPoints);
            onUserPointsIncreased();

            LoggerKt.getActiveLogger().log("Setting points, callEarnedPoints: " + callEarnedPoints + " , fanPoints: " + this.getFanPoints(), LogLevel.INFO);

            return shouldShowMessage;
        }
    }

    /**
     * With no screenshot yet, it posts a REPORT_DISMISS result so any postponed leave continues,
     * and tells the subclass. Otherwise it freezes screenshot gathering so the reported frames
     * stay fixed, and shows the dialog. Showing marks a blocking operation. Dismissing resumes
     * gathering and ends the operation. Report clicks pass the negation of the listener's flag as
     * reportUser's first argument.
     */
    private void showReportDialog(boolean isForAnythingWrong) {
        final Bitmap lastScreenshot = mVideoManager.getLastScreenshot();

        if (lastScreenshot == null) {
            requestLifecycleSafeHandler().post(() -> onEndBlockingOperationResult(CallScreenBlockingOperationResultType.REPORT_DISMISS));
            onReportDialogNotReady();
            return;
        }

        mVideoManager.stopGatheringScreenshots();
        showReportDialog(lastScreenshot, isForAnythingWrong, new ReportDialogListener() {
            public void onButtonClicked() {
            }

            public void onClose() {
                reportDialog = null;
            }

            public void onDismiss() {
                reportDialog = null;
                mVideoManager.startGatheringNewScreenshots();
                onReportDialogDismissed();
                onEndBlockingOperationResult(CallScreenBlockingOperationResultType.REPORT_DISMISS);
            }

            public void onShown() {
                StringBuilder builder = new StringBuilder();
                builder.append("report: ").append(isForAnythingWrong);
                onEndBlockingOperationStarted();
            }

            public void onReportClicked(String reason, boolean shouldBlock, boolean isForAnythingWrong, boolean shouldLeaveChannel) {
                reportUser(!isForAnythingWrong, reason, shouldBlock, shouldLeaveChannel);
            }
        });
    }

    /**
     * removeCallbacks with the stored runnable drops a prompt that has not fired yet. A null
     * handler means it was never scheduled.
     */
    private void stopInCallBlurPurchaseTimeout() {
        Handler handler = this.inCallBlurPurchaseTimeoutHandler;
        if (handler != null) {
            handler.removeCallbacks(this.inCallBlurPurchaseTimeoutRunnable);
        }
    }

    private void stopInCallPurchaseDialogTimeout() {
        Handler handler = this.purchaseDialogIntervalTimeoutHandler;
        if (handler != null) {
            handler.removeCallbacks(this.purchaseDialogIntervalTimeoutRunnable);
        }
    }

    private void stopInCallSidePurchaseTimeout() {
        Handler handler = this.inCallSidePurchaseTimeoutHandler;
        if (handler != null) {
            handler.removeCallbacks(this.inCallSidePurchaseTimeoutRunnable);
        }
    }

    /**
     * Reports the elapsed milliseconds with the other user and channel. On a response whose
     * success is true and whose point_amount is positive, it shows the earned-points message if
     * the subclass returns a non-empty one, then adds the points. Missing fields read as false or
     * 0, which adds nothing.
     */
    private void whitelistedNotifyDurationCompleted() {
        LoggerKt.getActiveLogger().log("Notifying the duration completed", LogLevel.INFO);

        try {
            HashMap<String, String> params = new HashMap();
            params.put("duration", String.valueOf(System.currentTimeMillis() - this.callStartTime));
            params.put("other_id", this.mCallInfo.getUserId());
            params.put("channel_name", this.mCallInfo.getVideoChannel());
            VideoChatConfigurationManager.getInstance().getNetworkRequestLayer().makeRequest(RequestType.POST, "videochat/notify_duration_completed", params, new VideoChatNetworkRequestListener() {
                public void onError() {

                }

                public void onSuccess(final JSONObject result) {
                    if (result.optBoolean("success")) {
                        int earnedPoints = result.optInt("point_amount");

                        if (earnedPoints > 0) {
                            try {
                                final String systemMessageString = CallFragment.this.getEarnedPointsSystemMessageString(earnedPoints);

                                if (!TextUtils.isEmpty(systemMessageString)) {
                                    mMessagingManager.addSystemMessage(systemMessageString);
                                }
                            } catch (Exception e) {
                                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                            }

                            incrementUserPoints(earnedPoints);
                        }
                    }
                }
            });
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    public final void addSystemMessage(String message) {
        this.mMessagingManager.addSystemMessage(message);
    }

    /**
     * Called when the blur purchase view goes away, so face detection may remove the blur again.
     */
    public void blurPurchaseViewRemoved() {
        this.isInCallBlurPurchaseVisible = false;
        this.mVideoManager.setInCallBlurPurchaseVisible(false);
    }

    /**
     * If dismiss throws, for example after the state was saved, it falls back to
     * dismissAllowingStateLoss. A failure there too is only recorded.
     */
    public void closeReportView() {
        if (this.reportDialog != null) {
            try {
                this.reportDialog.dismiss();
                this.reportDialog = null;
            } catch (Exception e) {
                try {
                    this.reportDialog.dismissAllowingStateLoss();
                } catch (Exception e2) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e2);
                }
            }

        }
    }

    public boolean getHasAnEndBlockingOperation() {
        synchronized(this.mutexLeaveCall) {
            return this.hasAnEndBlockingOperation;
        }
    }

    public int getMessageTTL() {
        return MESSAGE_TTL;
    }

    /**
     * Sends 1 for positive and 0 for negative feedback. The feedback dialog is dismissed on either
     * server result. If building the request throws, the blocking operation ends with
     * REPORT_DISMISS so the pending leave continues.
     */
    public void giveCallFeedbackOnExit(boolean positiveFeedback) {
        HashMap<String, String> params = new HashMap();

        params.put("userId", this.mCallInfo.getUserId());
        params.put("channelName", this.mCallInfo.getVideoChannel());
        params.put("feedback", String.valueOf(positiveFeedback ? 1 : 0));

        try {
            VideoChatConfigurationManager.getInstance().getNetworkRequestLayer().makeRequest(RequestType.POST, "videochat/videochat_feedback", params, new VideoChatNetworkRequestListener() {
                public void onError() {
                    dismissCallFeedbackDialog();
                }

                public void onSuccess(JSONObject result) {
                    dismissCallFeedbackDialog();
                }
            });
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            onEndBlockingOperationResult(CallScreenBlockingOperationResultType.REPORT_DISMISS);
        }
    }

    /**
     * Only hides the keyboard when some view has focus, and then also clears focus from the
     * message field.
     */
    final public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            getMessageEditText().clearFocus();
        }
    }

    /**
     * Packs every call input into the arguments bundle. It must run before onCreate, which reads
     * them back and relies on non-null call info and configuration.
     */
    public void initializeCallFragment(VideoChatCallInfo callInfo, VideoChatCallConfiguration callConfiguration, String signalingToken, int userCoins, boolean isDirectCall, String showType, String userPoints, String rtmChannelCode, boolean shouldUseRtmChannelCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(CallFragment.KEY_CALL_INFO, callInfo);
        bundle.putParcelable(CallFragment.KEY_CALL_CONFIG, callConfiguration);
        bundle.putString(CallFragment.KEY_SIGNALING_TOKEN, signalingToken);
        bundle.putInt(CallFragment.KEY_CALL_USER_COINS, userCoins);
        bundle.putBoolean(CallFragment.KEY_IS_DIRECT_CALL, isDirectCall);
        bundle.putString(KEY_SHOW_TYPE, showType);
        bundle.putString(CallFragment.KEY_USER_POINTS, userPoints);
        bundle.putString(CallFragment.KEY_ARG_RTM_CHANNEL_CODE, rtmChannelCode);
        bundle.putBoolean(CallFragment.KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE, shouldUseRtmChannelCode);
        this.setArguments(bundle);
    }

    /**
     * The keyboard counts as open when the bottom view has risen more than 50 dp above its
     * baseline. For example, at density 2.0 the threshold is 100 px, and a baseline of 1800 with a
     * current 1200 gives 600, so it is open. Without a view it reports closed.
     */
    public Boolean isKeyboardOpen() {
        if (this.getView() == null) {
            return false;
        } else {
            int currentTopDistance = getBottomViewHolder().getTop();
            Number dpValue = convertDpToPx(50f);
            return (float) (this.initialTopDistance - currentTopDistance) > (float) (Math.round(dpValue.floatValue()));
        }
    }

    public boolean isPrivateCall() {
        // A call configured to stay public is never private. Otherwise a direct call, or any
        // payment made or received, makes it private.
        return this.mCallConfiguration.isCallShouldStayPublic() ? false : this.mIsDirectCall || this.mMadeFirstPayment || this.mFirstPaymentReceived;
    }

    /**
     * The host context must implement VideoChatListener, or the cast throws. A missing shared
     * config reports an error and exits at once.
     */
    public void onAttach(Context context) {
        LoggerKt.getActiveLogger().log("Call fragment: onAttach", LogLevel.INFO);
        super.onAttach(context);
        this.videoChatListener = (VideoChatListener) context;
        this.configProvider = VideoChatConfigProviderSingleton.getInstance();
        if (configProvider.getConfig() == null) {
            LoggerKt.getActiveLogger().log("Call fragment: Config is null on attach", LogLevel.ERROR);
            sendUnexpectedError(UnexpectedError.CALL_ON_ATTACH_NULL_CONFIG);
            exitCall();
        }
    }

    /**
     * Returns false when the press was handled here and true when the view or activity is gone. It
     * handles the first matching case in order: close an open report dialog, hide the keyboard,
     * leave on a second press, or arm the flag and show a toast.
     */
    public boolean onBackPressed() {
        View view = this.getView();
        FragmentActivity activity = this.getActivity();
        if (view != null && activity != null) {
            if (this.reportDialog != null) {
                this.mBackPressed = false;
                this.closeReportView();
            } else if (this.keyboardState == VideoChatKeyboardState.KEYBOARD_OPEN) {
                this.mBackPressed = false;
                this.hideKeyboard(activity);
            } else if (this.mBackPressed) {
                this.leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.SELF_SKIP);
            } else {
                this.mBackPressed = true;
                Toast.makeText(this.getContext(), this.getPressAgainToQuitText(), Toast.LENGTH_SHORT).show();
            }

            return false;
        } else {
            return true;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        LoggerKt.getActiveLogger().log("Call fragment: onCreate", LogLevel.INFO);
        super.onCreate(savedInstanceState);
        VideoChatConfigurationManager.getInstance().setUserInVideoChat(true);
        Bundle args = getArguments();

        if (args != null) {
            mCallConfiguration = args.getParcelable(KEY_CALL_CONFIG);
            // Green-list earning needs all three settings positive. For example, amount 5,
            // interval 30 and notify 0 leaves it off. This line needs a non-null configuration
            // parcelable.
            this.isGreenListPointCalculation = this.mCallConfiguration.getGreenlistPointAmount() > 0 && this.mCallConfiguration.getGreenlistPointInterval() > 0 && this.mCallConfiguration.getGreenlistPointNotifyServerInterval() > 0;
            mCallInfo = args.getParcelable(KEY_CALL_INFO);
            signalingToken = args.getString(KEY_SIGNALING_TOKEN, "");
            mIsDirectCall = args.getBoolean(KEY_IS_DIRECT_CALL, false);
            showType = args.getString(KEY_SHOW_TYPE, "coins");
            try {
                // A missing or non-numeric value leaves userPoints at 0.
                userPoints = Integer.parseInt(args.getString(KEY_USER_POINTS, "0"));
            } catch (Exception ignored) {
            }
            mRtmChannelCode = args.getString(KEY_ARG_RTM_CHANNEL_CODE, "");
            mShouldUseRtmChannelCode = args.getBoolean(KEY_ARG_SHOULD_USE_RTM_CHANNEL_CODE, false);
            fanPoints = mCallInfo.getFanPoints();
        }
        try {
            // The base total is taken before any points are earned. A missing or unparsable value
            // leaves it at 0.
            baseTotalPoints = Integer.parseInt(VideoChatConfigProviderSingleton.getInstance().getConfig().getPoints());
        } catch (Exception ignored) {
        }
        keyboardState = VideoChatKeyboardState.KEYBOARD_CLOSED;
        isFaceDetectionActive = getBlurEffectEnabled();
    }

    /**
     * Final teardown even if no leave ever finished. clearVideoCall and finalizeCall are
     * once-only, so after an earlier leave they do nothing. Otherwise finalizeCall closes through
     * closeCall, because no leave type was recorded.
     */
    public void onDestroy() {
        LoggerKt.getActiveLogger().log("Call fragment: onDestroy", LogLevel.INFO);
        super.onDestroy();
        this.removeKeyboardListeners();
        this.clearVideoCall();
        this.finalizeCall();
    }

    public void onDetach() {
        LoggerKt.getActiveLogger().log("Call fragment: onDetach", LogLevel.INFO);
        super.onDetach();
    }

    /**
     * Clears the blocking flag. If no leave has been recorded yet, the call simply continues.
     * Otherwise the leave resumes: a payment-failure leave whose coin purchase failed stays
     * PAYMENT_FAILURE, and every other result becomes SKIP. leaveChannel is then called again,
     * which posts doLeaveChannel once more.
     */
    public void onEndBlockingOperationResult(CallScreenBlockingOperationResultType result) {
        hasAnEndBlockingOperation = false;

        if (callFinishType == null) {
            return;
        }

        if (callFinishType == CallFinishType.PAYMENT_FAILURE && result == CallScreenBlockingOperationResultType.COIN_PURCHASE_FAIL) {
            leaveChannelType = VideoChatLeaveChannelType.PAYMENT_FAILURE;
        } else {
            leaveChannelType = VideoChatLeaveChannelType.SKIP;
        }

        leaveChannel(leaveChannelType, callFinishType);
    }

    public void onEndBlockingOperationStarted() {
        synchronized (mutexLeaveCall) {
            hasAnEndBlockingOperation = true;
        }
    }

    public void onPause() {
        LoggerKt.getActiveLogger().log("Call fragment: onPause", LogLevel.INFO);
        super.onPause();

        // An open keyboard is hidden when the fragment pauses, using the state kept by the layout
        // listener.
        if (this.keyboardState == VideoChatKeyboardState.KEYBOARD_OPEN && this.getActivity() != null) {
            LoggerKt.getActiveLogger().log("Call fragment: Will hide keyboard on pause", LogLevel.INFO);
            this.hideKeyboard(this.getActivity());
        }

    }

    final public void onRemoveBlurButtonClicked() {
        if (this.mVideoManager != null) {
            this.mVideoManager.onRemoveBlurButtonClicked();
        }

    }

    public void onResume() {
        LoggerKt.getActiveLogger().log("Call fragment: onResume", LogLevel.INFO);
        super.onResume();
        attachKeyboardListeners();
    }

    /**
     * A READY state means no call is in progress, so it reports an error and exits. A call already
     * cleared or finalized is not rebuilt when the fragment restarts. Otherwise messaging is built
     * before video, so the video callbacks can rely on the messaging manager.
     */
    public void onStart() {
        LoggerKt.getActiveLogger().log("Call fragment: onStart", LogLevel.INFO);
        super.onStart();
        VideoChatStateManager stateManager = VideoChatStateManager.getInstance();

        if (stateManager.getmCurrentState() == VideoChatState.READY) {
            LoggerKt.getActiveLogger().log("Call fragment: Videochat state error, current state: " + stateManager.getmCurrentState(), LogLevel.ERROR);
            sendUnexpectedError(UnexpectedError.CALL_START_STATE_ERROR);
            exitCall();
            return;
        }

        if (isCallCleared || isCallFinalized) {
            LoggerKt.getActiveLogger().log("Call fragment: call is already finalized: " + isCallFinalized + " cleared, but activity is not destroyed, do not initialize anything: " + isCallCleared, LogLevel.INFO);
            return;
        }

        initializeAgoraMessaging();
        initializeVideoManager();
    }

    public void onStop() {
        LoggerKt.getActiveLogger().log("Call fragment: onStop", LogLevel.INFO);
        super.onStop();

        // Stopping without a prior leave is treated as backgrounding: it sends the background
        // event and leaves with EXIT and SELF_EXIT.
        if (!isLeaveChannelCalledBefore) {
            LoggerKt.getActiveLogger().log("Call fragment: Leave channel was not called before, we assume that app is backgrounded, and clear the call", LogLevel.INFO);
            sendEventToServer(VideoChatServerEvent.CALL_APP_ON_BACKGROUND, null);
            leaveChannel(VideoChatLeaveChannelType.EXIT, CallFinishType.SELF_EXIT);
        }

    }

    /**
     * The blur state and the purchase package list need the views, so they are set up here rather
     * than in onCreate.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LoggerKt.getActiveLogger().log("Call fragment: onViewCreated", LogLevel.INFO);
        super.onViewCreated(view, savedInstanceState);
        initializeBlurView();
        initializeInCallPurchasePackages();
    }

    /**
     * Builds a report with reason, block flag, encoded screenshots and optional chat text, and
     * clears the feedback flag so no feedback dialog follows. Success sends CALL_SUCCESSFUL_REPORT
     * when the first argument is true and CALL_SUCCESSFUL_REPORT_ON_EXIT otherwise, and leaves as
     * REPORT when requested. Success, error and exceptions all end the blocking operation with
     * REPORT_DISMISS.
     */
    public final void reportUser(boolean isForAnythingWrong, String reason, boolean shouldBlock, boolean shouldLeaveChannel) {
        try {
            LoggerKt.getActiveLogger().log("Reporting the other user: " + reason + " , shouldLeaveChannel: " + shouldLeaveChannel, LogLevel.INFO);

            this.mCallConfiguration.setShouldFeedbackDialogAppear(false);

            HashMap<String, String> params = new HashMap();

            params.put("userId", this.mCallInfo.getUserId());
            params.put("channelName", this.mCallInfo.getVideoChannel());
            params.put("reason", reason);
            params.put("block", shouldBlock ? "1" : "0");

            long encodingStart = System.currentTimeMillis();
            JSONArray imagesInBase64 = new JSONArray();

            for (ScreenshotVideoFrame screenshot : mVideoManager.getScreenshots()) {
                try {
                    imagesInBase64.put(Base64.encodeToString(BitmapUtils.prepareScaledByteArrayFromBitmap(YuvUtilsKt.convertYuvToRgbBitmap(screenshot), screenshot.getRotation(), this.mCallConfiguration.getReportPhotoBoxSize(), this.mCallConfiguration.getReportPhotoQuality(), true), Base64.DEFAULT));
                } catch (Throwable e) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                }
            }

            params.put("photos_base64", imagesInBase64.toString());

            // Logs the frame count, the encoded size and the encoding time.
            LoggerKt.getActiveLogger().log("Number of screenshots: " + mVideoManager.getScreenshots().length + ", total size of base64 string: " + imagesInBase64.toString().length() + ", took: " + (System.currentTimeMillis() - encodingStart) + "ms", LogLevel.INFO);

            if (this.mCallConfiguration.isReportTextEnabled()) {
                final JSONArray messageJSONArray = new JSONArray();
                VideoChatReportMessageItem[] messages = this.mMessagingManager.getReportMessages();
                for (VideoChatReportMessageItem message : messages) {
                    JSONObject messageObject = new JSONObject();

                    messageObject.put("sender_id", message.getPeerId());
                    messageObject.put("text", message.getMessage());
                    messageJSONArray.put(messageObject);
                }

                params.put("messages_report", messageJSONArray.toString());
            }
            final VideoChatServerEvent event = isForAnythingWrong ? VideoChatServerEvent.CALL_SUCCESSFUL_REPORT : VideoChatServerEvent.CALL_SUCCESSFUL_REPORT_ON_EXIT;
            final long startTime = System.currentTimeMillis();
            LoggerKt.getActiveLogger().log("Starting report request", LogLevel.INFO);
            VideoChatConfigurationManager.getInstance().getNetworkRequestLayer().makeRequest(RequestType.POST, "videochat/report_new", params, new VideoChatNetworkRequestListener() {
                public void onError() {
                    LoggerKt.getActiveLogger().log("Report request failed in " + (System.currentTimeMillis() - startTime), LogLevel.INFO);
                    onEndBlockingOperationResult(CallScreenBlockingOperationResultType.REPORT_DISMISS);
                }

                public void onSuccess(JSONObject result) {
                    HashMap<String, String> params = new HashMap();
                    params.put("reason", reason);
                    sendEventToServer(event, params);

                    if (shouldLeaveChannel) {
                        leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.REPORT);
                    }

                    LoggerKt.getActiveLogger().log("Finished report request sucessfully in " + (System.currentTimeMillis() - startTime), LogLevel.INFO);
                    onEndBlockingOperationResult(CallScreenBlockingOperationResultType.REPORT_DISMISS);
                }
            });
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            onEndBlockingOperationResult(CallScreenBlockingOperationResultType.REPORT_DISMISS);
        }

    }

    /**
     * When the fragment has no activity, the runnable is dropped without running.
     */
    final public void runOnUiThread(Runnable runnable) {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }

    }

    public void scrollToLastMessage() {
        if (mMessagingManager != null) {
            mMessagingManager.scrollToLastMessage();
        }
    }

    final public void sendEventToServer(VideoChatServerEvent event, HashMap<String, String> params) {
        sendEventToServer(event, params, null);
    }

    public void setEditTextBackButtonClickListener() {
        View editText = getMessageEditText();

        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Returns true for every back key event, so the edit text consumes the key. Only the
        // key-up hides the keyboard, so one press acts once.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    FragmentActivity activity = getActivity();

                    if (activity != null) {
                        hideKeyboard(activity);
                    }
                }
            }

            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }

    /**
     * Focuses the message field, asks for the soft keyboard, and installs the back-key handler.
     */
    final public void showKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        View editText = getMessageEditText();

        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, 0);
        setEditTextBackButtonClickListener();
    }

    private boolean isNetworkGood(int firstQuality, int secondQuality) {
        return isNetworkGood(firstQuality) && isNetworkGood(secondQuality);
    }

    /**
     * The cause is put first, so an additional param with the same key replaces it.
     */
    private void sendUnexpectedError(UnexpectedError logMessage, HashMap<String, String> additionalParams) {
        HashMap<String, String> params = new HashMap();
        params.put("cause", logMessage.getType());

        if (additionalParams != null) {
            params.putAll(additionalParams);
        }

        sendEventToServer(VideoChatServerEvent.UNEXPECTED_ERROR, params);
    }

    private void sendUnexpectedTrivialError(UnexpectedTrivialError logMessage, HashMap<String, String> additionalParams) {
        HashMap<String, String> params = new HashMap();
        params.put("cause", logMessage.getType());
        if (additionalParams != null) {
            params.putAll(additionalParams);
        }

        sendEventToServer(VideoChatServerEvent.UNEXPECTED_TRIVIAL_ERROR, params);
    }

    final public void addSystemMessage(SpannableString message) {
        mMessagingManager.addSystemMessage(message);
    }

    /**
     * Every event carries current_state, which caller params may override. Nothing is sent while
     * mCallInfo is null, and the listener may be null.
     */
    final public void sendEventToServer(VideoChatServerEvent event, HashMap<String, String> params, VideoChatNetworkRequestListener listener) {
        HashMap<String, String> defaultParams = new HashMap();
        defaultParams.put("current_state", VideoChatStateManager.getInstance().getmCurrentState().getLabel());
        if (params != null) {
            defaultParams.putAll(params);
        }

        if (mCallInfo != null) {
            VideoChatCallManager.Companion.getInstance().sendServerEvent(event, mCallInfo.getUserId(), mCallInfo.getVideoChannel(), mRtmChannelCode, defaultParams, listener);
        }
    }

    final public void leaveChannel() {
        leaveChannel(VideoChatLeaveChannelType.SKIP, CallFinishType.SELF_SKIP);
    }

    final public void leaveChannel(CallFinishType callFinishType) {
        leaveChannel(VideoChatLeaveChannelType.SKIP, callFinishType);
    }

    /**
     * For example, 50 dp at density 2.0 gives 100 px.
     */
    private float convertDpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void displayAnythingWrongDialog() {
        runOnUiThread(() -> showReportDialog(true));
    }

    public abstract boolean isGiftsEnabled();

    /**
     * Default allows the report dialog at exit, and subclasses can override it to skip straight to
     * feedback.
     */
    public boolean isReportDialogAvailableToShow() {
        return true;
    }

    /**
     * Requires the video manager, which exists only after onStart has built it.
     */
    public boolean setLocalAudio(boolean silent) {
        return this.mVideoManager.setRtcLocalAudio(silent);
    }

    /**
     * Its top position is the keyboard signal used by the layout listener and isKeyboardOpen.
     */
    public abstract View getBottomViewHolder();

    public abstract void dismissCallFeedbackDialog();

    public abstract void displayCallFeedbackDialog();

    public abstract void displayInCallPurchaseCoinsDialog();

    public abstract void onReportDialogDismissed();

    public abstract void onReportDialogNotReady();

    public abstract void onRemoteVideoReady();

    public final void onSendMessage(String message) {
        mMessagingManager.sendMessage(message);
    }

    public abstract void onSpeechToTextEnabled();

    public abstract void onUserCoinChanged();

    public abstract void onUserFriendshipConfirmed();

    public abstract void onUserGotPayment();

    /**
     * Points from the arguments plus the points earned in this call.
     */
    public int getUserPoints() {
        return callEarnedPoints + userPoints;
    }

    abstract public void onUserPointsIncreased();

    public abstract void onUserReceivedAGift(String message, String giftName, String giftImage);

    public abstract void onVideoPaymentSuccess();

    public VideoChatKeyboardState getKeyboardState() {
        return this.keyboardState;
    }

    public abstract void prepareInCallPurchaseDialogData(ArrayList<String> inCallPackageIds);

    public abstract void rearrangeViewsOnKeyboardClosed();

    public abstract void rearrangeViewsOnKeyboardOpened();

    public abstract void removeBlurView();

    public final void sendServerMessage(String message) {
        mMessagingManager.sendServerMessage(message);
    }

    /**
     * Writes the absolute total, base plus call points, into the shared config. Any failure, such
     * as a missing config, is ignored.
     */
    private void setSystemPoints(int point) {
        try {
            VideoChatConfigurationManager.getInstance().getVideoChatConfigProvider().getConfig().setPoints(baseTotalPoints + point);
        } catch (Exception ignored) {
        }
    }

    /**
     * true shows the white overlay as well, and false shows the blur without it.
     */
    public abstract void showBlurView(boolean showWhiteOverlay);

    public abstract void showCameraConnectionError();

    public abstract void showConnectionError();

    public abstract void showInCallBlurPurchase(VideoChatInCallBlurPurchaseConfig config);

    public abstract void showInCallSidePurchase(int duration);

    /**
     * Opens the report dialog for a user-initiated report on the UI thread, and records any
     * exception.
     */
    public void showReportView() {
        this.runOnUiThread((Runnable) (() -> {
            try {
                this.showReportDialog(false);
            } catch (Exception e) {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
            }
        }));
    }

    public abstract void showNetworkQualityIcon();

    public abstract void showUserHasLeftWarningUI();

    public abstract void showReportDialog(Bitmap screenshot, boolean isForAnythingWrong, ReportDialogListener listener);

    public abstract void hideNetworkQualityIcon();

    public abstract EditText getMessageEditText();

    /**
     * String resource id passed to the toast shown on the first back press.
     */
    public abstract int getPressAgainToQuitText();

    public abstract FrameLayout getLocalVideoViewContainer();

    public abstract FrameLayout getRemoteVideoViewContainer();

    public abstract VideoChatMessageAdapter getVideoChatMessageAdapter();

    public abstract RecyclerView getVideoChatRecyclerView();

    public abstract boolean getBlurEffectEnabled();

    /**
     * An empty result suppresses the whitelisted earned-points message.
     */
    abstract public String getEarnedPointsSystemMessageString(int earnedPoints);

    /**
     * Fan points from the call info plus the points earned in this call.
     */
    public int getFanPoints() {
        return fanPoints + callEarnedPoints;
    }

    public boolean isDirectCall() {
        return this.mIsDirectCall;
    }
}
