/*
 * Drives the video call screen on top of CallFragment: it inflates the layout, looks up views and
 * wires every click to one onClick dispatcher. The base class calls back into it for blur, report,
 * feedback, network quality, points, coins and gift events, and most of those callbacks move their
 * work onto the UI thread with runOnUiThread. Gifts go into a lock-guarded queue whose head is the
 * animation now playing; each finished Lottie animation polls the head and starts the next one.
 * onCreate must run before onCreateView, because initializeView reads blurPurchaseHelper and the
 * user id is set there. onCreate also sets FLAG_SECURE, and onDetach clears it under the same
 * condition.
 */
package app.callwaiting

import mobi.valremex.R
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.FollowApi
import ui.ProfileVisibility
import app.chat.media.GiftListCache
import app.chat.media.ViewAnimations
import app.core.ReportReason
import app.core.UserReportManager
import app.core2.AppUtils
import app.core2.FeatureFlags
import network.ApiClient2
import app.prefs.BlurSettings
import listeners.ClickListener
import app.videochat.calls.VideoChatMessageListAdapter
import com.airbnb.lottie.LottieAnimationView
import com.daasuu.bl.BubbleLayout
import com.google.android.material.snackbar.Snackbar
import com.google.common.collect.Lists
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import livestream.notifications.VideoChatCallAdapter
import mobi.valremex.app.CoreApplication
import mobi.valremex.core.view.NetworkFramedImageView
import mobi.valremex.core.view.NetworkImageView
import mobi.valremex.videochat.dialogs.nd.NdVideoChatCallFeedbackDialog
import mobi.valremex.videochat.dialogs.nd.NdVideoChatReportBottomSheetDialog
import tr.com.pelmelin.videochat.NdVideoChatInCallReportClickListener
import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatMessageAdapter
import tr.com.pelmelin.videochat.dialogs.listeners.ReportDialogListener
import tr.com.pelmelin.videochat.enumerations.CallScreenBlockingOperationResultType
import tr.com.pelmelin.videochat.enumerations.VideoBlurType
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent
import tr.com.pelmelin.videochat.fragments.CallFragment
import tr.com.pelmelin.videochat.pojos.VideoChatInCallBlurPurchaseConfig
import java.util.Queue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Call screen fragment with chat, gift animations, blur overlay,
 * call type indicator, follow button and report options.
 */
class CallScreenFragment : CallFragment() {

    private var tooltipBubble: BubbleLayout? = null
    private var callTypeImage: ImageView? = null
    private var callTypeLabel: TextView? = null

    /**
     * Non-null only while the report options bubble is open; onClick uses it to close the bubble
     * first, and hideReportOptionsBubble sets it back to null.
     */
    private var userListBubble: BubbleLayout? = null
    private var earnedPointsText: TextView? = null
    private var fanPointsText: TextView? = null
    private var networkQualityIcon: ImageView? = null
    private var networkQualityBubble: BubbleLayout? = null
    /**
     * Makes sure the network quality tooltip bubble pops up only once per fragment; nothing shown
     * here resets it, while the icon itself can be shown again.
     */
    private var networkQualityShown: Boolean = false
    /**
     * The tooltip chosen by the last updateCallTypeIndicator call; the next call reads it to
     * detect a switch from a public to a private call.
     */
    private var tooltipType: ProfileVisibility? = null
    /**
     * Posts the loading-dots runnable every 500 ms until stopDotsAnimation removes it.
     */
    private var dotsHandler: Handler? = null
    private var dotsRunnable: Runnable? = null
    private var rootView: View? = null
    /**
     * Assigned in initializeView; the gift methods touch it, so gifts must not be played before
     * the view is built.
     */
    private lateinit var mAnimation: LottieAnimationView
    private var messageEditText: EditText? = null
    /**
     * Guards giftQueue and the calls that depend on its head. ReentrantLock lets a withLock block
     * nested inside another on the same thread go ahead without blocking.
     */
    private val queueLock = ReentrantLock()
    private var chatRecyclerView: RecyclerView? = null

    // Gift animations waiting to be played
    private val giftQueue: Queue<Pair<String, String?>> = Lists.newLinkedList()
    /**
     * Set each time a gift starts playing. enqueueGift compares it with the current time to decide
     * whether the queue is stale.
     */
    private var lastGiftTimeMillis: Long = 0L

    // Call type
    private var callTypeBackground: View? = null
    private var callTypeIcon: ImageView? = null

    private var dotsText: TextView? = null
    private var remoteLoadingView: View? = null
    
    private var remoteVideoContainer: FrameLayout? = null
    private var localVideoContainer: FrameLayout? = null

    private var remoteAvatar: NetworkImageView? = null
    private var removeBlurButton: TextView? = null
    private var blurEffectView: View? = null
    private var blurBackground: ImageView? = null

    private var blurToggleButton: ImageView? = null
    private var overlayContainer: ViewGroup? = null
    private var reportButton: ImageView? = null

    private var realNameText: TextView? = null
    private var coinsButton: TextView? = null
    private var bottomLayout: ConstraintLayout? = null

    private var keyboardButton: View? = null
    private var blurOverlay: LinearLayout? = null
    private var chatPanel: LinearLayout? = null
    private var sendButton: TextView? = null


    /**
     * Created at the end of onCreate from mCallInfo and read by initializeView and the follow
     * request in onClick.
     */
    private var blurPurchaseHelper: VideoChatCallAdapter? = null
    /**
     * Stored only on the transparent report path in showReportDialog; the report options bubble
     * uses it for its shown, dismissed and clicked callbacks.
     */
    private var reportListener: ReportDialogListener? = null

    /**
     * Called from onCreateView after rootView is set. It binds views to fields, applies call info
     * (avatar, names, blurred background) and sets starting visibilities. It then registers this
     * fragment as click listener, so every later onClick and showBlurView depends on the lookups
     * here.
     */
    fun initializeView(view: View) {
        startDotsAnimation()
        val remoteAvatarView = view.findViewById<NetworkFramedImageView>(R.id.remoteAvatar1)
        if (remoteAvatarView != null) {
            remoteAvatarView.setImageUrl(mCallInfo.photo, CoreApplication.getInstance().imageLoader)
        }
        remoteLoadingView = view.findViewById(R.id.rlLoadingViewHolder)
        remoteVideoContainer = view.findViewById(R.id.remotevideoContainer)
        localVideoContainer = view.findViewById(R.id.localVideoContainer)
        remoteAvatar = view.findViewById<NetworkImageView>(R.id.remoteAvatar)
        removeBlurButton = view.findViewById<TextView>(R.id.txtRemoveBlur)
        // blurEffectView is looked up through rootView, not the passed view, so onCreateView must
        // assign rootView before calling this method; otherwise it stays null and the blur methods
        // throw.
        blurEffectView = if (rootView != null) rootView!!.findViewById<View>(R.id.rlBlurOverlay) else null
        blurBackground = view.findViewById<ImageView>(R.id.blurBack)
        blurToggleButton = view.findViewById<ImageView>(R.id.blurButton)
        overlayContainer = view.findViewById<ViewGroup>(R.id.rlOverlayHolder)
        val displayName = view.findViewById<TextView>(R.id.txtCallDetailsName)
        if (displayName != null) {
            displayName.setText(mCallInfo.displayName)
        }
        if (displayName != null) {
            displayName.setVisibility(View.VISIBLE)
        }
        reportButton = view.findViewById<ImageView>(R.id.reportButton)
        callTypeBackground = view.findViewById(R.id.ivCallTypeBg)
        callTypeIcon = view.findViewById<ImageView>(R.id.ivCallTypeIcon)
        tooltipBubble = view.findViewById<BubbleLayout>(R.id.callTypeTooltip)
        callTypeImage = view.findViewById<ImageView>(R.id.callTypeImage)
        callTypeLabel = view.findViewById<TextView>(R.id.callTypeLabel)
        networkQualityIcon = view.findViewById<ImageView>(R.id.networkQualityIcon)
        if (networkQualityIcon != null) {
            networkQualityIcon!!.setVisibility(View.GONE)
        }
        networkQualityBubble = view.findViewById<BubbleLayout>(R.id.networkQualityTooltip)
        if (networkQualityBubble != null) {
            networkQualityBubble!!.setVisibility(View.GONE)
        }
        if (mCallConfiguration.isCallTypeIndicatorEnabled == false) {
            if (callTypeIcon != null) {
                callTypeIcon!!.setVisibility(View.GONE)
            }
        } else {
            if (callTypeIcon != null) {
                callTypeIcon!!.setVisibility(View.VISIBLE)
            }
            // Passing true makes the first indicator update choose a free-time tooltip, either
            // PRIVATE or PUBLIC, for the current call type.
            updateCallTypeIndicator(true)
        }
        chatRecyclerView = view.findViewById<RecyclerView>(R.id.chatRecyclerView)
        val layoutManager = LinearLayoutManager(view.getContext())
        if (chatRecyclerView != null) {
            chatRecyclerView!!.setLayoutManager(layoutManager)
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        // With stackFromEnd the list fills from the bottom, so the newest chat messages sit next
        // to the input field.
        layoutManager.setStackFromEnd(true)
        messageEditText = view.findViewById<EditText>(R.id.etChatMessage)
        sendButton = view.findViewById<TextView>(R.id.send_btn_text)
        if (messageEditText != null) {
            messageEditText!!.addTextChangedListener(object : TextWatcher {
                public override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }
                // Dims the send label to half opacity while the field is empty and shows it fully
                // once there is at least one character. It is only a visual cue: sendTypedMessage
                // still ignores blank input.
                public override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.length > 0) {
                        if (sendButton != null) {
                            sendButton!!.setAlpha(1.0f)
                        }
                    } else {
                        if (sendButton != null) {
                            sendButton!!.setAlpha(0.5f)
                        }
                    }
                }
                public override fun afterTextChanged(s: Editable) {
                }
            })
        }
        keyboardButton = view.findViewById(R.id.sendMessageFakeButton)
        bottomLayout = view.findViewById<ConstraintLayout>(R.id.callScreenBottomLayout)
        dotsText = view.findViewById<TextView>(R.id.txtSoonAvailableDots)
        blurOverlay = view.findViewById(R.id.blurContainer)
        realNameText = view.findViewById<TextView>(R.id.txtRealName)
        val backgroundImage = view.findViewById<NetworkImageView>(R.id.remoteCallView)
        if (backgroundImage != null) {
            backgroundImage.setImageUrl(mCallInfo.photo720Blurred, CoreApplication.getInstance().imageLoader)
        }
        val realNameString = view.getResources().getString(R.string.real_name_format, mCallInfo.realDisplayName)
        if (realNameText != null) {
            realNameText!!.setText(realNameString)
        }
        coinsButton = view.findViewById<TextView>(R.id.txtCoinAmount)
        // blurPurchaseHelper is created at the end of onCreate, which must therefore run before
        // the view is built. The coin button stays hidden while isFollowing is true.
        if (blurPurchaseHelper!!.isFollowing) {
            if (coinsButton != null) {
                coinsButton!!.setVisibility(View.GONE)
            }
        } else {
            if (coinsButton != null) {
                coinsButton!!.setVisibility(View.VISIBLE)
            }
        }
        chatPanel = view.findViewById(R.id.chatScreenLayout)
        earnedPointsText = view.findViewById<TextView>(R.id.txtEarnedPoints)
        fanPointsText = view.findViewById<TextView>(R.id.txtFanPoints)
        // Points texts are shown only when showType equals "points"; updatePointsTextsUi keeps the
        // same rule when points change later.
        if (showType == "points") {
            if (earnedPointsText != null) {
                earnedPointsText!!.setVisibility(View.VISIBLE)
            }
            if (fanPointsText != null) {
                fanPointsText!!.setVisibility(View.VISIBLE)
            }
            if (fanPointsText != null) {
                fanPointsText!!.setText(getFanPoints().toString())
            }
        }
        mAnimation = view.findViewById(R.id.lav_gift)
        setClickListeners(view)
        if (reportButton != null) {
            reportButton!!.setOnClickListener(this)
        }
        if (coinsButton != null) {
            coinsButton!!.setOnClickListener(this)
        }
        if (chatRecyclerView != null) {
            chatRecyclerView!!.setOnClickListener(this)
        }
    }

    /**
     * These views must all exist in call_screen_layout; the non-null assertions throw during view
     * creation otherwise. sendMessageButton is wired here but has no branch of its own in onClick.
     */
    private fun setClickListeners(rootView: View) {
        rootView.findViewById<View>(R.id.endCallButton).setOnClickListener(this)
        sendButton!!.setOnClickListener(this)
        blurToggleButton!!.setOnClickListener(this)
        keyboardButton!!.setOnClickListener(this)
        removeBlurButton!!.setOnClickListener(this)
        blurOverlay!!.setOnClickListener(this)
        rootView.findViewById<View>(R.id.sendMessageButton).setOnClickListener(this)
    }

    /**
     * In REAL_BLUR mode the background stays transparent so the blur effect shows through; any
     * other blur type gets the opaque blur_layer_color layer. The chat list's click listener is
     * removed while blurred and put back by removeBlurView.
     */
    override fun showBlurView(animate : Boolean) {
        val color = if (mVideoBlurType == VideoBlurType.REAL_BLUR)
            android.graphics.Color.TRANSPARENT
        else
            ResourcesCompat.getColor(resources, R.color.blur_layer_color, null)
        blurBackground!!.setBackgroundColor(color)

        chatRecyclerView!!.setOnClickListener(null)
        setBlurButtonVisibility(View.GONE)
        blurOverlay!!.visibility = View.VISIBLE
        blurEffectView!!.visibility = View.VISIBLE
        showControls()
    }

    /**
     * Only a request to show the button is gated: while hasAnEndBlockingOperation is set, VISIBLE
     * is ignored, but GONE always applies.
     */
    private fun setBlurButtonVisibility(visibility: Int) {
        if (visibility == View.VISIBLE && hasAnEndBlockingOperation) {
            return
        }
        blurToggleButton!!.visibility = visibility
    }

    public override fun getBlurEffectEnabled() : Boolean {
        return BlurSettings.isBlurEffectEnabled()
    }

    public override fun showCameraConnectionError() {
        runOnUiThread {
            showCameraErrorToast()
        }
    }

    private fun showCameraErrorToast() {
        AppUtils.showToast(getContext(), R.string.cant_connect_camera)
    }

    public override fun showConnectionError() {
        runOnUiThread {
            showConnectionErrorSnackbar()
        }
    }

    /**
     * Does nothing once the fragment is detached. Exceptions from Snackbar.make or the resource
     * lookup go to the video chat configuration's exception logger, not Crashlytics.
     */
    private fun showConnectionErrorSnackbar() {
        if (isAdded) {
            try {
                val snackBar = Snackbar.make(rootView!!, resources.getString(R.string.other_side_dropped_the_call), Snackbar.LENGTH_SHORT)
                snackBar.show()
            } catch (ex: java.lang.Exception) {
                val exceptionLogger = VideoChatConfigurationManager.getInstance().exceptionLogger
                exceptionLogger.recordException(ex)
            }
        }
    }

    /**
     * Fades the bubble out over 100 ms, tells reportListener it was dismissed and clears
     * userListBubble, so onClick treats the bubble as closed. reportListener must have been set by
     * showReportDialog before the bubble was opened.
     */
    private fun hideReportOptionsBubble() {
        val bubble = userListBubble ?: return
        bubble
                .animate()
                .alpha(0f)
                .setDuration(100)
                .setListener(BubbleHideListener())
                .start()
        reportListener!!.onDismiss()
        userListBubble = null
    }

    /**
     * Rebuilds the option rows on every open: removeAllViews stops rows from stacking up when the
     * bubble is reopened, then one row is inflated per video report reason. reportListener.onShown
     * fires only after the 100 ms fade-in ends.
     */
    private fun showReportOptionsBubble() {

        val view = view ?: return
        userListBubble = view.findViewById(R.id.userListBubbleConstraintLayout)

        val container = view.findViewById<LinearLayout>(R.id.report_list_holder)
        container.removeAllViews()
        val reportOptions = UserReportManager.getInstance().videoReportOptions
        for (reason in reportOptions) {
            val row = LayoutInflater.from(context).inflate(R.layout.row_report_option_list_item, container, false)
            val title = row.findViewById<TextView>(R.id.lblReportOptionName)
            val icon = row.findViewById<NetworkImageView>(R.id.imgReportOptionIcon)
            title.text = reason.label
            icon.setImageUrl(reason.iconUrl, CoreApplication.getInstance().imageLoader)
            row.setOnClickListener(ReportOptionClickListener(reason))
            container.addView(row)
        }

        userListBubble?.animate()
                ?.alpha(1f)
                ?.setDuration(100)
                ?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        reportListener!!.onShown()
                    }
                })
                ?.start()
    }

    /**
     * Each row binds its own reason. Disabled reasons, or a missing listener, only close the
     * bubble. Enabled ones report the reason id and show the manager's transparentFlash text when
     * it is not empty.
     */
    inner class ReportOptionClickListener(private val reason: ReportReason) : ClickListener() {
        override fun onViewClick(view: View) {
            if (reason.isEnabled && reportListener != null) {
                reportListener!!.onReportClicked(reason.id, true, true, false)
                if(!TextUtils.isEmpty(UserReportManager.getInstance().transparentFlash)) {
                    AppUtils.showMessage(getNonNullContext(), UserReportManager.getInstance().transparentFlash)
                }
            }
            hideReportOptionsBubble()
        }
    }

    /**
     * chatPanel's visibility stands for all three control groups; the 300 ms animation runs only
     * when they are hidden, and each group is forced VISIBLE when it ends.
     */
    fun showControls() {
        if (isControlsVisible) return
        ViewAnimations.showViews(
                300,
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        chatPanel!!.visibility = View.VISIBLE
                        overlayContainer!!.visibility = View.VISIBLE
                        bottomLayout!!.visibility = View.VISIBLE     
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                },
                chatPanel,
                overlayContainer,
                bottomLayout       
        )
    }
    /**
     * Both show and hide are no-ops unless isShowNetworkQualityIndicator is set in the call
     * configuration.
     */
    public override fun showNetworkQualityIcon() {
        if (mCallConfiguration.isShowNetworkQualityIndicator) {
            runOnUiThread {
                showNetworkQualityViews()
            }
        }
    }

    private fun showNetworkQualityViews() {
        networkQualityIcon!!.setVisibility(View.VISIBLE)
        if (networkQualityShown == false) {
            networkQualityBubble!!.setVisibility(View.VISIBLE)
            networkQualityShown = true
        }
    }

    public override fun hideNetworkQualityIcon() {
        if (mCallConfiguration.isShowNetworkQualityIndicator == false) {
            return
        }
        // Hiding waits 5,000 ms on the main looper. A show that arrives in that window is undone
        // when the delayed hide runs.
        Handler(Looper.getMainLooper()).postDelayed({
            postHideNetworkQuality()
        }, 5000L)
    }

    private fun postHideNetworkQuality() {
        runOnUiThread {
            hideNetworkQualityViews()
        }
    }

    private fun hideNetworkQualityViews() {
        networkQualityIcon!!.setVisibility(View.GONE)
        networkQualityBubble!!.setVisibility(View.GONE)
    }

    /**
     * The flag is cleared even when the fragment is not attached, so the dialog is never requested
     * twice, even when this call could not show it.
     */
    public override fun displayCallFeedbackDialog() {
        mCallConfiguration.setShouldFeedbackDialogAppear(false)
        if ((activity != null) && isAdded) {
            hideKeyboard(activity)
            feedbackDialog = NdVideoChatCallFeedbackDialog(feedbackListener)
            showDialog(childFragmentManager, feedbackDialog)
        }
    }

    public override fun dismissCallFeedbackDialog() {
        // dismiss() can throw, for example after the state has been saved;
        // dismissAllowingStateLoss is then tried, and any failure of that is only recorded.
        if ((feedbackDialog != null) && feedbackDialog!!.isVisible) {
            try {
                feedbackDialog!!.dismiss()
            } catch (exception: Exception) {
                try {
                    feedbackDialog!!.dismissAllowingStateLoss()
                } catch (throwable: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                }
            }
        }
    }

    /**
     * Cancel and submit both call giveCallFeedbackOnExit, with true and false. A dismiss is
     * reported to the base class as the FEEDBACK_DISMISS result of an end-blocking operation.
     */
    val feedbackListener: NdVideoChatCallFeedbackDialog.FeedbackListener = object : NdVideoChatCallFeedbackDialog.FeedbackListener {
        public override fun onCancel() {
            giveCallFeedbackOnExit(true)
        }

        public override fun onDismissed() {
            onEndBlockingOperationResult(CallScreenBlockingOperationResultType.FEEDBACK_DISMISS)
        }

        public override fun onShown() {
        }

        public override fun onSubmit() {
            giveCallFeedbackOnExit(false)
        }
    }

    /**
     * Returns an empty string instead of null when detached or when formatting fails, e.g. 5
     * earned points gives got_point_from_call formatted with 5, or "" if not attached.
     */
    public override fun getEarnedPointsSystemMessageString(earnedPoints: Int) : String? {
        return if (isAdded) {
            try {
                resources.getString(R.string.got_point_from_call, earnedPoints)
            } catch (ex: java.lang.Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                ""
            }
        } else ""
    }

    
    public override fun onRemoteVideoReady() {
        runOnUiThread { onRemoteVideoReadyUi() }
    }

    public override fun onUserPointsIncreased() {
        runOnUiThread { updatePointsTextsUi() }
    }

    /** Stores the current coin balance in the local cache. */
    public override fun onUserCoinChanged() {
        val application = CoreApplication.getInstance()
        val listCache = GiftListCache.getInstance(application)
        listCache!!.updateCoins(VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins())
    }

    /** Refreshes the call type indicator when a payment is received */
    public override fun onUserGotPayment() {
        if (mCallConfiguration.isCallTypeIndicatorEnabled) {
            runOnUiThread { refreshCallTypeIndicator() }
        }
    }
    /**
     * Only the preview and animation URLs are used; giftMessage is not shown by this screen.
     */
    public override fun onUserReceivedAGift(giftMessage: String, giftImageUrl: String, animationUrl: String?) {
        queueGiftAnimation(animationUrl, giftImageUrl)
    }

    /** Called after a successful video payment — stores the coin balance and refreshes the call type indicator */
    public override fun onVideoPaymentSuccess() {
        // Copies the coin balance from the video chat config into GiftListCache, the same way
        // onUserCoinChanged does, then refreshes the indicator without a free-time tooltip.
        val application = CoreApplication.getInstance()
        val listCache = GiftListCache.getInstance(application)
        listCache!!.updateCoins(VideoChatConfigProviderSingleton.getInstance().getConfig().getCoins())
        if (mCallConfiguration.isCallTypeIndicatorEnabled) {
            updateCallTypeIndicator(false)
        }
    }

    private fun refreshCallTypeIndicator() {
        updateCallTypeIndicator(false)
    }

    /**
     * Sets the bubble, icon and label for the private or public call type, then picks a tooltip.
     * Example: initializeView on a public call passes true and gets PUBLIC; after a payment turns
     * it private, a false call finds PUBLIC and picks PUBLIC_TO_PRIVATE; another false call then
     * falls to NO_TOOLTIP.
     */
    fun updateCallTypeIndicator(checkFreeTime: Boolean) {
        if (isPrivateCall) {
            callTypeBackground!!.setBackgroundResource(R.drawable.call_type_bubble_private)
            callTypeIcon!!.setImageResource(R.drawable.call_type_lock_icon)
            callTypeImage!!.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.call_type_lock_icon, null))
            callTypeLabel!!.setText(R.string.fui_private_call)
        } else {
            callTypeBackground!!.setBackgroundResource(R.drawable.call_type_bubble_public)
            callTypeIcon!!.setImageResource(R.drawable.call_type_person_icon)
            callTypeImage!!.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.call_type_person_icon, null))
            callTypeLabel!!.setText(R.string.fui_public_call)
        }
        if (checkFreeTime && isPrivateCall) {
            val privateCall = ProfileVisibility.PRIVATE
            BlurSettings.getRemainingTooltipShows(privateCall).toString()
            tooltipType = privateCall
        } else if (tooltipType == ProfileVisibility.PUBLIC && isPrivateCall) {
            val upgrade = ProfileVisibility.PUBLIC_TO_PRIVATE
            BlurSettings.getRemainingTooltipShows(upgrade).toString()
            tooltipType = upgrade
        } else if (checkFreeTime && !isPrivateCall) {
            val publicCall = ProfileVisibility.PUBLIC
            tooltipType = publicCall
            BlurSettings.getRemainingTooltipShows(publicCall).toString()
        } else {
            tooltipType = ProfileVisibility.NO_TOOLTIP
        }
        // A tooltip shows only while BlurSettings reports remaining shows above zero. The show is
        // counted when the 100 ms fade-in ends, and the bubble fades out 3,000 ms later.
        if ((tooltipType != ProfileVisibility.NO_TOOLTIP) && (BlurSettings.getRemainingTooltipShows(tooltipType) > 0)) {
            tooltipBubble!!.animate().alpha(1f).setDuration(100).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    BlurSettings.onTooltipShown(tooltipType)
                    Handler().postDelayed({
                        tooltipBubble!!.animate().setListener(null).setDuration(100L).alpha(0f).start()
                    }, 3_000L)
                }
            }).start()
        }
    }
    private fun onRemoteVideoReadyUi() {
        remoteLoadingView!!.visibility = View.GONE
        stopDotsAnimation()
    }

    /**
     * The first tick comes 500 ms after the view is built; animateDots then reposts itself, so
     * only stopDotsAnimation ends the loop.
     */
    private fun startDotsAnimation() {
        dotsHandler = requestLifecycleSafeHandler(Looper.getMainLooper())
        dotsRunnable = Runnable {
            animateDots()
        }
        dotsHandler?.postDelayed(dotsRunnable!!, 500)
    }

    private fun animateDots() {
        dotsText?.let {
            val currentText = it.text.toString()
            // Cycles "" to "." to ".." to "..." and back to "". Any other text, ".." included,
            // becomes "...".
            val nextText = when(currentText) {
                "" -> "."
                "." -> ".."
                "..." -> ""
                else -> "..."
            }
            dotsText!!.text = nextText
        }
        dotsHandler?.postDelayed(dotsRunnable!!, 500)
    }

    /**
     * Relies on startDotsAnimation having set dotsRunnable; initializeView guarantees this before
     * any remote video callback can arrive.
     */
    private fun stopDotsAnimation() {
        dotsHandler?.removeCallbacks(dotsRunnable!!)
    }

    private fun updatePointsTextsUi() {
        if (showType == "points") {
            earnedPointsText!!.setText(getCallEarnedPoints().toString())
            fanPointsText!!.setText(getFanPoints().toString())
        }
    }

    // ── Gift animation queue ──────────────────────────────────────────────────

    private fun createGiftAnimationListener() = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        // Hides the view, then on the main scope removes the finished gift from the queue head and
        // starts whatever is now at the head.
        override fun onAnimationEnd(animation: Animator) {
            mAnimation.visibility = View.GONE
            MainScope().launch {
                queueLock.withLock {
                    giftQueue.poll()
                    playNextGift()
                }
            }
        }
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    private fun queueGiftAnimation(animationUrl: String?, previewUrl: String) {
        runOnUiThread { enqueueGift(previewUrl, animationUrl) }
    }

    /**
     * If gifts are still queued but the last one started more than 10,000 ms ago, the queue is
     * dropped and the running animation cancelled. Example: a gift started at t=0 is still queued
     * at t=12,000; the diff 12,000 exceeds 10,000, so the queue is cleared and the new gift plays
     * at once.
     */
    private fun enqueueGift(previewUrl: String, animationUrl: String?) {
        queueLock.withLock {
            val now = System.currentTimeMillis()
            val diff = now - lastGiftTimeMillis
            if (giftQueue.size >= 1 && diff > 10_000L) {
                runOnUiThread { hideGiftAnimation() }
                giftQueue.clear()
            }
            giftQueue.add(Pair(previewUrl, animationUrl))
            // Size 1 after adding means nothing was playing, so this gift starts now. Larger
            // queues wait for the running animation's end listener.
            if (giftQueue.size == 1) {
                playNextGift()
            }
        }
    }

    private fun hideGiftAnimation() {
        mAnimation.cancelAnimation()
        mAnimation.visibility = View.GONE
    }

    /**
     * Only peeks: the head stays in the queue while it plays and is polled when its animation ends
     * or is skipped.
     */
    private fun playNextGift() {
        val gift = giftQueue.peek() ?: return
        runOnUiThread { playGiftAnimation(gift) }
    }

    private fun playGiftAnimation(gift: Pair<String, String?>) {
        lastGiftTimeMillis = System.currentTimeMillis()
        val animationUrl = gift.second
        if (animationUrl == null) {
            // Nothing to play for this gift, so it is dropped and the next one starts.
            queueLock.withLock {
                giftQueue.poll()
                playNextGift()
            }
            return
        }
        mAnimation.visibility = View.VISIBLE
        // Old listeners are removed first so a reused view does not fire an earlier gift's end
        // handler, which would poll the queue twice.
        mAnimation.removeAllAnimatorListeners()
        // The preview URL from the pair is passed as Lottie's cache key for the animation loaded
        // from animationUrl.
        mAnimation.setAnimationFromUrl(animationUrl, gift.first)
        mAnimation.addAnimatorListener(createGiftAnimationListener())
        mAnimation.playAnimation()
    }

    // ── Message handling ──────────────────────────────────────────────────────

    private fun sendTypedMessage() {
        // Trimming drops every character up to and including a space, e.g. "  hi \n" becomes "hi".
        // Blank input is not sent, but the field is cleared either way.
        val message = messageEditText!!.text.toString().trim { it <= ' ' }
        if (!TextUtils.isEmpty(message)) {
            onSendMessage(message)
        }
        messageEditText!!.setText("")
    }

    private val isControlsVisible: Boolean
        get() = chatPanel!!.visibility == View.VISIBLE

    private fun toggleControls() {
        if (isControlsVisible) {
            hideControls()
        } else {
            showControls()
        }
    }

    /**
     * Mirror of showControls: the 300 ms hide animation runs only when chatPanel is visible, and
     * the end listener sets all three groups GONE.
     */
    private fun hideControls() {
        if (!isControlsVisible) return
        ViewAnimations.hideViews(
                300,
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        chatPanel!!.visibility = View.GONE
                        overlayContainer!!.visibility = View.GONE
                        bottomLayout!!.visibility = View.GONE
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                },
                chatPanel,
                overlayContainer,
                bottomLayout
        )
    }

    /**
     * Order matters: an open report bubble is closed first, and a click on the report button then
     * stops so the button acts as a toggle. The blur button toggles controls only while the
     * keyboard is closed. Keyboard hiding runs before the per-id branch.
     */
    override fun onClick(v: View) {
        val view = view ?: return
        val activity = activity ?: return
        mBackPressed = false

        if (userListBubble != null) {
            hideReportOptionsBubble()
            if (v.id == R.id.reportButton) {
                return
            }
        }

        if (!isKeyboardOpen && v.id == R.id.blurButton) {
            toggleControls()
        }

        if (shouldHideKeyboard(v.id)) {
            hideKeyboard(activity)
        }

        when (v.id) {
            R.id.sendMessageFakeButton, R.id.etChatMessage -> showKeyboard(activity)
            R.id.endCallButton -> {
                sendEventToServer(VideoChatServerEvent.VIDEO_CHAT_HANGUP_CLICKED, null)
                leaveChannel()
            }
            R.id.send_btn_text -> sendTypedMessage()
            R.id.txtRemoveBlur -> onRemoveBlurButtonClicked()
            R.id.reportButton -> showReportView()
            // Sends a follow request with the adapter built in onCreate. On success the coin
            // button follows the adapter's isFollowing, and error messages are shown as they come
            // back.
            R.id.txtCoinAmount, R.id.follower_box_text -> {

                FollowApi.sendFollow(ApiClient2.getInstance(), blurPurchaseHelper, false, object :
                    FollowApi.FollowCallback {
                    override fun onSuccess(message: String?) {
                        // The same rule as in initializeView applies: the coin button is hidden
                        // while the helper reports isFollowing.
                        if (blurPurchaseHelper!!.isFollowing) {
                            coinsButton!!.visibility = View.GONE
                        } else {
                            coinsButton!!.visibility = View.VISIBLE
                        }
                    }
                    override fun onError(message: String?) {
                        if (message != null) {
                            AppUtils.showMessage(getContext(), message)
                        }
                    }
                })
            }
        }
    }

    /**
     * Keeps the keyboard open for the fake send button, the send label and end call, e.g. tapping
     * send_btn_text sends and leaves the keyboard up, while txtRemoveBlur hides it.
     */
    private fun shouldHideKeyboard(buttonId: Int): Boolean {
        return buttonId != R.id.sendMessageFakeButton &&
                buttonId != sendButton!!.id &&
                buttonId != R.id.endCallButton
    }

    /**
     * These purchase, friendship and speech-to-text callbacks have empty bodies, so such events
     * make no change on this screen.
     */
    override fun displayInCallPurchaseCoinsDialog() {
    }

    public override fun onUserFriendshipConfirmed() {
    }

    public override fun prepareInCallPurchaseDialogData(packageIds: ArrayList<String>) {
    }

    public override fun showInCallBlurPurchase(blurPurchaseConfig: VideoChatInCallBlurPurchaseConfig) {
    }

    public override fun showInCallSidePurchase(sideNumber: Int) {
    }

    public override fun onSpeechToTextEnabled() {
    }

    /**
     * Reverses showBlurView. The blur button comes back only if no end-blocking operation is
     * running.
     */
    public override fun removeBlurView() {


        chatRecyclerView!!.setOnClickListener(this)
        blurOverlay!!.visibility = View.GONE
        blurEffectView!!.visibility = View.GONE
        setBlurButtonVisibility(View.VISIBLE)


    }
    public override fun isGiftsEnabled(): Boolean {
        return FeatureFlags.isGiftsEnabled()
    }

    /** Shows the blur button again and re-enables the report button */
    public override fun onReportDialogDismissed() {
        if (blurOverlay!!.visibility != View.VISIBLE) {
            blurToggleButton!!.visibility = View.VISIBLE
        }
        reportButton!!.isEnabled = true
    }

    /**
     * Same recovery as a dismissal: showReportDialog disabled the report button, and this
     * re-enables it when the dialog could not be shown.
     */
    public override fun onReportDialogNotReady() {
        if (blurOverlay!!.visibility != View.VISIBLE) {
            blurToggleButton!!.visibility = View.VISIBLE
        }
        reportButton!!.isEnabled = true
    }

    /**
     * In transparent report mode with no screenshot, the inline options bubble is used. Otherwise
     * the report button is disabled until the dismissed or not-ready callback re-enables it, and
     * the bottom sheet is shown under the "CallReportDialog" tag.
     */
    public override fun showReportDialog(screenshot: Bitmap, screenshotAvailable : Boolean, reportDialogListener: ReportDialogListener) {
        if (UserReportManager.getInstance().isVideochatReportTransparent && screenshotAvailable == false) {
            reportListener = reportDialogListener
            showReportOptionsBubble()
            return
        }
        reportButton!!.isEnabled = false
        this.reportDialog = NdVideoChatReportBottomSheetDialog(ReportClickListener(reportDialogListener), screenshot, screenshotAvailable)

        showDialog(childFragmentManager, this.reportDialog, "CallReportDialog")
    }

    /**
     * If the Snackbar cannot be made or shown, the exception is recorded and the same text is
     * shown with AppUtils.showMessage instead.
     */
    public override fun showUserHasLeftWarningUI() {
        val activity = activity
        val view = view
        if (activity == null || view == null) return

        try {
            val snackBar = Snackbar.make(
                    view,
                    resources.getString(R.string.the_other_side_has_left_leave_the_room, mCallInfo.displayName),
                    Snackbar.LENGTH_SHORT
            )
            snackBar.show()
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
            AppUtils.showMessage(
                    getContext(),
                    resources.getString(R.string.the_other_side_has_left_leave_the_room, mCallInfo.displayName)
            )
        }
    }

    /**
     * Set by displayCallFeedbackDialog; dismissCallFeedbackDialog and onDetach read it to close a
     * dialog that is still visible.
     */
    private var feedbackDialog: NdVideoChatCallFeedbackDialog? = null

    public override fun getBottomViewHolder(): View {
        return bottomLayout!!
    }


    /**
     * Alpha 0 hides the remove-blur button and real name but keeps their layout space. Removing
     * the click listener stops the invisible button from taking taps until the keyboard closes.
     */
    public override fun rearrangeViewsOnKeyboardOpened() {
    
        this.removeBlurButton!!.setAlpha(0.0.toFloat())
        this.realNameText!!.setAlpha(0.0.toFloat())

        this.removeBlurButton!!.setOnClickListener(null as View.OnClickListener?)
    }

    /**
     * Undoes rearrangeViewsOnKeyboardOpened: full opacity and this fragment as the remove-blur
     * click listener again.
     */
    public override fun rearrangeViewsOnKeyboardClosed() {
    
        this.removeBlurButton!!.setAlpha(1.0.toFloat())
        this.realNameText!!.setAlpha(1.0.toFloat())

        this.removeBlurButton!!.setOnClickListener(this)

    }

    public override fun getLocalVideoViewContainer(): FrameLayout {
        return this.localVideoContainer!!
    }

    public override fun getMessageEditText(): EditText {
        return this.messageEditText!!
    }

    public override fun getPressAgainToQuitText(): Int {
        return R.string.press_again_to_quit
    }

    public override fun getRemoteVideoViewContainer(): FrameLayout {
        return this.remoteVideoContainer!!
    }

    /**
     * Each call builds a new adapter, so the base class should keep the instance it gets.
     */
    public override fun getVideoChatMessageAdapter(): VideoChatMessageAdapter? {
        return VideoChatMessageListAdapter()
    }

    public override fun getVideoChatRecyclerView(): RecyclerView {
        return this.chatRecyclerView!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Removes FLAG_SECURE under the same non-empty screen capture text condition that made
     * onCreate set it.
     */
    override fun onDetach() {
        super.onDetach()
        dismissCallFeedbackDialog()
        if (!TextUtils.isEmpty(mCallConfiguration.getScreenCaptureOtherSideInfoText()) && activity != null) {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * userId is set before super.onCreate so the base class sees it; an empty id becomes
     * "-2147483648". After super, FLAG_SECURE is set, report options and gifts are loaded if their
     * caches are empty, and blurPurchaseHelper is created last, before onCreateView needs it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        userId = CoreApplication.getInstance().userAuthenticationData.getUserId()
        if (userId.isEmpty()) {
            userId = Integer.MIN_VALUE.toString()
        }
        super.onCreate(savedInstanceState)

        // Prevent screen capture when other side info is configured
        if (!TextUtils.isEmpty(mCallConfiguration.getScreenCaptureOtherSideInfoText())) {
            requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                              WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Load report options only if not yet loaded
        ensureReportOptionsLoaded()
        // Load the gift list only if the cache is empty
        ensureGiftsLoaded()

        blurPurchaseHelper = VideoChatCallAdapter(mCallInfo)
    }
    private fun ensureReportOptionsLoaded() {
        val reportManager = UserReportManager.getInstance()
        val currentList = reportManager.getVideoReportOptions()
        // A null or empty option list both trigger a reload; otherwise the cached options stay.
        if (currentList == null || currentList.isEmpty()) {
            UserReportManager.load(getNonNullContext())
        }
    }

    private fun ensureGiftsLoaded() {
        val nonNullContext = getNonNullContext()
        val listCache = GiftListCache.getInstance(nonNullContext)
        val gifts = listCache!!.gifts as Collection<*>?
        val isEmpty = !(gifts != null && !gifts.isEmpty())
        if (isEmpty) {
            GiftListCache.load(getNonNullContext())
        }
    }

    /**
     * rootView must be set before initializeView, which reads it for the blur overlay lookup. The
     * support action bar is hidden, and the cast requires the host to be an AppCompatActivity.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.call_screen_layout, container, false)
        this.rootView = view

        initializeView(view)
        val actionBar = if (activity != null) (activity as AppCompatActivity).supportActionBar else null
        actionBar?.hide()

        return this.rootView
    }

    /**
     * Adapts the bottom sheet's callbacks to the base class's ReportDialogListener. A cancel
     * clears reportDialog before passing on the dismissal, and a report is forwarded with the
     * dialog's anonymous choice.
     */
    inner class ReportClickListener(private val listener: ReportDialogListener) : NdVideoChatInCallReportClickListener {
        override fun onCancelButtonClicked(confirmed: Boolean) {
            reportDialog = null
            listener.onDismiss()
        }

        override fun onReportClicked(reason: String, anonymous: Boolean) {
            this.listener.onReportClicked(reason, true, anonymous, true)
        }

        override fun onDismiss() {
            listener.onDismiss()
        }

        override fun onShown() {
            listener.onShown()
        }
    }
}

/**
 * Only defers to AnimatorListenerAdapter, so the report bubble keeps its faded-out alpha with
 * nothing else done at the end.
 */
class BubbleHideListener : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
    }
}
