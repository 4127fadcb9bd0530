/*
 * Shows the setup screen before a live stream starts: the user's avatar, a horizontal row of
 * stream tags, public and premium stream-type tabs, and a gift picker child fragment that starts
 * hidden. onAttach keeps the host activity as a LiveStreamView, and every button, tab and gift
 * choice forwards to it with safe calls, so they do nothing once onDestroy clears it. onCreate
 * reads the arguments, adds the gift fragment and builds the tab list before onCreateView wires
 * the views, so carouselItems is set by the time the tab selector composes. Tag choices live in
 * tagSelections and go to startStream as the list of selected tags. A local broadcast receiver is
 * active only while the fragment is resumed.
 */
package app.callwaiting

import mobi.valremex.R
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.videochat.calls.CallFlowHelper
import com.facebook.drawee.view.SimpleDraweeView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.core2.AppUtils
import ui.dialogs.DialogExtensionsKt.isFragmentUnavailable
import gifts.GiftListProvider
import listeners.ClickListener as BaseClickListener
import livestream.controls.LiveStreamView
import app.chat.media.EvictingQueue
import app.chat.media.ResultCallback2
import mobi.valremex.app.CoreApplication
import mobi.valremex.pojos.GiftItem
import app.model.TabItem
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.livestream.pojos.TagItem

class LiveStreamPreviewFragment : Fragment() {
    companion object {
        /**
         * Packs the photo URL and both tab flags under the keys that onCreate reads back.
         */
        fun newInstance(
            photoUrl: String?,
            initialItems: ArrayList<GiftItem>?,
            premiumStreamTabEnabled: Boolean,
            publicStreamTabEnabled: Boolean
        ): LiveStreamPreviewFragment {
            val fragment = LiveStreamPreviewFragment()

            val arguments = Bundle()
            arguments.putString("photoUrl", photoUrl)
            arguments.putBoolean("premiumStreamTabEnabled", premiumStreamTabEnabled)
            arguments.putBoolean("publicStreamTabEnabled", publicStreamTabEnabled)
            fragment.setArguments(arguments)

            return fragment
        }
    }

    /**
     * Set from the host activity in onAttach and cleared in onDestroy; every use is a safe call,
     * so actions after onDestroy do nothing.
     */
    private var streamManager: LiveStreamView? = null
    private var photoUrl: String? = null
    private var premiumStreamTabEnabled = false
    /**
     * Public defaults to on, matching the fallback onCreate uses when there are no arguments.
     */
    private var publicStreamTabEnabled = true

    /**
     * Created in loadCoreGiftFragment only when premium gift options exist; otherwise it stays
     * null and the show and hide helpers do nothing.
     */
    private var coreGiftFragment: CoreGiftFragment? = null
    /**
     * Assigned in onCreate by buildStreamTypeTabs; it must be set before
     * initializeStreamTypeSelection composes, or the lateinit read throws.
     */
    private lateinit var carouselItems: ArrayList<TabItem>
    private lateinit var selectedTags: EvictingQueue<Int>
    /**
     * One entry per stream tag, rebuilt in TagAdapter's init; list order matches adapter
     * positions.
     */
    private val tagSelections = mutableListOf<TagSelection>()

    /**
     * Registered in onResume and unregistered in onPause. On any matching broadcast it disconnects
     * the stream first, then hands over to CallFlowHelper.checkCall2.
     */
    private var videoCallReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            streamManager?.disconnect()
            CallFlowHelper.checkCall2(context)
        }
    }

    /**
     * Uses the shared slide animations. It does nothing when no gift fragment exists or when
     * isCoreGiftFragmentShown reports true.
     */
    private fun showCoreGiftFragment() {
        if (!isCoreGiftFragmentShown) {
            val fragment = coreGiftFragment
            if (fragment != null) {
                commitSafely(coreGiftFragmentTransaction().show(fragment))
            }
        }
    }

    /**
     * Starts the stream with the currently selected tags plus the chosen gift's id; a null gift
     * passes a null id.
     */
    private fun notifySelectedTags(selectedGift: GiftItem?) {
        streamManager?.startStream(
            tagSelections.filter { filter -> filter.isSelected }
                .map { tagSelection -> tagSelection.tag },
            selectedGift?.getId()
        )
    }

    private fun unregisterVideoCallReceiver() {
        LocalBroadcastManager.getInstance(AppUtils.nonNullContext(context))
            .unregisterReceiver(videoCallReceiver)
    }

    // Falls back to a state-loss commit when the regular commit fails.
    private fun commitSafely(transaction: FragmentTransaction) {
        try {
            transaction.commit()
        } catch (e: Exception) {
            // If commitAllowingStateLoss also throws, the error is only recorded to Crashlytics
            // and the transaction is dropped.
            try {
                transaction.commitAllowingStateLoss()
            } catch (fallbackException: Exception) {
                FirebaseCrashlytics.getInstance().recordException(fallbackException)
            }
        }
    }

    /**
     * Used by both show and hide. Unlike loadCoreGiftFragment, the exit animation here is
     * slide_out_bottom.
     */
    private fun coreGiftFragmentTransaction(): FragmentTransaction {
        return childFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_bottom,
                R.anim.slide_out_bottom,
                R.anim.slide_in_bottom_pop,
                R.anim.slide_out_bottom
            )
    }

    /**
     * Runs on every onCreateView. A recreated view therefore gets fresh listeners and a new
     * TagAdapter, which resets all tag selections.
     */
    private fun initializeView(root: View) {
        loadAvatar(root)
        initializeConfirmButton(root)
        initializeStartButton(root)
        initializeBackButton(root)
        initializeTagList(root)
        initializeStreamTypeSelection(root)
    }

    /**
     * Derived from isFragmentUnavailable on the gift fragment; false whenever no gift fragment
     * exists.
     */
    private val isCoreGiftFragmentShown: Boolean
        get() {
            val fragment = coreGiftFragment
            return fragment != null  && isFragmentUnavailable(fragment)
        }

    private fun hideCoreGiftFragment() {
        if (!isCoreGiftFragmentShown) {
            val fragment = coreGiftFragment
            if (fragment != null)  {
                commitSafely(coreGiftFragmentTransaction().hide(fragment))
            }
        }
    }

    /**
     * onAttach runs before onCreate, so streamManager is already set when loadCoreGiftFragment
     * asks for premium gift options. The cast throws if the host is not a LiveStreamView.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        streamManager = activity as LiveStreamView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        VideoChatConfigurationManager.getInstance().isUserInLiveStream = true

        photoUrl = arguments?.getString("photoUrl")

        // Depends only on streamManager, not on the tab flags read below it.
        loadCoreGiftFragment()

        premiumStreamTabEnabled = arguments?.getBoolean("premiumStreamTabEnabled") ?: false
        publicStreamTabEnabled = arguments?.getBoolean("publicStreamTabEnabled") ?: true

        // Must come after the flag reads, since the flags decide which tabs exist. For example,
        // public true and premium false yields a single PUBLIC tab.
        buildStreamTypeTabs()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_live_stream_preview_new, container, false) as ViewGroup
        initializeView(root)
        // Hides the host's action bar each time the view is created.
        setupActionBar()
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        // From here on, the gift list provider returns an empty list and all stream calls become
        // no-ops.
        clearStreamManager()
    }

    override fun onPause() {
        super.onPause()
        unregisterVideoCallReceiver()
    }

    override fun onResume() {
        super.onResume()
        registerVideoCallReceiver()
    }

    /**
     * A horizontal GridLayoutManager with span count 1 lays the tags out as a single scrolling
     * row.
     */
    private fun initializeTagList(root: View) {
        root.findViewById<RecyclerView?>(R.id.tagList)?.apply {
            adapter = TagAdapter()
            layoutManager = GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false)
        }

    }

    private fun initializeStartButton(root: View) {
        val startButton = root.findViewById<View>(R.id.startButton)

        startButton.setOnClickListener(object : BaseClickListener() {
            override fun onViewClicked(v: View) {
                streamManager?.pauseStream()
            }
        })
    }

    /**
     * Starts the stream with the selected tags and no gift. notifySelectedTags, by contrast,
     * passes the chosen gift's id.
     */
    private fun initializeConfirmButton(root: View) {
        root.findViewById<View?>(R.id.confirmButton)
            ?.setOnClickListener(object : BaseClickListener() {
                override fun onViewClicked(v: View) {
                    streamManager?.startStream(
                        tagSelections
                            .filter { it.isSelected }
                            .map { tagSelection -> tagSelection.tag }, null
                    )
                }
            })

    }

    /**
     * Adds the gift fragment to R.id.container and hides it in the same transaction, so it stays
     * invisible until the premium tab shows it.
     */
    private fun loadCoreGiftFragment() {
        val giftList = streamManager?.premiumGiftOptions
        // With no premium gift options, no gift fragment is created and the premium tab's show
        // call does nothing.
        if (!giftList.isNullOrEmpty()) {
            val fragment: CoreGiftFragment = CoreGiftFragment.newInstance()

            fragment.setGiftSelectionListener(object : CoreGiftFragment.GiftSelectionListener {
                override fun onGiftSelected(giftItem: GiftItem) {
                    notifySelectedTags(giftItem)
                }
            })
            fragment.setGiftListProvider(object : GiftListProvider {
                override fun getGiftList(): ArrayList<GiftItem> {
                    // Copied on each request, so the gift fragment always sees the current
                    // premium gift options, or an empty list once streamManager is cleared.
                    return ArrayList(streamManager?.premiumGiftOptions ?: emptyList())
                }
            })

            coreGiftFragment = fragment

            // If the regular commit throws, the fallback here commits immediately with
            // commitNowAllowingStateLoss instead of scheduling the transaction as commitSafely
            // does.
            val transaction = childFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_bottom_hide,
                    R.anim.slide_in_bottom_pop,
                    R.anim.slide_out_bottom
                )
                .add(R.id.container, coreGiftFragment!!)
                .hide(coreGiftFragment!!)
            try {
                transaction.commit()
            } catch (e: Exception) {
                try {
                    transaction.commitNowAllowingStateLoss()
                } catch (fallbackException: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(fallbackException)
                }
            }
        }
    }

    /**
     * The intent filter comes from the configuration singleton, so that singleton decides which
     * broadcasts reach videoCallReceiver.
     */
    private fun registerVideoCallReceiver() {
        LocalBroadcastManager.getInstance(AppUtils.nonNullContext(context))
            .registerReceiver(videoCallReceiver, VideoChatConfigurationManager.getInstance().videoCallBroadcastIntentFilter)
    }

    /**
     * Prefers the photoUrl argument. A null or empty one falls back to the stored square profile
     * picture, and if neither exists the photo view is left as it is.
     */
    private fun loadAvatar(root: View) {
        val imageUrl = if (!photoUrl.isNullOrEmpty()) photoUrl else CoreApplication.getInstance()
            .userAuthenticationData
            .getString("profilePictureSquare", null)
        if (imageUrl != null) {
            root.findViewById<SimpleDraweeView>(R.id.photo)
                .setImageURI(imageUrl)
        }
    }

    /**
     * Builds the tabs in a fixed order, public then premium. With both flags false the list is
     * empty and the selector is not drawn.
     */
    private fun buildStreamTypeTabs() {
        val tabTitles = mutableListOf<TabItem>()
        if (publicStreamTabEnabled) {
            tabTitles.add(
                TabItem(getString(R.string.public_uppercase)) {
                    streamManager?.hideLoading()
                    hideCoreGiftFragment()
                })
        }
        if (premiumStreamTabEnabled) {
            tabTitles.add(
                TabItem(getString(R.string.premium_uppercase)) {
                    streamManager?.toggleChat()
                    showCoreGiftFragment()
                })
        }

        this.carouselItems = ArrayList(tabTitles)
    }

    private fun clearStreamManager() {
        streamManager = null
    }

    private fun initializeBackButton(root: View) {
        root.findViewById<View>(R.id.backButton).setOnClickListener(object : BaseClickListener() {
            override fun onViewClicked(v: View) {
                streamManager?.closeScreen()
            }
        })
    }

    /**
     * If carouselItems is empty, the ComposeView renders nothing.
     */
    private fun initializeStreamTypeSelection(root: View) {
        root.findViewById<ComposeView>(R.id.videoChatTabs)
            .setContent {
                if (carouselItems.isNotEmpty()) {
                    StreamTypeSelector(carouselItems)
                }
            }
    }

    private fun setupActionBar() {
        (activity as AppCompatActivity?)?.supportActionBar?.hide()
    }

    /**
     * Each new adapter rebuilds tagSelections from streamManager.streamTags and replaces
     * selectedTags, dropping any earlier selection.
     */
    private inner class TagAdapter : RecyclerView.Adapter<TagViewHolder>() {
        init {
            tagSelections.clear()
            streamManager?.streamTags?.forEach { tagItem -> tagSelections.add(TagSelection(tagItem)) }
            // The queue is built with 1 as its first argument. When it hands an index back through
            // the callback, that tag is unselected and redrawn; the cast assumes these are the Int
            // positions added in onTagClicked.
            this@LiveStreamPreviewFragment.selectedTags = EvictingQueue<Int>(1,
                object : ResultCallback2 {
                    override fun onResult(extra: Any?) { val index = extra as Int
                        tagSelections[index].isSelected = false
                        notifyItemChanged(index)
                    }
                })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            return TagViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_tag, parent, false)
            )
        }

        /**
         * Selected tags get white text on the selected background, all others black text on the
         * normal one. The click listener captures the position from this bind.
         */
        override fun onBindViewHolder(viewHolder: TagViewHolder, position: Int) {
            val tagSelection = tagSelections[position]
            viewHolder.textView.text = this@LiveStreamPreviewFragment.resources.getString(
                R.string.tag_title_format,
                tagSelection.tag.value
            )

            val tagItemTextColor = if (tagSelection.isSelected) R.color.colorWhite else R.color.colorFullBlack
            val tagItemBackground =
                if (tagSelection.isSelected) R.drawable.background_tag_item_selected else R.drawable.background_tag_item_normal

            viewHolder.textView.setTextColor(
                ResourcesCompat.getColor(this@LiveStreamPreviewFragment.resources, tagItemTextColor, null)
            )
            viewHolder.textView.background =
                ResourcesCompat.getDrawable(this@LiveStreamPreviewFragment.resources, tagItemBackground, null)

            viewHolder.textView.setOnClickListener {
                onTagClicked(position)
            }
        }

        /**
         * Toggles the tag and redraws it. It then adds the position to selectedTags when the tag
         * is now selected, or removes it when unselected, so the queue follows the selected
         * positions.
         */
        private fun onTagClicked(position: Int) {
            val selectedItem = tagSelections[position]
            selectedItem.isSelected = !selectedItem.isSelected
            notifyItemChanged(position)

            if (this@LiveStreamPreviewFragment.tagSelections[position].isSelected) {
                this@LiveStreamPreviewFragment.selectedTags.add(position)
            } else {
                this@LiveStreamPreviewFragment.selectedTags.remove(position)
            }
        }

        override fun getItemCount(): Int {
            return tagSelections.size
        }
    }

    /**
     * Assumes the root view of item_tag is a TextView; the cast throws otherwise.
     */
    private inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView

        init {
            textView = itemView as TextView
        }
    }

    /**
     * isSelected is mutable so that clicks and the queue callback can flip it in place.
     */
    private data class TagSelection(
        val tag: TagItem,
        var isSelected: Boolean = false
    )
}
