/*
 * Runs the coin payments of a video call. The payer's device charges itself on a timer, and the
 * other device asks the backend whether each payment arrived. A caller builds an instance with the
 * nested builder, calls initializePaymentManager when the call starts, calls onPaymentReceived for
 * every payment from the other side, and calls destroy when the call ends. Timers are main-looper
 * Handlers collected in safeHandlers. Every timer runnable and network callback takes
 * paymentManagerMutex and acts only while isCallActive is true, otherwise it logs an exception;
 * outcomes reach the UI through PaymentManagerListener calls and VideoChatServerEvent values.
 */
package tr.com.pelmelin.videochat.call.payment;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import tr.com.pelmelin.videochat.RequestType;
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton;
import tr.com.pelmelin.videochat.VideoChatConfigurationManager;
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;
import tr.com.pelmelin.videochat.pojos.VideoChatCallConfiguration;
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo;

@SuppressWarnings({"ConstantConditions", "unused"})
public class PaymentManager {

    @SuppressWarnings("unused")
    private static final String TAG = PaymentManager.class.getSimpleName();
    // isFirstPaymentReceived is set by onPaymentReceived and picks the safety-timer formula.
    // madeFirstPayment is set only after this device's own payment request succeeds, and it gates
    // both the first-direct-call flag and the interval timer.
    private boolean isDirectCall, isFirstPaymentReceived, madeFirstPayment;
    private VideoChatCallInfo callInfo;
    private PaymentManagerListener listener;
    private VideoChatCallConfiguration callConfiguration;
    private String userId;
    // Each of these is replaced by a new handler from requestSafeHandler whenever its timer is
    // scheduled again.
    private Handler paymentIntervalTimeoutHandler, paymentGraceTimeoutHandler, paymentSafetyHandler;
    private Runnable paymentIntervalTimeoutRunnable, paymentGraceTimeoutRunnable;
    // Holds every handler created here, so destroy can cancel pending timers even on handlers
    // whose field was later overwritten; the list only grows until destroy.
    private final ArrayList<Handler> safeHandlers = new ArrayList<>();
    // Seconds, multiplied by 1000 when posted.
    private long mPaymentSafetyTimerValue = 0;
    // Seconds until the next payment is due. It starts at the configured payment interval, the
    // server's nextPaymentCheckInSeconds may override it, and each received payment resets it to
    // the configured value.
    private int nextPaymentCheckTimeout;
    // Set true by initializePaymentManager and false by destroy; every timer runnable and network
    // callback checks it, so late callbacks after destroy never reach the nulled listener.
    private boolean isCallActive = false;
    // Java monitors are reentrant, so a method already holding this lock, such as
    // initializePaymentManager, can call setPaymentIntervalTimeout, which takes it again.
    private final Object paymentManagerMutex = new Object();

    // Asks the backend whether the payer's payment for this channel arrived. A success reports
    // earned points to the listener, and a refusal or network error is treated as the payer not
    // paying in time.
    private void checkPayment() {
        HashMap<String, String> postKeyValues = new HashMap<>();
        postKeyValues.put("video_channel_name", callInfo.getVideoChannel());
        try {
            VideoChatConfigurationManager.getInstance().getNetworkRequestLayer().makeRequest(
                    RequestType.POST,
                    "videochat/check_payment_done",
                    postKeyValues,
                    new VideoChatNetworkRequestListener() {
                        @Override
                        public void onError() {
                            // A failed request counts as an unpaid cycle, so the listener gets
                            // both the did-not-pay event and a network-error notice.
                            synchronized (paymentManagerMutex) {
                                if (isCallActive) {
                                    listener.onEvent(VideoChatServerEvent.CALL_REMOTE_USER_DID_NOT_PAY_IN_TIME, null);
                                    listener.onPaymentNetworkError();
                                } else {
                                    VideoChatConfigurationManager
                                            .getInstance()
                                            .getExceptionLogger()
                                            .recordException(new Exception("Payment Manager Check Payment: Call is not active and a network error occurred"));
                                }
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            synchronized (paymentManagerMutex) {
                                if (isCallActive) {
                                    if (response.optBoolean("success")) {
                                        response.toString();
                                        String message = "success: next check in: " + nextPaymentCheckTimeout + " seconds";
                                        // The server can change the next cycle's length; when the
                                        // key is absent the current value is kept. The message
                                        // above is built before this update.
                                        nextPaymentCheckTimeout = response.optInt("nextPaymentCheckInSeconds", nextPaymentCheckTimeout);
                                        // Fallbacks: total_earned_points uses the configured
                                        // points string parsed as an int, earned_points uses 0,
                                        // and a missing hidePointsEarnedText reads as false.
                                        remoteUserPaidInTime(response.optInt("total_earned_points", Integer.parseInt(VideoChatConfigProviderSingleton.getInstance().getConfig().getPoints())), response.optInt("earned_points", 0), response.optBoolean("hidePointsEarnedText"));
                                    } else {
                                        remoteUserDidNotPayInTime();
                                    }
                                } else {
                                    VideoChatConfigurationManager
                                            .getInstance()
                                            .getExceptionLogger()
                                            .recordException(new Exception("Payment Manager Check Payment: Call is not active"));
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Reached when makeRequest itself throws, so the cycle is treated as unpaid at once.
            listener.onEvent(VideoChatServerEvent.CALL_REMOTE_USER_DID_NOT_PAY_IN_TIME, null);
            listener.onPaymentException();
            VideoChatConfigurationManager
                    .getInstance()
                    .getExceptionLogger()
                    .recordException(new Exception("Payment Manager Check Payment: An exception occurred while checking payment"));
        }
    }

    // Cancels all pending runnables on each tracked handler and empties the list; removing through
    // the iterator avoids a ConcurrentModificationException.
    private void clearHandlers() {
        for (Iterator<Handler> iterator = safeHandlers.iterator(); iterator.hasNext();) {
            Handler safeHandler = iterator.next();
            if (safeHandler != null) {
                safeHandler.removeCallbacksAndMessages(null);
            }
            iterator.remove();
        }
    }

    // For example grace 10 s, coin dialog 15 s, start delay 3 s and an interval of 8000 ms give
    // 28000 + 8000 = 36000 ms.
    private int getGraceTimeoutDuration(int videoPaymentInterval) {
        // The configuration terms are in seconds and multiplied by 1000 to get the delay in
        // milliseconds that postDelayed expects. videoPaymentInterval is already in milliseconds.
        return (callConfiguration.getVideoPaymentGraceTimeout() + callConfiguration.getVideoCoinDialogTimeout() + callConfiguration.getVideoStartDelay()) * 1000 + videoPaymentInterval;
    }

    // Posts this device's payment for the channel. On success it stores the new balance and starts
    // the next interval timer; on refusal or error the listener hears that the payment failed.
    private void makePayment() {
        HashMap<String, String> postKeyValues = new HashMap<>();
        postKeyValues.put("video_channel_name", callInfo.getVideoChannel());
        // The flag goes on every request of a direct call until one succeeds, since
        // madeFirstPayment flips only on success.
        if (!madeFirstPayment && isDirectCall) {
            postKeyValues.put("isFirstDirectCallPayment", "true");
        }
        try {
            VideoChatConfigurationManager.getInstance().getNetworkRequestLayer().makeRequest(
                    RequestType.POST,
                    "videochat/payment",
                    postKeyValues,
                    new VideoChatNetworkRequestListener() {
                        @Override
                        public void onError() {
                            synchronized (paymentManagerMutex) {
                                if (isCallActive) {
                                    listener.onEvent(VideoChatServerEvent.CALL_PAYMENT_FAILED, null);
                                    listener.onPaymentNetworkError();
                                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("Network error occurred while trying to make payment"));
                                } else {
                                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("PaymentManagerLog6"));
                                }
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            synchronized (paymentManagerMutex) {
                                if (isCallActive) {
                                    if (response.optBoolean("success")) {
                                        // The server's user_coins becomes the local balance that
                                        // requestPayment checks next time; if the key is missing,
                                        // the current balance is kept.
                                        VideoChatConfigProviderSingleton.getInstance().getConfig().setCoins(response.optInt("user_coins", VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins()));
                                        // Schedules the next payment before the listener hears of
                                        // this success.
                                        onUserMadePayment();
                                        String serverMessage = response.optString("server_message", "");
                                        listener.onPaymentSuccess(serverMessage);
                                    } else {
                                        VideoChatServerEvent serverEvent = VideoChatServerEvent.CALL_PAYMENT_FAILED;
                                        callConfiguration.getWhatToShowOnCoinRunout();
                                        listener.onEvent(serverEvent, null);
                                        listener.onPaymentFailed();
                                    }
                                } else {
                                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("PaymentManagerLog5"));
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // makeRequest threw synchronously, so the failure is reported at once and the
            // exception itself is logged.
            listener.onEvent(VideoChatServerEvent.CALL_PAYMENT_FAILED, null);
            listener.onPaymentException();
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    // Stopping first clears both interval fields, which setPaymentIntervalTimeout requires before
    // it schedules again. The 0 means the next payment comes after nextPaymentCheckTimeout seconds
    // alone.
    private void onUserMadePayment() {
        madeFirstPayment = true;
        stopPaymentIntervalTimeout();
        setPaymentIntervalTimeout(0);
    }

    private void remoteUserDidNotPayInTime() {
        listener.onEvent(VideoChatServerEvent.CALL_REMOTE_USER_DID_NOT_PAY_IN_TIME, null);
        listener.onPaymentGraceTimeoutFailed();
    }

    private void remoteUserPaidInTime(
        int totalEarnedPoints,
        int earnedPoints,
        Boolean hidePointEarnedText
    ) {
        listener.onGotPayment(totalEarnedPoints, earnedPoints, hidePointEarnedText);
    }

    // Local pre-check: with 10 coins and a payment amount of 10 the request is sent. With 9, no
    // request is made and the listener gets CALL_PAYMENT_NOT_ENOUGH_COINS and onPaymentFailed.
    private void requestPayment() {
        if (VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins() >= callConfiguration.getVideoCoinPaymentAmount()) {
            String message = "locally checking the coins: " + VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins();
            message.toString();
            makePayment();
        } else {
            String message = "payment is not successful leaving the call. coins: " + VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins();
            message.toString();
            VideoChatServerEvent serverEvent = VideoChatServerEvent.CALL_PAYMENT_NOT_ENOUGH_COINS;
            callConfiguration.getWhatToShowOnCoinRunout();
            listener.onEvent(serverEvent, null);
            listener.onPaymentFailed();
        }
    }

    // All timers run on the main looper; registering the handler here is what lets destroy cancel
    // it.
    private Handler requestSafeHandler(Looper looper) {
        Handler safeHandler = new Handler(looper);
        safeHandlers.add(safeHandler);
        return safeHandler;
    }

    // Non-payer side: once the payer's expected payment window has passed without
    // onPaymentReceived cancelling this timer, asks the backend whether the payment was made.
    private void setPaymentGraceTimeout(final int videoPaymentInterval) {
        synchronized (paymentManagerMutex) {
            if (isCallActive) {
                paymentGraceTimeoutHandler = requestSafeHandler(Looper.getMainLooper());
                paymentGraceTimeoutRunnable = () -> {
                    synchronized (paymentManagerMutex) {
                        if (isCallActive) {
                            checkPayment();
                        } else {
                            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("PaymentManagerLog4"));
                        }
                    }
                };
                paymentGraceTimeoutHandler.postDelayed(paymentGraceTimeoutRunnable, getGraceTimeoutDuration(videoPaymentInterval));
            }
        }
    }

    // Starts the timer for the next payment. At expiry the payer requests a payment, and the other
    // side starts the grace timer. The argument is an extra delay in seconds.
    private void setPaymentIntervalTimeout(final int videoStartDelay) {
        // In a direct call the payer pays at once in initializePaymentManager, so no interval
        // timer is set until this device has paid once. On the non-payer side madeFirstPayment
        // stays false, so in a direct call only the safety timer checks payments there.
        if (isDirectCall && !madeFirstPayment) {
            return;
        }
        // Refuses to stack a second timer; callers clear the fields with
        // stopPaymentIntervalTimeout first.
        if (paymentIntervalTimeoutHandler != null && paymentIntervalTimeoutRunnable != null) {
            return;
        }
        // Seconds: the start payment delay before the first payment, nextPaymentCheckTimeout
        // afterwards, plus the extra delay. For example a start payment delay of 5 and an extra
        // delay of 3 give 8 s, which becomes 8000 ms on the next line.
        int videoPaymentInterval = (!madeFirstPayment ? callConfiguration.getVideoStartPaymentDelay() : nextPaymentCheckTimeout) + videoStartDelay;
        videoPaymentInterval *= 1000;
        synchronized (paymentManagerMutex) {
            if (isCallActive) {
                // The listener gets the delay in milliseconds so it can prepare purchase dialogs
                // before the payment is due.
                listener.preparePurchaseDialogs(videoPaymentInterval);
            } else {
                VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("PaymentManagerLog2"));
            }
        }
        String message = String.valueOf(videoPaymentInterval);
        message.toString();
        paymentIntervalTimeoutHandler = requestSafeHandler(Looper.getMainLooper());
        final int finalVideoPaymentInterval = videoPaymentInterval;
        paymentIntervalTimeoutRunnable = () -> {
            synchronized (paymentManagerMutex) {
                if (isCallActive) {
                    // userId must be a numeric string; otherwise parseInt throws here inside the
                    // runnable.
                    if (callConfiguration.getPayerUserId() == Integer.parseInt(userId)) {
                        requestPayment();
                    } else {
                        // Cancels any earlier grace check so only one is pending.
                        stopPaymentGraceTimeout();
                        setPaymentGraceTimeout(finalVideoPaymentInterval);
                    }
                } else {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("PaymentManagerLog3"));
                }
            }
        };
        paymentIntervalTimeoutHandler.postDelayed(paymentIntervalTimeoutRunnable, videoPaymentInterval);
    }

    /**
     * If we are not the payer, schedules a payment check request to the backend
     * after the time in which the payer's payment should have arrived.
     */
    private void setPaymentSafetyTimer() {
        // Rescheduling discards the previous safety check; the old handler stays in safeHandlers
        // with no callbacks.
        if (paymentSafetyHandler != null) {
            paymentSafetyHandler.removeCallbacksAndMessages(null);
            paymentSafetyHandler = null;
        }
        if (callConfiguration.getPayerUserId() != Integer.parseInt(userId)) {
            // Seconds until the payment must have arrived. A first direct-call payment with coin
            // dialog 15 and grace 10 gives 25 s. A first non-direct payment also adds the start
            // payment delay and start delay, and later cycles use nextPaymentCheckTimeout plus
            // dialog and grace.
            if (isDirectCall && !isFirstPaymentReceived) {
                mPaymentSafetyTimerValue = callConfiguration.getVideoCoinDialogTimeout() + callConfiguration.getVideoPaymentGraceTimeout();
            } else if (!isDirectCall && !isFirstPaymentReceived) {
                mPaymentSafetyTimerValue = callConfiguration.getVideoStartPaymentDelay() + callConfiguration.getVideoStartDelay() + callConfiguration.getVideoCoinDialogTimeout() + callConfiguration.getVideoPaymentGraceTimeout();
            } else {
                mPaymentSafetyTimerValue = nextPaymentCheckTimeout + callConfiguration.getVideoCoinDialogTimeout() + callConfiguration.getVideoPaymentGraceTimeout();
            }
            String message = "setting next check in: " + nextPaymentCheckTimeout + " seconds";
            message.toString();
            paymentSafetyHandler = requestSafeHandler(Looper.getMainLooper());
            paymentSafetyHandler.postDelayed(() -> {
                synchronized (paymentManagerMutex) {
                    if (isCallActive) {
                        checkPayment();
                    } else {
                        VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(new Exception("PaymentManagerLog1"));
                    }
                }
            }, 1000 * mPaymentSafetyTimerValue);
        }
    }

    // Removes only the last posted grace runnable; the handler object stays in safeHandlers.
    private void stopPaymentGraceTimeout() {
        if (paymentGraceTimeoutHandler != null) {
            paymentGraceTimeoutHandler.removeCallbacks(paymentGraceTimeoutRunnable);
        }
    }

    // Nulling both fields is what lets setPaymentIntervalTimeout schedule again.
    private void stopPaymentIntervalTimeout() {
        if (paymentIntervalTimeoutHandler != null) {
            paymentIntervalTimeoutHandler.removeCallbacks(paymentIntervalTimeoutRunnable);
        }
        paymentIntervalTimeoutHandler = null;
        paymentIntervalTimeoutRunnable = null;
    }

    // Cancels all timers and nulls the listener under the lock; after this, any network callback
    // still in flight sees isCallActive false and only logs.
    public void destroy() {
        synchronized (paymentManagerMutex) {
            clearHandlers();
            listener = null;
            isCallActive = false;
        }
    }

    // Call once after build. It loads the interval from config, arms the safety timer (non-payer
    // only) and the interval timer with the start delay, and in a direct call the payer pays right
    // away.
    public void initializePaymentManager() {
        synchronized (paymentManagerMutex) {
            isCallActive = true;
            nextPaymentCheckTimeout = callConfiguration.getVideoPaymentInterval();
            setPaymentSafetyTimer();
            setPaymentIntervalTimeout(callConfiguration.getVideoStartDelay());
            if (isDirectCall) {
                if (callConfiguration.getPayerUserId() == Integer.parseInt(userId)) {
                    makePayment();
                }
            }
        }
    }

    // Called for each payment from the other side. It cancels pending grace and interval timers
    // and starts a fresh cycle with no extra start delay.
    public void onPaymentReceived() {
        isFirstPaymentReceived = true;
        stopPaymentGraceTimeout();
        stopPaymentIntervalTimeout();
        synchronized (paymentManagerMutex) {
            if (isCallActive) {
                setPaymentIntervalTimeout(0);
                setPaymentSafetyTimer();
                // Reset after both timers are scheduled, so a server-provided value applies to the
                // current cycle only.
                nextPaymentCheckTimeout = callConfiguration.getVideoPaymentInterval();
            }
        }
    }

    // Checks no field. The manager needs callConfiguration, callInfo, listener and a numeric
    // userId before initializePaymentManager runs.
    public static final class PaymentManagerBuilder {
        private boolean isDirectCall;
        private VideoChatCallInfo callInfo;
        private PaymentManagerListener listener;
        private VideoChatCallConfiguration callConfiguration;
        private String userId;

        private PaymentManagerBuilder() {
        }

        public static PaymentManagerBuilder aPaymentManager() {
            return new PaymentManagerBuilder();
        }

        public PaymentManagerBuilder withCallConfiguration(VideoChatCallConfiguration callConfiguration) {
            this.callConfiguration = callConfiguration;
            return this;
        }

        public PaymentManagerBuilder withCallInfo(VideoChatCallInfo callInfo) {
            this.callInfo = callInfo;
            return this;
        }

        public PaymentManagerBuilder withIsDirectCall(boolean isDirectCall) {
            this.isDirectCall = isDirectCall;
            return this;
        }

        public PaymentManagerBuilder withListener(PaymentManagerListener listener) {
            this.listener = listener;
            return this;
        }

        public PaymentManagerBuilder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Copies the collected values into a new instance; the manager stays idle until
         * initializePaymentManager is called.
         */
        public PaymentManager build() {
            PaymentManager paymentManager = new PaymentManager();
            paymentManager.listener = this.listener;
            paymentManager.callConfiguration = this.callConfiguration;
            paymentManager.userId = this.userId;
            paymentManager.isDirectCall = this.isDirectCall;
            paymentManager.callInfo = this.callInfo;
            return paymentManager;
        }
    }
}
