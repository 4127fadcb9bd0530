package livestream.notifications

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core2.AppUtils
import listeners.ClickListener
import livestream.controls.LiveStreamView
import mobi.valremex.R
import mobi.valremex.customviews.UserAvatarView
import mobi.valremex.videochat.pojos.LiveStreamCalleeNotification
import mobi.valremex.videochat.pojos.LiveStreamCallerNotification
import mobi.valremex.videochat.pojos.LiveStreamNotification
import mobi.valremex.videochat.pojos.LiveStreamTextNotification
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

/**
 * Instances are built through create() in the companion object.
 */
class LiveStreamNotificationAdapter private constructor(context: Context, streamManager: LiveStreamView) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    private var context: Context? = context
    private var streamManager: LiveStreamView? = streamManager
    private val items: MutableList<LiveStreamNotification> = ArrayList()
    private val lock = ReentrantLock()
    private var timer: Timer? = Timer()
    private var cleanupTask: TimerTask? = null
    /**
     * Clears the references the click listeners use and stops the cleanup timer, so no more expiry
     * checks run after this.
     */
    fun destroy() {
        context = null
        streamManager = null
        cleanupTask?.cancel()
        cleanupTask = null
        timer?.cancel()
        timer = null
    }

    override fun getItemViewType(position: Int): Int {
        // This `when` has no else branch, so every LiveStreamNotification subtype must be listed
        // here. The numbers 1–3 must match the cases in onCreateViewHolder and onBindViewHolder.
        return when (items[position]) {
            is LiveStreamTextNotification -> 1
            is LiveStreamCalleeNotification -> 2
            is LiveStreamCallerNotification -> 3
        }
    }

    fun addItem(item: LiveStreamNotification) {
        runLocked {
            items.add(item)
            val index = items.size - 1
            val handler = Handler(Looper.getMainLooper())
            // The list is changed at once under the lock, but RecyclerView must be notified on the
            // main thread, so the notify call is posted there and runs later.
            handler.post {
                runLocked {
                    // The index is read when the item was added, not when the posted block runs.
                    notifyItemInserted(index)
                }
            }
        }
    }

    private fun bindCalleeViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = holder as CalleeNotificationVH
        val item = items[position] as LiveStreamCalleeNotification
        // Load user photo.
        d.avatarView.bind(item.callInfo.callInfoMe.photo,
            false, false,
            false, true, false)
        // User's name.
        d.nameView.text = item.callInfo.callInfoMe.realDisplayName
        // Indicator showing whether user is followed or not.
        val followingView = d.followingView
        // Both branches set the visibility because holders are recycled. A holder last bound to a
        // liked user would otherwise stay VISIBLE.
        if (item.callInfo.callInfoMe.isLiked) {
            followingView.visibility = View.VISIBLE
        } else {
            followingView.visibility = View.GONE
        }
        // Decline incoming call.
        d.declineButton.setOnClickListener(object : ClickListener() {
            override fun onClick(view: View) {
                streamManager?.declineCall()
                // Remove the item.
                if (d.absoluteAdapterPosition != -1) {
                    removeItemAt(d.absoluteAdapterPosition)
                }
            }
        })
        // Accept incoming call.
        d.acceptButton.setOnClickListener(object : ClickListener() {
            override fun onClick(view: View) {
                // Remove the item.
                if (d.absoluteAdapterPosition != -1) {
                    removeItemAt(d.absoluteAdapterPosition)
                }
                // Hand the caller's video channel to the manager.
                streamManager?.acceptCall(item.callInfo.callInfoMe.videoChannel)
            }
        })
    }

    private fun bindCallerViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = holder as CallerNotificationVH
        val item = items[position] as LiveStreamCallerNotification
        // Load user photo.
        d.avatarView.bind(item.user.photo, false, false,
            false, true, false)
        // User's name.
        d.nameView.text = item.user.realDisplayName
        // Whether followed.
        val followingView = d.followingView
        if (item.userInfo.attributes?.isFollowing == true) {
            followingView.visibility = View.VISIBLE
        } else {
            followingView.visibility = View.GONE
        }
        // Cancel the call or decline.
        d.cancelButton.setOnClickListener(object : ClickListener() {
            override fun onClick(view: View) {
                // Decline the incoming call.
                streamManager?.declineCall()
                // Remove the item.
                if (d.absoluteAdapterPosition != -1) {
                    removeItemAt(d.absoluteAdapterPosition)
                }
            }
        })
    }

    private fun bindTextViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val d = holder as TextNotificationVH
        val item = items[position] as LiveStreamTextNotification
        d.textView.text = item.text
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            bindTextViewHolder(holder, position)
        } else if (getItemViewType(position) == 2) {
            bindCalleeViewHolder(holder, position)
        } else if (getItemViewType(position) == 3) {
            bindCallerViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(AppUtils.wrapContext(context))
        when (viewType) {
            2 -> {
                val itemView = inflater.inflate(R.layout.live_stream_call_notification_callee, parent, false)
                return CalleeNotificationVH(itemView)
            }
            3 -> {
                val itemView = inflater.inflate(R.layout.live_stream_call_notification_caller, parent, false)
                return CallerNotificationVH(itemView)
            }
            else -> {
                val itemView = inflater.inflate(R.layout.live_stream_text_notification, parent, false)
                return TextNotificationVH(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Removes only the earliest callee or caller item and leaves text items in place. If there is
     * no call item, nothing changes.
     */
    fun removeFirstCall() {
        runLocked {
            for (i in items.indices) {
                val notification = items[i]
                if (notification is LiveStreamCalleeNotification || notification is LiveStreamCallerNotification) {
                    // Stop after this removal, because the indices of later items have shifted.
                    items.removeAt(i)
                    Handler(Looper.getMainLooper()).post { runLocked { notifyItemRemoved(i) } }
                    break
                }
            }
        }
    }

    fun removeItemAt(position: Int) {
        runLocked {
            items.removeAt(position)
            val handler = Handler(Looper.getMainLooper())
            handler.post { runLocked { notifyItemRemoved(position) } }
        }
    }

    /**
     * Both the callers' threads and the posted main-thread blocks use this. Because the lock is
     * reentrant, a thread that already holds it can call this again.
     */
    private fun runLocked(block: () -> Unit) {
        try {
            // Wait at most one second for the lock.
            lock.tryLock(1000, TimeUnit.MILLISECONDS)
            block.invoke()
        } finally {
            if (lock.isHeldByCurrentThread) lock.unlock()
        }
    }

    internal inner class TextNotificationVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.tv_notification_text)

    }

    internal inner class CalleeNotificationVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatarView: UserAvatarView = itemView.findViewById(R.id.uav_avatar)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val followingView: TextView = itemView.findViewById(R.id.tv_following)
        val declineButton: ImageView = itemView.findViewById(R.id.iv_decline_call)
        val acceptButton: TextView = itemView.findViewById(R.id.tv_accept_call)
    }

    internal inner class CallerNotificationVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatarView: UserAvatarView = itemView.findViewById(R.id.uav_avatar)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val followingView: TextView = itemView.findViewById(R.id.tv_following)
        val cancelButton: ImageView = itemView.findViewById(R.id.iv_cancel_call)
    }

    companion object {
        fun create(context: Context, streamManager: LiveStreamView): LiveStreamNotificationAdapter {
            return LiveStreamNotificationAdapter(context, streamManager)
        }
    }

    init {
        // Check for the lifetime of the notification.
        val task = object : TimerTask() {
            override fun run() {
                // Remove the first expired item.
                runLocked {
                    val size = items.size
                    for (i in 0 until size) {
                        val notification = items[i]
                        // The timestamp is treated as an expiry time: an item is due once the current
                        // time reaches or passes it.
                        if (notification.timestamp <= System.currentTimeMillis()) {
                            // Delete this item.
                            removeItemAt(i)
                            // Stop after one removal, since removing shifts later items down and the
                            // size captured before the loop no longer matches the list.
                            break
                        }
                    }
                }
            }
        }
        cleanupTask = task
        // The first check runs one second after construction and then every second on the Timer's
        // own thread. Each tick removes at most one expired item, so three items that expire
        // together are cleared over three ticks.
        timer?.scheduleAtFixedRate(task, 1000, 1000)
    }
}
