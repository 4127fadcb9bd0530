package tr.com.pelmelin.videochat.livestream.messaging

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps one messaging manager per RTM channel and reuses it
 * instead of reconnecting every time the channel is requested again.
 */
internal object RtmChannelManager {

    private val channels: HashMap<String, RtmChannelInstance> = hashMapOf()
    private var activeChannelName: String = ""

    /**
     * Uses the channels map as a singleton
     * to only create a manager once per channel
     *
     * @param rtmChannelName For checking active and retrieving channel
     */
    fun getChannelManager(
        userId: String,
        rtmUsername: String,
        rtmToken: String,
        rtmChannelName: String,
        creationDateTimeStamp: Long,
        listener: ChannelMessagingListener
    ): ChannelMessagingManager {
        // Leaving first means that requesting the active channel again marks it and then reuses it
        // at once, which cancels that pending clear.
        leaveChannel(rtmChannelName = activeChannelName) // mark the previous channel for clearing and drop its listener
        activeChannelName = rtmChannelName
        val messagingManager: ChannelMessagingManager

        if (channels.containsKey(rtmChannelName)) {
            val channel = channels[rtmChannelName]!!
            // Reading through the getter rather than managerInternal cancels any pending clear job
            // and stops the scheduled clear.
            messagingManager = channel.messagingManager
            println("Getting message manager ${rtmChannelName}")
            messagingManager.listener = listener
            // A reused manager is not constructed again, so the new listener is told of the join
            // here.
            messagingManager.listener?.onJoinedChannel()
        } else {
            messagingManager = ChannelMessagingManager(
                userId = userId,
                rtmUsername = rtmUsername,
                rtmToken = rtmToken,
                channelName = rtmChannelName,
                creationDateTimeStamp = creationDateTimeStamp,
                listener = listener
            )
            channels[rtmChannelName] = RtmChannelInstance(channelName = rtmChannelName, managerInternal = messagingManager)
        }

        return messagingManager

    }

    fun leaveChannel(rtmChannelName: String) {
        if (channels.containsKey(rtmChannelName)) {
            val channel = channels[rtmChannelName]!!
            channel.markForClear()
        }
    }

    class RtmChannelInstance(
        val channelName: String,
        private val managerInternal: ChannelMessagingManager
    ) {

        var job: Job? = null
        var shouldStillRun: Boolean = true
        val messagingManager: ChannelMessagingManager
            get() {
                println("Getting message manager ${channelName}, job isNull ${job == null}")
                job?.cancel()
                shouldStillRun = false
                return managerInternal
            }

        fun markForClear() {
            managerInternal.listener = null
            shouldStillRun = true
            println("Cleared message listener")

            // clear the manager unless it is requested again within 5 seconds
            job?.cancel()
            job = MainScope().launch {
                delay(5000)
                // True means the channel was not requested again; the messagingManager getter sets
                // it false to keep the manager.
                if (!shouldStillRun) return@launch
                managerInternal.clear()
                // Removing the entry makes the next request for this channel build a fresh
                // manager.
                channels.remove(channelName)
                println("Cleared messaging manager")
            }
        }

    }

}
