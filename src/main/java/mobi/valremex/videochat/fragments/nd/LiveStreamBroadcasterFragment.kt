/*
 * Runs the broadcaster's controls on top of a live stream: end, back, leave and close buttons, a
 * tag label and a premium badge, all driven by chatState from BaseLiveStreamFragment.
 * bindExtraViews wires the views once. The diamond, tag and badge views are kept in nullable
 * fields, which onDestroyView clears, so later updateStreamStats or onStreamTypeChanged calls do
 * nothing until the views are bound again. A stream-type change only flips the badge's visibility;
 * the badge content built at bind time is not rebuilt.
 */
package mobi.valremex.videochat.fragments.nd

import mobi.valremex.R
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import app.core.PremiumBlinker
import mobi.valremex.videochat.activities.nd.LiveStreamActivity
import mobi.valremex.videochat.dialogs.LiveStreamEndStreamConfirmDialog
import tr.com.pelmelin.videochat.livestream.enumerations.StreamType
import tr.com.pelmelin.videochat.livestream.pojos.TagItem
import listeners.ClickListener

class LiveStreamBroadcasterFragment : BaseLiveStreamFragment() {

    private var diamondCountView: TextView? = null
    private var streamTagView: TextView? = null
    private var streamTags: List<TagItem>? = null
    private var premiumBadgeView: ComposeView? = null


    /**
     * The badge shows only while the stream can switch to premium and is PUBLIC. If chatState is
     * null, it is hidden.
     */
    fun updatePremiumVisibility(streamType: StreamType) {
        // Compares by identity (===), which for enum constants matches equality. The badge shows
        // only for PUBLIC while the state allows switching; for any other type it is set to GONE.
        premiumBadgeView?.visibility =
            if (chatState?.canSwitchToPremiumStream() == true && streamType === StreamType.PUBLIC) {
                VISIBLE
            } else {
                GONE
            }
    }

    /**
     * If chatState is null at this point, setupComposeView is never reached, so premiumBadgeView
     * stays null and updatePremiumVisibility has no effect for the life of this view.
     */
    override fun bindExtraViews(view: View) {
        initEndConfirmButton(view)
        initBackButton(view)
        initEndStreamButton(view)
        initLeaveButton(view)

        // Stream tags
        initStreamTags(view)

        initPremiumView(view)
    }

    override fun onStreamTypeChanged(streamType: StreamType) {
        updatePremiumVisibility(streamType)
    }

    /**
     * After this, the ?. calls in updateStreamStats and updatePremiumVisibility become no-ops, so
     * the destroyed view hierarchy is not kept or updated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        diamondCountView = null
        streamTagView = null
        premiumBadgeView = null
    }

    /**
     * diamondCountView points at the end-stream button (see initEndStreamButton), so the total
     * diamonds count is written as that button's text, for example "120".
     */
    override fun updateStreamStats() {
        super.updateStreamStats()
        chatState?.let { state ->
            diamondCountView?.text = state.currentStreamInfo.liveStreamStats.totalDiamonds.toString()
        }
    }

    private fun initEndStreamButton(view: View) {
        val endStreamButton = view.findViewById<TextView>(R.id.liveStreamEndStream)
        endStreamButton.setOnClickListener(object : ClickListener() {
            // Resets the chat state and hides the input, the same action as the leave button.
            override fun onViewClick(v: View) {
                chatState?.resetState()
                dismissInput()
            }
        })
        diamondCountView = endStreamButton
    }

    private fun initPremiumView(view: View) {
        // The current value of eventFlow is cast to StreamType and passed in once, so the composed
        // badge reflects the type at bind time only.
        chatState?.let { state ->
            val flow = state.eventFlow.value as StreamType
            setupComposeView(view, flow)
        }
    }

    private fun setupComposeView(view: View, streamType: StreamType) {
        val premiumBadgeView = view.findViewById<ComposeView>(R.id.premiumBadgeView)
        chatState?.let { state ->
            premiumBadgeView.apply {
                setContent {
                    // The condition is checked against the captured streamType; tapping the
                    // blinker calls reconnect on the state.
                    if (state.canSwitchToPremiumStream() && streamType === StreamType.PUBLIC) {
                        PremiumBlinker { state.reconnect() }
                    }
                }
            }
        }

        this@LiveStreamBroadcasterFragment.premiumBadgeView = premiumBadgeView
    }

    private fun initBackButton(view: View) {
        val backButton = view.findViewById<ImageView>(R.id.liveStreamLeave)
        backButton.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                // Unlike the end and leave buttons, this one pauses the stream instead of
                // resetting the state.
                chatState?.pauseStream()
                dismissInput()
            }
        })
    }

    private fun initLeaveButton(view: View) {
        val leaveButton = view.findViewById<ImageView>(R.id.liveStreamValidation)
        leaveButton.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                chatState?.resetState()
                dismissInput()
            }
        })
    }

    /**
     * Only the first tag is shown, formatted through broadcasting_tag; for example, tags [A, B]
     * display only A. An empty list hides the label, and a null list leaves its layout visibility
     * unchanged.
     */
    private fun initStreamTags(view: View) {
        val state = chatState
        val streamStats = state?.currentStreamInfo?.liveStreamStats

        streamTags = streamStats?.streamTagList

        val tagView = view.findViewById<TextView>(R.id.liveStreamTags)
        streamTags?.let {
            if (it.isNotEmpty()) {
                tagView?.apply {
                    tagView.visibility = VISIBLE
                    text = tagView.resources.getString(R.string.broadcasting_tag, it[0].value)
                }
            } else {
                tagView?.visibility = GONE
            }
        }

        this@LiveStreamBroadcasterFragment.streamTagView = tagView
    }

    override fun getLayoutResId(): Int {
        return R.layout.view_nd_manage_private_call_streams
    }

    private fun initEndConfirmButton(view: View) {
        val endCallButton = view.findViewById<ImageView>(R.id.iv_close)
        endCallButton.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                // When the fragment is detached, activity is null and the click does nothing.
                // Otherwise any open bottom sheets are dismissed before the confirmation dialog is
                // shown.
                val activity = activity as LiveStreamActivity?
                if (activity != null) {
                    activity.dismissBottomSheets()
                    showDialog(LiveStreamEndStreamConfirmDialog())
                }
            }
        })
    }
}
