/*
 * Base fragment for the live stream screen: it inflates the layout a subclass names, wires a chat
 * list, a swipeable notification list, top-gifter avatars, viewer count and a message input, and
 * routes the host LiveStreamActivity's events into them. onAttach registers the activity listeners
 * and starts a 250 ms timer, then stores the activity in chatState. onCreateView later builds the
 * lists only if chatState is already set. Join messages arrive on any thread and go into a queue
 * guarded by animationLock. The timer shows the queue head for about two seconds in one of two
 * containers, then slides it out and switches to the other container. Chat list edits go through
 * messageLock on the UI thread.
 */
package mobi.valremex.videochat.fragments.nd

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core2.AppUtils
import listeners.ClickListener as ViewClickListener
import com.facebook.drawee.view.SimpleDraweeView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import itemanimators.RecyclerViewItemAnimator
import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue
import java.util.Timer
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.fixedRateTimer
import kotlin.math.abs
import kotlinx.coroutines.launch
import mobi.valremex.R
import mobi.valremex.app.CoreFragment
import mobi.valremex.videochat.activities.nd.LiveStreamActivity
import mobi.valremex.videochat.listeners.KeyboardEventListener
import livestream.notifications.LiveStreamNotificationAdapter
import livestream.notifications.MessageListAdapter
import listeners.MessageListener as ChatEventListener
import listeners.DirectCallListener
import listeners.MicrophoneListener
import listeners.NotificationListener
import listeners.StatsListener as StreamStatsListener
import mobi.valremex.videochat.pojos.LiveStreamCalleeNotification as LiveStreamCalleeItem
import mobi.valremex.videochat.pojos.LiveStreamCallerNotification as LiveStreamCallerItem
import mobi.valremex.videochat.pojos.LiveStreamTextNotification as LiveStreamTextItem
import livestream.controls.LiveStreamView
import tr.com.pelmelin.videochat.livestream.enumerations.StreamType
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamActionUser
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamChannelMessageItem
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCalleeInfo
import tr.com.pelmelin.videochat.pojos.VideoChatDirectCallerInfo
import app.chat.media.RtlDrawableUtils
import uiutils.RtlEdgeEffectFactory
import app.chat.media.SpanUtils
import app.chat.media.ViewAnimations
import uiutils.configureWindow

/**
 * Subclasses supply the layout, bind their own extra views and may react to stream type, keyboard
 * and stats changes through the open hooks.
 */
@Suppress("DEPRECATION")
abstract class BaseLiveStreamFragment : CoreFragment() {
    companion object {
        /**
         * Shorthand for View.GONE, used wherever views are hidden.
         */
        private const val GONE = View.GONE
    }

    /**
     * Made visible while the stream reconnects and hidden again once it is connected.
     */
    var titleText: TextView? = null
        private set
    /**
     * Holds call and text notification cards; swiping a card removes it.
     */
    private var notificationsList: RecyclerView? = null
    private var topGifterAvatar1: SimpleDraweeView? = null
    private var topGifterAvatar2: SimpleDraweeView? = null
    private var topGifterAvatar3: SimpleDraweeView? = null
    private var viewerCountText: TextView? = null
    private var overlayView: View? = null
    private var closeButton: ImageView? = null
    private var audioMutedText: TextView? = null
    private var sendButton: ImageView? = null
    private var premiumBadge: TextView? = null
    /**
     * Adapter over the activity's messages list; onNewMessage and onBlockUser notify it of changes
     * made to that list.
     */
    var messageAdapter: MessageListAdapter? = null
        private set
    private var notificationAdapter: LiveStreamNotificationAdapter? = null
    private var rootView: ViewGroup? = null
    /**
     * Guards changes to the activity's messages list. Callers wait at most 500 ms and drop the
     * update if the lock is busy.
     */
    private val messageLock = ReentrantLock()
    /**
     * FIFO of join messages waiting for display. The poller only peeks, so the message on screen
     * stays at the head until dequeueAndAnimate polls it. Guarded by animationLock.
     */
    private var pendingJoinMessages: Queue<LiveStreamChannelMessageItem> = LinkedList()
    /**
     * User ids of queued join messages, used to skip a second join from the same user until that
     * user's message has been dequeued.
     */
    private var recentActorIds: MutableList<String> = ArrayList()
    /**
     * One Animation instance is shared by every slide-out, so each run replaces the previous
     * listener.
     */
    private val slideOutAnimation: Animation = AnimationUtils.loadAnimation(
        nonNullContext,
        R.anim.animation_exit_to_left
    )
    private val slideInAnimation: Animation = AnimationUtils.loadAnimation(
        nonNullContext,
        R.anim.animation_enter_from_left
    )
    /**
     * Shared by the timer thread and the UI thread for pendingJoinMessages and recentActorIds. It
     * is taken only through runWithLock.
     */
    private val animationLock: Lock = ReentrantLock()
    /**
     * Join messages alternate between these two views. isExpanded picks which one gets the next
     * message.
     */
    private var collapsedContainer: View? = null
    private var expandedContainer: View? = null
    /**
     * Flipped on each dequeue, so consecutive join messages use different containers.
     */
    private var isExpanded: Boolean = false
    private var joinedMessage: LiveStreamChannelMessageItem? = null
    /**
     * 0 while no join message is on screen. Otherwise it holds the time in milliseconds when the
     * current message was scheduled, and the 2000 ms display period is counted from it.
     */
    private var lastJoinTime: Long = 0
    /**
     * The 250 ms poller thread, cancelled in onDestroyView.
     */
    private var joinTimer: Timer? = null
    /**
     * True from scheduling until the slide-in animation ends; it blocks a new schedule.
     */
    private var joinPending: Boolean = false
    /**
     * True during the slide-out, so the poller does not start a second one.
     */
    private var leaveAnimating: Boolean = false

    /**
     * Set by the keyboard callbacks. handleTouch reads it so that a tap first closes the keyboard.
     */
    private var keyboardVisible: Boolean = false

    var inputContainer: ViewGroup? = null
        private set

    var messageInput: EditText? = null
        private set
    /**
     * True once hideChat starts and false once showChat starts, before their animations finish.
     */
    private var chatHidden: Boolean = false
    /**
     * Coordinates of the last ACTION_DOWN on any view with handleTouch, compared on ACTION_UP to
     * detect a tap.
     */
    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f
    var messageList: RecyclerView? = null
        private set
    /**
     * The host activity, assigned at the end of onAttach. While it is null, initializeView skips
     * list and control wiring, and the stream type collector waits.
     */
    var chatState: LiveStreamView? = null
        private set

    /**
     * Drops view references and lists' adapters so they are not kept after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        inputContainer = null; messageInput = null
        messageList?.adapter = null; messageList = null
        notificationsList?.adapter = null; notificationsList = null
        titleText = null; topGifterAvatar1 = null; topGifterAvatar2 = null
        topGifterAvatar3 = null; viewerCountText = null; overlayView = null
        closeButton = null; sendButton = null; rootView = null
        audioMutedText = null; collapsedContainer = null; expandedContainer = null
        premiumBadge = null

        // Clears the join queue and the dedup ids together so neither holds ids the other no
        // longer has.
        recentActorIds.clear()
        pendingJoinMessages.clear()
        // Stops the join poller.
        joinTimer?.cancel()
        joinTimer = null
    }

    /**
     * Hides the soft keyboard only when some view in the activity has focus. It also clears the
     * input's focus and removes the back-key listener set by setEditTextBackButtonClickListener.
     */
    fun hideKeyboard() {
        val activity = activity ?: return
        val view = activity.currentFocus
        if (view != null) {
            val inputManager = activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
            messageInput?.clearFocus()
            messageInput?.setOnKeyListener(null)
        }
        // Moves focus to the fragment root even when no view had focus, so the input does not keep
        // it.
        this.view?.requestFocus()
    }

    /**
     * Hides the keyboard and the input row; the close button and overlay come back through the
     * keyboard-hidden callback.
     */
    fun dismissInput() {
        hideKeyboard()
        inputContainer?.visibility = GONE
    }

    /**
     * Fades the message list out over 200 ms and only sets it GONE when the animation ends.
     */
    fun hideChat() {
        chatHidden = true
        ViewAnimations.animateOut(200L, object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                messageList?.visibility = GONE
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        }, messageList)
    }

    /**
     * Each tick either starts showing the queue head (nothing on screen and nothing pending) or
     * starts the slide-out once the current message is due. For example, a message scheduled at
     * t=1000 is due at t>=3000, so the first tick at or after that posts the dequeue. Work runs
     * under animationLock and a tick is skipped if the lock cannot be taken within 2 s.
     */
    private fun startJoinPoller() {
        // Non-daemon timer, no initial delay, period 250 ms.
        val timer = fixedRateTimer("UserJoinAnimator", false, 0L, 250L) {
            this@BaseLiveStreamFragment.runWithLock {
                if (this@BaseLiveStreamFragment.isReadyForJoin()) {
                    // Peek, not poll: the message stays queued while it is on screen.
                    val next = this@BaseLiveStreamFragment.pendingJoinMessages.peek()
                    if (next != null) {
                        this@BaseLiveStreamFragment.scheduleJoinAnimation(
                            next,
                            this@BaseLiveStreamFragment.getActiveContainer()
                        )
                    }
                } else if (this@BaseLiveStreamFragment.isJoinDue()) {
                    // The container passed is the one currently showing the message, because
                    // isExpanded flips only inside dequeueAndAnimate.
                    this@BaseLiveStreamFragment.scheduleDequeue(this@BaseLiveStreamFragment.getActiveContainer())
                }
            }
        }
        // onDestroyView cancels the timer through this field.
        joinTimer = timer
    }

    /**
     * Ready only when nothing is on screen and no slide-in has been scheduled.
     */
    private fun isReadyForJoin(): Boolean =
        lastJoinTime == 0L && !joinPending

    /**
     * Due 2000 ms after scheduling, unless a slide-out is already running. joinPending is not
     * checked here.
     */
    private fun isJoinDue(): Boolean =
        lastJoinTime != 0L && System.currentTimeMillis() >= lastJoinTime + 2000L && !leaveAnimating

    /**
     * Called when the keyboard closes. It puts back the close button and overlay and hides the
     * input row.
     */
    open fun onBeforeKeyboardHidden() {
        keyboardVisible = false
        showChatButtons()
    }

    /**
     * Also scrolls to the newest message, so the list ends at the bottom after the input row goes
     * away.
     */
    private fun showChatButtons() {
        closeButton?.visibility = View.VISIBLE
        overlayView?.visibility = View.VISIBLE
        inputContainer?.visibility = GONE

        // The activity's messages list is what the adapter shows, so its size gives the last
        // position.
        val chatStateVal = chatState
        if (chatStateVal != null) {
            val adapterCount = chatStateVal.messages.size
            if (adapterCount > 0) {
                messageList?.smoothScrollToPosition(adapterCount - 1)
            }
        }
    }

    /**
     * Hides the close button and overlay while typing and scrolls to the newest message so it
     * stays visible above the keyboard.
     */
    open fun onKeyboardShown() {
        keyboardVisible = true
        closeButton?.visibility = GONE
        overlayView?.visibility = GONE
        val chatStateVal = chatState
        if (chatStateVal != null && chatStateVal.messages.size > 0) {
            messageList?.smoothScrollToPosition(chatStateVal.messages.size - 1)
        }
    }

    /**
     * Replaces the ":actTakerDisplayName" placeholder with the user's display name and passes that
     * name to SpanUtils with bold and colour spans. For example, a template ":actTakerDisplayName
     * joined" with display name D gives "D joined", with D styled. With a null actTaker the
     * template is returned unchanged, placeholder included.
     */
    private fun buildActorMessage(actTaker: LiveStreamActionUser?, template: String, color: Int): SpannableString {
        var text = template
        var result: SpannableString? = null
        if (actTaker != null) {
            text = text.replace(":actTakerDisplayName", actTaker.displayName)
            val displayName = actTaker.displayName
            // result is still null here, so this always wraps the substituted text.
            val ss = when {
                result != null -> result
                else -> SpannableString(text)
            }
            result = SpanUtils.INSTANCE.applySpans(ss, displayName,
                StyleSpan(Typeface.BOLD),
                ForegroundColorSpan(color))
        }
        // Copies the styled result, or wraps the plain template when there was no actTaker.
        return SpannableString(result ?: text)
    }

    /**
     * Runs action while holding animationLock, waiting at most 2000 ms. If the lock is not taken,
     * the action is skipped silently. Any exception, including one thrown by action, is recorded
     * to Crashlytics and swallowed, and the lock is released only if it was acquired.
     */
    private fun runWithLock(action: () -> Unit) {
        var locked = false
        try {
            // A timeout rather than a plain lock() keeps the timer thread and the UI thread from
            // waiting forever on each other.
            locked = animationLock.tryLock(2000, TimeUnit.MILLISECONDS)
            if (locked) action()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            if (locked) animationLock.unlock()
        }
    }

    /**
     * Builds a rounded bubble filled with the given colour string; Color.parseColor throws
     * IllegalArgumentException for a malformed value.
     */
    private fun createBubbleBackground(color: String): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(Color.parseColor(color))
        val large = AppUtils.resolveContext(context).resources.getDimensionPixelSize(R.dimen.width_3)
        val small = AppUtils.resolveContext(context).resources.getDimensionPixelSize(R.dimen.width_2)
        // cornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left. The
        // left corners use the width_2 size and the right corners the width_3 size.
        drawable.cornerRadii = floatArrayOf(
            small.toFloat(), small.toFloat(),
            large.toFloat(), large.toFloat(),
            large.toFloat(), large.toFloat(),
            small.toFloat(), small.toFloat()
        )
        return drawable
    }

    /**
     * Depth-first over the tree: every view except EditTexts and the close button gets
     * handleTouch, and ViewGroups get it as well as their children.
     */
    private fun setTouchListenersRecursively(view: View) {
        // EditTexts are skipped so their own touch handling (cursor, selection) is not routed
        // through handleTouch.
        if (view !is android.widget.EditText && view.id != R.id.close_button) {
            view.setOnTouchListener { v, event -> handleTouch(v, event) }
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setTouchListenersRecursively(view.getChildAt(i))
            }
        }
    }

    /**
     * Requires chatState to be set, which onAttach does before onCreateView calls this; with a
     * null chatState only the containers, close button, overlay and input are bound, plus the
     * keyboard listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initializeView(view: View) {
        // Runs first, so only views in the inflated tree get handleTouch. The send button's is
        // removed again below.
        setTouchListenersRecursively(view)
        expandedContainer = view.findViewById(R.id.expandedContainer)
        collapsedContainer = view.findViewById(R.id.collapsedContainer)

        // Tapping the close button opens the input row and the keyboard.
        closeButton = view.findViewById<ImageView>(R.id.close_button).apply {
            setOnClickListener(object : ViewClickListener() {
                override fun onViewClick(view: View?) {
                    inputContainer?.visibility = View.VISIBLE
                    showKeyboardAndFocus()
                }
            })
        }
        overlayView = view.findViewById(R.id.overlay_view)
        inputContainer = view.findViewById(R.id.input_container)
        messageInput = view.findViewById(R.id.message_input)

        val adapter = chatState
        if (adapter != null) {
            messageList = view.findViewById<RecyclerView?>(R.id.rv_message_list)?.apply {
                // Catches the IndexOutOfBoundsException RecyclerView can throw during layout when
                // the data and adapter disagree, and records it instead of crashing.
                val messagesLayoutManager = object : LinearLayoutManager(context) {
                    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                        try { super.onLayoutChildren(recycler, state) } catch (e: IndexOutOfBoundsException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }
                // Messages fill from the bottom so the newest stay next to the input.
                // setOrientation(1) is LinearLayoutManager.VERTICAL.
                messagesLayoutManager.setStackFromEnd(true)
                messagesLayoutManager.setOrientation(1)
                layoutManager = messagesLayoutManager
                // The adapter is built over the activity, which also holds the messages list.
                messageAdapter = MessageListAdapter.Companion().create(nonNullContext, adapter)
                this.adapter = messageAdapter
                edgeEffectFactory = RtlEdgeEffectFactory()
            }

            notificationsList = view.findViewById<RecyclerView?>(R.id.rv_notifications)?.apply {
                val notificationsLayoutManager = object : LinearLayoutManager(context) {
                    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                        try { super.onLayoutChildren(recycler, state) } catch (e: IndexOutOfBoundsException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }
                // Notifications fill from the top.
                notificationsLayoutManager.setStackFromEnd(false)
                notificationsLayoutManager.setOrientation(1)
                layoutManager = notificationsLayoutManager
                notificationAdapter = LiveStreamNotificationAdapter.create(nonNullContext, adapter)
                this.adapter = notificationAdapter
                itemAnimator = RecyclerViewItemAnimator(OvershootInterpolator())
            }
            // No drag directions; swiping left or right dismisses a notification.
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
                override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // For view types 2 and 3, the activity's declineCall runs before the card is
                    // removed.
                    if (viewHolder.itemViewType == 2 || viewHolder.itemViewType == 3) {
                        adapter.declineCall()
                    }
                    notificationAdapter?.removeItemAt(viewHolder.adapterPosition)
                }
            }).attachToRecyclerView(notificationsList)

            topGifterAvatar1 = view.findViewById(R.id.top_gifter_1)
            topGifterAvatar2 = view.findViewById(R.id.top_gifter_2)
            topGifterAvatar3 = view.findViewById(R.id.top_gifter_3)
            viewerCountText = view.findViewById(R.id.viewer_count)
            // Opens the viewers list through the activity with a no-op callback.
            viewerCountText?.setOnClickListener { adapter.showViewers(false, null, null) {} }
            view.findViewById<View>(R.id.back_button).setOnClickListener(object : ViewClickListener() {
                override fun onViewClick(view: View?) {
                    adapter.onBackPressed()
                }
            })
            sendButton = view.findViewById(R.id.send_button)
            view.findViewById<ImageView>(R.id.send_button).apply {
                // Clears the handleTouch listener set earlier, so send taps reach only the click
                // listener.
                setOnTouchListener(null)
                setOnClickListener(object : ViewClickListener() {
                    override fun onViewClick(view: View?) {
                        val text = messageInput?.text.toString().trim()
                        // Whitespace-only input is ignored. The input is cleared only when
                        // sendMessage returns true for the trimmed text.
                        if (text.isNotEmpty() && adapter.sendMessage(text)) {
                            messageInput?.text?.clear()
                        }
                    }
                })
            }
            titleText = view.findViewById(R.id.notifications_title)
            audioMutedText = view.findViewById(R.id.audio_muted_text)

            // LengthFilter(100) caps the input at 100 characters. The watcher warns at the
            // max_chat_message_length resource value and enables send only when there is text.
            messageInput?.also { input ->
                input.filters = arrayOf(InputFilter.LengthFilter(100))
                input.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun afterTextChanged(s: Editable?) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Fires on every change at or above the limit, so the warning repeats
                        // while the text stays at the limit.
                        if (s != null && s.length >= input.resources.getInteger(R.integer.max_chat_message_length)) {
                            AppUtils.showMessage(nonNullContext, input.resources.getString(
                                R.string.chat_max_characters,
                                input.resources.getInteger(R.integer.max_chat_message_length)
                            ))
                        }
                        // Whitespace-only text still enables the button; the send handler rejects
                        // it after trimming.
                        if (s == null || s.isEmpty()) {
                            sendButton?.isEnabled = false
                            sendButton?.setImageResource(R.drawable.ic_send_disabled)
                        } else {
                            sendButton?.isEnabled = true
                            sendButton?.setImageResource(R.drawable.ic_send_enabled)
                        }
                    }
                })
            }

            premiumBadge = view.findViewById(R.id.premium_badge)
            // Subclass hook, called only after the shared views are bound.
            bindExtraViews(view)
        }
        // Assumes the host is a LiveStreamActivity, or the cast throws. Visibility changes go to
        // the two keyboard hooks.
        KeyboardEventListener(activity as LiveStreamActivity) { isVisible ->
            if (isVisible) {
                onKeyboardShown()
            } else {
                onBeforeKeyboardHidden()
            }
        }
    }

    /**
     * Opens the input row and asks for the keyboard on whichever view took focus. The back-key
     * listener is installed only if some view has focus.
     */
    fun showKeyboardAndFocus() {
        val activity = activity ?: return
        inputContainer?.visibility = View.VISIBLE
        messageInput?.requestFocus()
        val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = activity.currentFocus
        if (view != null) {
            inputManager.showSoftInput(view, 0)
            setEditTextBackButtonClickListener()
        }
    }

    /**
     * Sets chatHidden at once but makes the list visible only when the 200 ms animation ends, then
     * scrolls to the newest message.
     */
    fun showChat() {
        chatHidden = false
        ViewAnimations.animateIn(200L, object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                messageList?.visibility = View.VISIBLE
                val chatStateVal = chatState
                if (chatStateVal != null) {
                    val count = chatStateVal.messages.size
                    if (count > 0) {
                        messageList?.smoothScrollToPosition(count - 1)
                    }
                }
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        }, messageList)
    }

    /**
     * Called on the timer thread. State is set before the post so later ticks see the slot as
     * taken, and the view work runs on the UI thread.
     */
    private fun scheduleJoinAnimation(msg: LiveStreamChannelMessageItem, gifterMessage: View?) {
        // Without a container, nothing is marked, and the next tick tries again.
        gifterMessage ?: return
        lastJoinTime = System.currentTimeMillis()
        joinPending = true
        gifterMessage?.post {
            showJoinedMessage(gifterMessage, msg)
        }
    }

    /**
     * The host must be a LiveStreamActivity. Listeners are registered before chatState is
     * assigned, so callbacks arriving in between find a null chatState.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val streamActivity = activity as LiveStreamActivity
        streamActivity.setMessageListener(object : ChatEventListener {
            override fun onJoinedMessage(joinedMessage: LiveStreamChannelMessageItem) {
                // Messages flagged not to show in chat are never queued.
                if (!joinedMessage.showInChat) return
                this@BaseLiveStreamFragment.runWithLock {
                    // A user already queued or on screen is skipped. A message without a user id
                    // is always queued because contains(null) is false and nothing is added for
                    // it.
                    if (recentActorIds.contains(joinedMessage.actTaker?.userId)) return@runWithLock
                    joinedMessage.actTaker?.userId?.let { recentActorIds.add(it) }
                    pendingJoinMessages.add(joinedMessage)
                }
            }

            // Removes every message by the blocked user from the activity's list and redraws the
            // whole adapter.
            override fun onBlockUser(userId: String) {
                val toRemove = mutableListOf<LiveStreamChannelMessageItem>()
                streamActivity.runOnUiThread {
                    // Runs on the UI thread; if another update holds messageLock for 500 ms, the
                    // block is not applied to the list.
                    if (!messageLock.tryLock(500, TimeUnit.MILLISECONDS)) return@runOnUiThread
                    try {
                        val size = streamActivity.messages.size
                        for (i in 0 until size) {
                            val it = streamActivity.messages[i]
                            if (it.actTaker?.userId == userId) {
                                toRemove.add(streamActivity.messages[i])
                            }
                        }
                        // Removal happens after the scan, so the list is not changed while it is
                        // being indexed.
                        streamActivity.messages.removeAll(toRemove)
                        messageAdapter?.notifyDataSetChanged()
                        if (streamActivity.messages.size > 0) {
                            messageList?.smoothScrollToPosition(streamActivity.messages.size - 1)
                        }
                        toRemove.clear()
                    } finally {
                        messageLock.unlock()
                    }
                }
            }

            // data is not read here; the insertion is notified at the last index of the activity's
            // messages list, so the message must already be there.
            override fun onNewMessage(data: LiveStreamChannelMessageItem) {
                streamActivity.runOnUiThread {
                    if (!messageLock.tryLock(500, TimeUnit.MILLISECONDS)) return@runOnUiThread
                    try {
                        // Keeps the list near 100 entries: with 101 after an append, the oldest is
                        // removed and the adapter told first, leaving 100.
                        if (streamActivity.messages.size > 100) {
                            streamActivity.messages.removeAt(0)
                            messageAdapter?.notifyItemRemoved(0)
                        }
                        messageAdapter?.notifyItemInserted(streamActivity.messages.size - 1)
                        messageList?.smoothScrollToPosition(streamActivity.messages.size - 1)
                    } finally {
                        messageLock.unlock()
                    }
                }
            }
        })
        // Stats updates arrive off the UI thread, so the view update is posted to it.
        streamActivity.setStatsListener(object : StreamStatsListener {
            override fun onStatsUpdated() {
                streamActivity.runOnUiThread { updateStreamStats() }
            }
        })
        // Call events become notification cards; onDismiss removes the first call card.
        streamActivity.setDirectCallListener(object : DirectCallListener {
            override fun onReceived(callee: VideoChatDirectCalleeInfo) {
                notificationAdapter?.addItem(LiveStreamCalleeItem(callee))
            }
            override fun onStarted(caller: VideoChatDirectCallerInfo) {
                val streamerInfo = chatState?.streamerInfo
                if (streamerInfo != null) {
                    // The caller card needs the streamer's user info; without it, no card is
                    // added.
                    streamerInfo.streamerUserInfo?.let { streamerUserInfo ->
                        notificationAdapter?.addItem(LiveStreamCallerItem(streamerUserInfo, caller))
                    }
                }
            }
            override fun onDismiss() {
                notificationAdapter?.removeFirstCall()
            }
        })
        streamActivity.setNotificationListener(object : NotificationListener {
            override fun onNotification(message: String) {
                notificationAdapter?.addItem(LiveStreamTextItem(message))
            }
            // titleText serves as the reconnecting indicator.
            override fun onReconnecting() {
                streamActivity.runOnUiThread { titleText?.visibility = View.VISIBLE }
            }
            override fun onConnected() {
                streamActivity.runOnUiThread { titleText?.visibility = GONE }
            }
        })
        streamActivity.setMicrophoneListener(object : MicrophoneListener {
            override fun onMicrophoneAction() {
                this@BaseLiveStreamFragment.updateAudioState()
            }
        })
        // Started on every attach; it only touches views through containers and posts, so it is
        // safe to run before a view exists.
        startJoinPoller()
        streamActivity.configureWindow()
        // Assigned last; initializeView and the stream type collector depend on it.
        chatState = streamActivity
    }

    /**
     * Layout inflated by onCreateView; its root must be a ViewGroup.
     */
    abstract fun getLayoutResId(): Int

    /**
     * Called at the end of initializeView when chatState is set, for subclass-specific views.
     */
    abstract fun bindExtraViews(view: View)
    /**
     * Called for each stream type collected, after the premium badge is updated.
     */
    open fun onStreamTypeChanged(streamType: StreamType) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startCollectingStreamType()
    }

    /**
     * Collection restarts each time the lifecycle reaches STARTED and is cancelled when it drops
     * below.
     */
    private fun startCollectingStreamType() {
        this@BaseLiveStreamFragment.lifecycleScope.launch {
            this@BaseLiveStreamFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // If chatState is not yet set, this STARTED period collects nothing; the next
                // start tries again.
                val adapter = this@BaseLiveStreamFragment.chatState ?: return@repeatOnLifecycle
                // A null eventFlow also means nothing is collected.
                adapter.eventFlow?.collect { streamType ->
                    this@BaseLiveStreamFragment.applyStreamType(streamType)
                    this@BaseLiveStreamFragment.onStreamTypeChanged(streamType)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to container here; the fragment manager adds it.
        val view = inflater.inflate(getLayoutResId(), container, false) as ViewGroup
        rootView = view
        initializeView(view)
        // Throws if the host is not an AppCompatActivity; the action bar is hidden for the
        // full-screen stream.
        val supportActionBar = if (activity != null) (activity as AppCompatActivity?)!!.supportActionBar else null
        supportActionBar?.hide()
        return view
    }

    /**
     * The adapters outlive the view (they are not cleared in onDestroyView), so they are destroyed
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        messageAdapter?.destroy()
        notificationAdapter?.destroy()
        messageAdapter = null
        notificationAdapter = null
    }

    /**
     * Messages may have built up in the activity before the view existed, so the whole range is
     * rebound and scrolled to the end; stats and audio state are refreshed the same way.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val streamInfo = chatState
        if (streamInfo != null) {
            messageAdapter?.notifyItemRangeChanged(0, streamInfo.messages.size)
            if (streamInfo.messages.size > 0) {
                messageList?.smoothScrollToPosition(streamInfo.messages.size - 1)
            }
            updateStreamStats()
            updateAudioState()
        }
    }

    /**
     * The muted label shows whenever the stream has no audio.
     */
    private fun updateAudioState() {
        val streamInfo = chatState
        streamInfo?.let {
            val audioVideoState = it.audioVideoState
            audioMutedText?.visibility = if (audioVideoState.gotAudio) GONE else View.VISIBLE
        }
    }

    /**
     * Fills up to three gifter avatars in order and the viewer count. Missing slots get null; with
     * two gifters, avatars 1 and 2 get URLs and avatar 3 gets null.
     */
    open fun updateStreamStats() {
        val stats = chatState
        if (stats != null) {
            val liveStream = stats.currentStreamInfo.liveStreamStats
            // Writes the stats to standard output on every update.
            val statsStr = "StreamStats $liveStream"
            println(statsStr)
            var gifter1: String? = null
            var gifter2: String? = null
            var gifter3: String? = null
            val gifters = liveStream.topGifters
            if (gifters.size >= 1) {
                gifter1 = gifters[0].urlSmallSquare()
                if (gifters.size >= 2) {
                    gifter2 = gifters[1].urlSmallSquare()
                    if (gifters.size >= 3) {
                        gifter3 = gifters[2].urlSmallSquare()
                    }
                }
            }
            topGifterAvatar1?.setImageURI(gifter1)
            topGifterAvatar2?.setImageURI(gifter2)
            topGifterAvatar3?.setImageURI(gifter3)
            viewerCountText?.text = liveStream.activeViewers.toString()
        }
    }

    /**
     * The premium badge shows only for StreamType.PREMIUM.
     */
    private fun applyStreamType(type: StreamType) {
        premiumBadge?.visibility = if (type == StreamType.PREMIUM) View.VISIBLE else GONE
    }

    /**
     * The entry in predefinedMessages for the message type is the template and must be a String.
     * parseColor throws on malformed colours in the message.
     */
    private fun bindJoinedMessage(view: View, msg: LiveStreamChannelMessageItem) {
        // The container is reused across messages, so each field is rebound here.
        val text = view.findViewById<TextView>(R.id.text)
        val avatar = view.findViewById<SimpleDraweeView>(R.id.image)
        // The !! throws if the message has no background or text colour.
        view.background = createBubbleBackground(msg.joinedBackgroundColor!!)
        avatar?.setImageURI(msg.actTaker?.image?.toString())
        // A null showAvatar counts as false.
        if (avatar != null) avatar.visibility = if (msg.showAvatar == true) View.VISIBLE else GONE
        if (text != null) text.setTextColor(Color.parseColor(msg.joinedTextColor!!))
        // Outside RTL locales text is forced left to right; in RTL it follows the locale.
        if (!RtlDrawableUtils.isRtl(context)) {
            text.textDirection = View.TEXT_DIRECTION_LTR
        } else {
            text.textDirection = View.TEXT_DIRECTION_LOCALE
        }
        // If predefinedMessages has no entry for the type, the text view keeps the text from the
        // container's previous message.
        chatState?.predefinedMessages?.get(msg.type)?.let {
            text.text = buildActorMessage(
                msg.actTaker,
                it as String,
                Color.parseColor(msg.joinedNameColor)
            )
        }
        view.setOnClickListener(null)
    }

    /**
     * On back-key release, only the keyboard is hidden. Returning false leaves the event
     * unconsumed, so other back handling still sees it.
     */
    private fun onBackKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && activity != null) {
            hideKeyboard()
        }
        return false
    }

    /**
     * Makes the input focusable and takes focus before adding the key listener. hideKeyboard
     * removes the listener again.
     */
    fun setEditTextBackButtonClickListener() {
        messageInput?.apply {
            isFocusableInTouchMode = true
            requestFocus()
            setOnKeyListener { v, keyCode, event -> onBackKey(v, keyCode, event) }
        }
    }

    /**
     * Counts as a tap when movement on both axes is under 10 px. The view's own click and touch
     * handling still run afterwards, and its result is returned.
     */
    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            // One pair of fields serves all views, so a gesture that starts on one view and ends
            // on another compares across them.
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                touchDownY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // Example: down at (50,50) and up at (58,45) moves 8 and 5 px, both under 10, so
                // it is a tap.
                if (abs(touchDownX - event.x) < 10 && abs(touchDownY - event.y) < 10) {
                    // When the keyboard is open, a tap only closes it. Otherwise a tap on the chat
                    // container or message list toggles the chat.
                    when {
                        keyboardVisible -> hideKeyboard()
                        !keyboardVisible && chatHidden && view.id == R.id.close_button -> showChat()
                        view.id == R.id.chat_container || view.id == R.id.rv_message_list -> {
                            if (chatHidden) showChat() else hideChat()
                        }
                    }
                }
            }
        }
        // Non-clickable views get performClick so accessibility sees the tap; clickable ones click
        // through onTouchEvent.
        if (event.action == MotionEvent.ACTION_UP && !view.isClickable) view.performClick()
        return view.onTouchEvent(event)
    }

    /**
     * The container for the current or next join message.
     */
    private fun getActiveContainer(): View? =
        if (isExpanded) expandedContainer else collapsedContainer

    /**
     * Moves the slide-out onto the UI thread; with no container the message stays on the queue.
     */
    private fun scheduleDequeue(view: View?) {
        view ?: return
        view.post { dequeueAndAnimate(view) }
    }

    /**
     * The slide-out listener resets lastJoinTime to 0, hides the view and clears leaveAnimating,
     * and the next poller tick can then show the next queue head.
     */
    private fun dequeueAndAnimate(msgView: View) {
        leaveAnimating = true
        val anim = slideOutAnimation
        // Set before the animation starts because the shared animation keeps only the latest
        // listener.
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                msgView.visibility = GONE
                joinedMessage = null
                lastJoinTime = 0
                leaveAnimating = false
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })
        // Polls the message that was on screen and frees its user id, so a later join from that
        // user is queued again.
        runWithLock {
            joinedMessage = pendingJoinMessages.poll()
            joinedMessage?.actTaker?.userId?.let { recentActorIds.remove(it) }
        }
        // Flipped before the slide-out starts, so the next message goes to the other container
        // while this one leaves.
        isExpanded = !isExpanded
        msgView.startAnimation(anim)
    }

    /**
     * Binds, shows and slides in the message; joinPending clears when the slide-in ends.
     */
    private fun showJoinedMessage(view: View, msg: LiveStreamChannelMessageItem) {
        bindJoinedMessageOnUi(view, msg)
        val anim = slideInAnimation
        view.visibility = View.VISIBLE
        view.startAnimation(anim)
        // The listener is attached after startAnimation and replaces the shared animation's
        // previous one.
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                joinPending = false
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Called from a posted runnable, so this is already on the UI thread and runOnUiThread runs it
     * at once. With no activity, binding is skipped but the container still slides in.
     */
    private fun bindJoinedMessageOnUi(view: View, msg: LiveStreamChannelMessageItem) {
        activity?.runOnUiThread { bindJoinedMessage(view, msg) }
    }

}
