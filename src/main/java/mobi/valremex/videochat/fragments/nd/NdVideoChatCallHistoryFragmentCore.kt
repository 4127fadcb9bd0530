/*
 * Shows a paginated list of recent video calls. Each call row shows name and age, photo, online
 * state and a call-status line, while a row that carries information text is drawn as a promo that
 * jumps to the online users tab. The fragment fetches its RecentCallsList lazily from the
 * application's social cache, using the mode read from the "MODE" argument. The inner adapter
 * reads that same list for the header text and the whitelist check. Tapping a row opens the
 * caller's profile, while the call button logs a server event and starts a call once camera and
 * microphone permission exist. A header is shown after each page load and hidden on the first
 * scroll that actually moves the list.
 */
package mobi.valremex.videochat.fragments.nd

import app.pagination.Warehouse as LoadResult
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import permission.VideoPermissionHelper
import lg.FeedItem as RecentCall
import mobi.valremex.R
import mobi.valremex.activities.nd.FansActivity
import mobi.valremex.activities.nd.MainContainerActivity
import mobi.valremex.app.AppCoreRecyclerViewPaginatedFragment
import mobi.valremex.app.CoreApplication
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter as RecyclerViewPaginatedAdapter
import mobi.valremex.core.view.NetworkFramedImageView
import mobi.valremex.nd.CoreActivity
import app.support.ItemList
import lists.RecentCallsList
import listeners.ClickListener
import androidx.core.content.res.ResourcesCompat
import navigation.ProfileNavigator
import tr.com.pelmelin.support.permission.PermissionManager
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent
import app.core2.FeatureFlags
import app.chat.media.ImageViewStyler
import app.videochat.calls.CallFlowHelper
import java.util.HashMap

class NdVideoChatCallHistoryFragmentCore : AppCoreRecyclerViewPaginatedFragment() {
    /**
     * Picks which list the social cache returns; it stays 0 until onExtractArguments reads the
     * "MODE" argument.
     */
    private var mode = 0
    /**
     * Filled on the first getWarehouse call and never replaced, so the mode in effect at that
     * moment holds for the rest of the fragment's life.
     */
    private var cachedWarehouse: RecentCallsList? = null
    /**
     * Built lazily by getAdapter; onCreate, onPaginatedLoaded and the scroll listener all
     * dereference it with !!, so getAdapter must have run before any of them.
     */
    private var recyclerAdapter: NdVideoChatCallHistoryAdapter? = null

    /**
     * Builds the adapter once, over the activity and the warehouse's adBoard, so every later call
     * returns the same instance.
     */
    override fun getAdapter(): RecyclerViewPaginatedAdapter<*> {
        if (recyclerAdapter == null) {
            recyclerAdapter = NdVideoChatCallHistoryAdapter(getActivity(), warehouse.adBoard)
        }
        return recyclerAdapter as RecyclerViewPaginatedAdapter<*>
    }

    /**
     * After the base class handles a page load, shows the header again and sets up the fans button
     * in the host's header view: it is visible and opens FansActivity when the list is
     * whitelisted, and gone otherwise.
     */
    override fun onPaginatedLoaded(result: LoadResult?) {
        super.onPaginatedLoaded(result)
        if (getActivity() != null) {
            recyclerAdapter!!.setHeaderShown(true)
            // Requires the host to be a MainContainerActivity, because the cast is not guarded and
            // any other host would throw ClassCastException here.
            val coreActivity: CoreActivity? = getActivity() as MainContainerActivity?
            val toolbarView = (coreActivity as MainContainerActivity).headerView()
            if (toolbarView != null) {
                val fansButton = toolbarView.findViewById<ImageView>(R.id.iv_fans)
                if (warehouse.isWhitelisted() && getActivity() != null) {
                    fansButton.visibility = View.VISIBLE
                    fansButton.setOnClickListener(object : ClickListener() {
                        override fun onClick(v: View) {
                            FansActivity.launchFromContext(getNonNullContext())
                        }
                    })
                } else {
                    fansButton.visibility = View.GONE
                }
            }
        }
    }

    override fun getEmptyTitleRes(): Int
        = R.string.call_history_empty_header

    override fun getEmptyImageRes(): Int
        = R.drawable.features_call_history_empty_state

    override fun getEmptyMessageRes(): Int
        = R.string.call_history_empty_body

    override fun getLayoutRes(): Int
        = R.layout.fragment_recent_calls

    /**
     * Returns the cached list, fetching it from the social cache on first use with the current
     * context and mode; if this runs before onExtractArguments, mode is still 0 and that list
     * stays cached.
     */
    override fun getWarehouse(): RecentCallsList {
        if (cachedWarehouse == null) {
            cachedWarehouse =
                CoreApplication.getInstance().socialCache.getInstance(getContext(), mode)
        }
        return cachedWarehouse!!
    }

    /**
     * Reads the mode written by newInstance; when the "MODE" key is absent, Bundle.getInt yields
     * 0.
     */
    override fun onExtractArguments(args: Bundle) {
        super.onExtractArguments(args)
        mode = args.getInt("MODE")
    }

    /**
     * Switches the host to the tab registered as "online_users"; it does nothing when the fragment
     * is detached or hosted by another activity type.
     */
    private fun onOnlineUsersClicked() {
        if (getActivity() != null && getActivity() is MainContainerActivity) {
            val mainContainerActivity = getActivity() as MainContainerActivity?
            mainContainerActivity!!.selectTab(mainContainerActivity.getTabId("online_users"))
        }
    }

    /**
     * The empty state's retry action does not reload the list; it switches to the "video_chat" tab
     * instead.
     */
    override fun onRetry() {
        openVideoChat()
    }

    private fun openVideoChat() {
        if (getActivity() != null && getActivity() is MainContainerActivity) {
            val mainContainerActivity = getActivity() as MainContainerActivity?
            mainContainerActivity!!.selectTab(mainContainerActivity.getTabId("video_chat"))
        }
    }

    /**
     * The !! needs getAdapter to have run by this point; otherwise this throws
     * NullPointerException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recyclerAdapter!!.setHeaderShown(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the header the first time the list actually moves; a callback with both dx and dy
        // at 0, as RecyclerView sends after a layout pass, leaves the header shown.
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dx != 0 || dy != 0) {
                    // The change is posted, so it runs after the scroll callback returns rather
                    // than while RecyclerView is still dispatching it.
                    this@NdVideoChatCallHistoryFragmentCore.recyclerView!!.post(Runnable {
                        recyclerAdapter!!.setHeaderShown(false)
                    })
                }
            }
        })
    }

    /**
     * Starts a video call to the row's user. A null row is ignored, and the click is always logged
     * before any permission check. The call is then placed at once if camera and microphone are
     * granted; otherwise it is handed to the permission request, which runs it only on grant.
     */
    private fun handleRecentCall(recentCall: RecentCall?) {
        if (recentCall == null) {
            return
        }
        // Wrapped in a lambda so the same call can run immediately or later from
        // VideoPermissionListener.onPermissionGranted.
        val action: () -> Unit = {
            CallFlowHelper.sendInitiateCall(
                getView(),
                requireContext(),
                getActivity(),
                recentCall.userId.toInt(),
                true,
                getParentFragmentManager()
            )
        }
        logRecentCallClick(recentCall)
        if (VideoPermissionHelper.hasCameraAndMicPermission(getContext())) {
            action()
        } else {
            VideoPermissionHelper.requestVideoPermission(
                getActivity(),
                isUnavailable,
                VideoPermissionListener(action, this)
            )
        }
    }

    /**
     * Sends RECENT_CALL_CLICK for the row's user, with its callStatus under "type"; for example, a
     * missed incoming call sends {"type": "Incoming_Call_Missed"}.
     */
    private fun logRecentCallClick(recentCall: RecentCall) {
        val params = HashMap<String?, Any?>()
        params["type"] = recentCall.callStatus
        CallFlowHelper.forwardServerEvent(
            VideoChatServerEvent.RECENT_CALL_CLICK,
            recentCall.getUserId(),
            null,
            null,
            params
        )
    }

    /**
     * Handles the permission outcome for handleRecentCall. A grant runs the deferred call, and a
     * denial does nothing. A blocked permission stores "videoPermission" = true in
     * userAuthenticationData and shows the video permission dialog, but only while the fragment
     * still has an activity.
     */
    private class VideoPermissionListener(
        private val action: () -> Unit,
        private val core: NdVideoChatCallHistoryFragmentCore
    ) :
        PermissionManager.PermissionListener {
        public override fun onPermissionGranted() {
            action()
        }

        public override fun onPermissionDenied() {}
        public override fun onPermissionBlocked() {
            if (core.getActivity() != null) {
                CoreApplication.getInstance().userAuthenticationData
                    .putBoolean("videoPermission", true)
                VideoPermissionHelper.showVideoPermissionDialog(core.getActivity()!!)
            }
        }
    }

    /**
     * Adapter for the call list, choosing between two data view types per item plus a header and a
     * footer; it reads the enclosing fragment's warehouse and calls its private helpers.
     */
    private inner class NdVideoChatCallHistoryAdapter(activity: Activity?, itemList: ItemList?) :
        RecyclerViewPaginatedAdapter<RecentCall>(activity, itemList) {
        private val callItemType = 0
        private val informationItemType = 1

        /**
         * Fills the header with the warehouse's information text and forces it visible.
         */
        override fun bindHeader(holder: RecyclerView.ViewHolder?, position: Int) {
            val footerViewHolder = holder as InformationViewHolder
            footerViewHolder.informationView.text =
                this@NdVideoChatCallHistoryFragmentCore.warehouse.informationText
            footerViewHolder.informationView.visibility = View.VISIBLE
        }

        /**
         * Binds one data row. Call rows get name and age, photo, online icon, click handlers,
         * optional fan points and a status line; promo rows get only an avatar plus the
         * information and description texts.
         */
        public override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
            val recentCall = getItem(position) as RecentCall?
            if (holder is CallHistoryViewHolder) {
                val callHistoryProfileCallViewItemType = holder
                callHistoryProfileCallViewItemType.displayNameAgeView.text =
                    this@NdVideoChatCallHistoryFragmentCore.getString(
                        R.string.list_item_display_name,
                        recentCall?.displayName,
                        recentCall?.age
                    )
                callHistoryProfileCallViewItemType.profilePhoto.setImageUrl(
                    recentCall?.imageUrl,
                    CoreApplication.getInstance().imageLoader
                )
                // A visible crown is hidden and replaced by the gradient photo frame; if the crown
                // is already hidden, the frame is left as it is.
                if (callHistoryProfileCallViewItemType.vipCrown.visibility == View.VISIBLE) {
                    callHistoryProfileCallViewItemType.vipCrown.visibility = View.INVISIBLE
                    callHistoryProfileCallViewItemType.profilePhoto.setFrameDrawable(
                        ResourcesCompat.getDrawable(
                            this@NdVideoChatCallHistoryFragmentCore.resources,
                            R.drawable.features_profile_photo_gradient_frame,
                            null
                        )
                    )
                }
                // The online icon is always shown, but its image is updated from onlineState and
                // the parsed status only when the row is non-null.
                callHistoryProfileCallViewItemType.onlineIcon.visibility = View.VISIBLE
                if (recentCall != null) {
                    ImageViewStyler.updateImage(
                        callHistoryProfileCallViewItemType.onlineIcon,
                        recentCall.onlineState,
                        ImageViewStyler.parseStatus(recentCall.status)
                    )
                }
                // A tap on the row opens the profile, while the video call button goes through
                // CallButtonClickListener to handleRecentCall.
                holder.itemView.setOnClickListener { onRecentItemClick(recentCall) }
                callHistoryProfileCallViewItemType.videoCallButton.setOnClickListener(
                    CallButtonClickListener(
                        this@NdVideoChatCallHistoryFragmentCore,
                        recentCall
                    )
                )
                // Fan points are set only for whitelisted lists; with a null row, toString on the
                // nullable value gives the text "null".
                if (this@NdVideoChatCallHistoryFragmentCore.warehouse.isWhitelisted()) {
                    callHistoryProfileCallViewItemType.fanPointsView.setText(recentCall?.fanPoints.toString())
                    callHistoryProfileCallViewItemType.fanPointsView.visibility = View.VISIBLE
                }
                // The status string chooses the second line. Missed and cancelled calls show
                // call_missed with no icon. Rejected calls show call_declined with the outgoing
                // icon and accent color. Successful calls and matches show a label plus the
                // duration. Any other value leaves these views as they were last bound.
                if (recentCall?.callStatus != null) {
                    when (recentCall.callStatus) {
                        "Outgoing_Call_Missed", "Outgoing_Call_Cancelled", "Incoming_Call_Missed" -> {
                            callHistoryProfileCallViewItemType.displayNameAgeView.setTextColor(
                                ResourcesCompat.getColor(
                                    this@NdVideoChatCallHistoryFragmentCore.resources,
                                    R.color.app_icon_activated,
                                    null
                                )
                            )
                            callHistoryProfileCallViewItemType.descriptionView.setText(R.string.call_missed)
                            callHistoryProfileCallViewItemType.descriptionIcon.visibility = View.INVISIBLE
                            // This second setTextColor replaces the first, so missed rows end up
                            // in app_text_secondary.
                            callHistoryProfileCallViewItemType.displayNameAgeView.setTextColor(
                                ResourcesCompat.getColor(
                                    this@NdVideoChatCallHistoryFragmentCore.resources,
                                    R.color.app_text_secondary,
                                    null
                                )
                            )
                        }
                        "Outgoing_Call_Rejected", "Incoming_Call_Rejected" -> {
                            callHistoryProfileCallViewItemType.descriptionView.setText(R.string.call_declined)
                            callHistoryProfileCallViewItemType.displayNameAgeView.setTextColor(
                                ResourcesCompat.getColor(
                                    this@NdVideoChatCallHistoryFragmentCore.resources,
                                    R.color.app_accent,
                                    null
                                )
                            )
                            callHistoryProfileCallViewItemType.descriptionIcon.visibility = View.VISIBLE
                            callHistoryProfileCallViewItemType.descriptionIcon.setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    this@NdVideoChatCallHistoryFragmentCore.resources,
                                    R.drawable.features_call_log_outgoing_call,
                                    null
                                )
                            )
                        }
                        "Outgoing_Call_Success" -> {
                            callHistoryProfileCallViewItemType.displayNameAgeView.setTextColor(
                                ResourcesCompat.getColor(
                                    this@NdVideoChatCallHistoryFragmentCore.resources,
                                    R.color.app_icon_activated,
                                    null
                                )
                            )
                            // call_duration gets two arguments, the localized direction label and
                            // the row's duration; incoming and match rows below use the same
                            // pattern with their own labels.
                            callHistoryProfileCallViewItemType.descriptionView.text =
                                this@NdVideoChatCallHistoryFragmentCore.getString(
                                    R.string.call_duration,
                                    this@NdVideoChatCallHistoryFragmentCore.resources.getString(R.string.call_outgoing),
                                    recentCall.duration
                                )
                            callHistoryProfileCallViewItemType.descriptionIcon.visibility = View.VISIBLE
                            callHistoryProfileCallViewItemType.descriptionIcon.setImageDrawable(
                                ResourcesCompat.getDrawable(
                                    this@NdVideoChatCallHistoryFragmentCore.resources,
                                    R.drawable.features_call_log_outgoing_call_arrow,
                                    null
                                )
                            )
                        }
                        "Incoming_Call_Success" -> {
                            callHistoryProfileCallViewItemType.displayNameAgeView.setTextColor(
                                ResourcesCompat.getColor(
                                    this@NdVideoChatCallHistoryFragmentCore.resources,
                                    R.color.app_icon_activated,
                                    null
                                )
                            )
                            callHistoryProfileCallViewItemType.descriptionView.text =
                                this@NdVideoChatCallHistoryFragmentCore.getString(
                                    R.string.call_duration,
                                    this@NdVideoChatCallHistoryFragmentCore.resources.getString(R.string.call_incoming),
                                    recentCall.duration
                                )
                            callHistoryProfileCallViewItemType.descriptionIcon.visibility = View.INVISIBLE
                        }
                        "Match_Success" -> {
                            callHistoryProfileCallViewItemType.descriptionView.text =
                                this@NdVideoChatCallHistoryFragmentCore.getString(
                                    R.string.call_duration,
                                    this@NdVideoChatCallHistoryFragmentCore.resources.getString(R.string.call_match),
                                    recentCall.duration
                                )
                            callHistoryProfileCallViewItemType.displayNameAgeView.setTextColor(
                                ResourcesCompat.getColor(
                                    this@NdVideoChatCallHistoryFragmentCore.resources,
                                    R.color.app_icon_activated,
                                    null
                                )
                            )
                            callHistoryProfileCallViewItemType.descriptionIcon.visibility = View.VISIBLE
                            callHistoryProfileCallViewItemType.descriptionIcon.setImageResource(R.drawable.features_icon_recent_calls_match)
                        }
                    }
                }
            } else if (holder is VideoChatViewHolder) {
                holder.profileImage.setImageUrl(
                    recentCall?.avatarUrl,
                    CoreApplication.getInstance().imageLoader
                )
                holder.onlineUsersView.text = recentCall?.information
                holder.enjoyView.text = recentCall?.description
            }
        }

        /**
         * The header uses the list_information layout.
         */
        override fun createHeaderViewHolder(parent: ViewGroup): RecyclerViewPaginatedAdapter.FooterViewHolder {
            return RecyclerViewPaginatedAdapter.FooterViewHolder(
                LayoutInflater.from(this@NdVideoChatCallHistoryFragmentCore.activity)
                    .inflate(R.layout.list_information, parent, false)
            )
        }

        /**
         * Rows with non-null information get type 1 and are inflated by createItemViewHolder as
         * VideoChatViewHolder; all others get type 0 and become CallHistoryViewHolder. The !!
         * makes a null item throw.
         */
        public override fun getDataItemViewType(position: Int): Int {
            val `object` = getItem(position)
            // Items carrying an information text are shown as the video chat row
            val recentCall = `object`!! as RecentCall
            return if (recentCall.information != null) {
                informationItemType
            } else {
                callItemType
            }
        }

        /**
         * The footer is inflated from feature_call_history_footer and wrapped in an
         * InformationViewHolder.
         */
        override fun createFooterViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
            val itemView: View
            itemView = LayoutInflater.from(this@NdVideoChatCallHistoryFragmentCore.activity)
                .inflate(R.layout.feature_call_history_footer, parent, false)
            return InformationViewHolder(itemView)
        }

        public override fun createItemViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Any viewType other than callItemType (0) gets the promo layout, so type 1 lands
            // here.
            return if (viewType == callItemType) {
                CallHistoryViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.feature_recent_call_list_item, parent, false)
                )
            } else {
                VideoChatViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.feature_videochat_promo_list_item, parent, false)
                )
            }
        }

        /**
         * Logs RECENT_LIST_ITEM_CLICK, then opens the profile with the user id and username; both
         * are null when the row is null.
         */
        private fun onRecentItemClick(recentCall: RecentCall?) {
            forwardServerEvent(recentCall)
            ProfileNavigator.open(
                this@NdVideoChatCallHistoryFragmentCore.activity,
                recentCall?.getUserId(),
                recentCall?.username
            )
        }

        fun forwardServerEvent(recentCall: RecentCall?) {
            CallFlowHelper.forwardServerEvent(
                VideoChatServerEvent.RECENT_LIST_ITEM_CLICK,
                recentCall?.getUserId(),
                null,
                null,
                null
            )
        }

        /**
         * Holds the views of one call row. The call button's visibility is fixed from FeatureFlags
         * when the holder is created, so a later flag change affects only newly created holders.
         */
        internal inner class CallHistoryViewHolder(itemView: View) :
            RecyclerView.ViewHolder(
                itemView
            ) {
            val descriptionIcon: ImageView
            val displayNameAgeView: TextView
            val descriptionView: TextView
            val onlineIcon: ImageView
            val profilePhoto: NetworkFramedImageView
            val videoCallButton: ImageView
            val vipCrown: ImageView
            val fanPointsView: TextView

            init {
                descriptionIcon = itemView.findViewById(R.id.iv_call_description_icon)
                displayNameAgeView = itemView.findViewById(R.id.tv_display_name_age)
                descriptionView = itemView.findViewById(R.id.tv_description)
                onlineIcon = itemView.findViewById(R.id.online_icon)
                profilePhoto = itemView.findViewById(R.id.cniv_profile_photo)
                videoCallButton = itemView.findViewById(R.id.fab_video_call)
                vipCrown = itemView.findViewById(R.id.iv_vip_crown)
                fanPointsView = itemView.findViewById(R.id.tv_fan_points)
                if (FeatureFlags.areCallButtonsEnabled()) {
                    videoCallButton.setVisibility(View.VISIBLE)
                } else {
                    videoCallButton.setVisibility(View.GONE)
                }
            }
        }

        /**
         * Keeps the row captured at bind time; each bind installs a new listener, so a tap always
         * reaches the row currently shown.
         */
        private inner class CallButtonClickListener(
            private val core: NdVideoChatCallHistoryFragmentCore,
            private val recentCall: RecentCall?
        ) :
            ClickListener() {
            public override fun onClick(v: View) {
                core.handleRecentCall(recentCall)
            }
        }

        /**
         * Holds the single text view used by both the header and the footer layouts.
         */
        private inner class InformationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val informationView: TextView

            init {
                informationView = itemView.findViewById(R.id.tv_information)
            }
        }

        /**
         * Promo row; a tap anywhere on it switches the host to the online users tab.
         */
        internal inner class VideoChatViewHolder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        ) {
            val enjoyView: TextView
            val onlineUsersView: TextView
            val profileImage: NetworkFramedImageView

            init {
                profileImage =
                    itemView.findViewById(R.id.cniv_item_image)
                onlineUsersView =
                    itemView.findViewById(R.id.atv_online_users)
                enjoyView = itemView.findViewById(R.id.atv_enjoy)
                itemView.setOnClickListener { onItemViewClick(this@NdVideoChatCallHistoryFragmentCore) }
            }

            fun onItemViewClick(fragment: NdVideoChatCallHistoryFragmentCore) {
                fragment.onOnlineUsersClicked()
            }
        }
    }

    companion object {
        /**
         * Creates the fragment with the mode stored under "MODE", the key that onExtractArguments
         * reads back.
         */
        @JvmStatic
        fun newInstance(mode: Int): NdVideoChatCallHistoryFragmentCore {
            val ndVideoChatCallHistoryFragmentCore = NdVideoChatCallHistoryFragmentCore()
            val b = Bundle()
            b.putInt("MODE", mode)
            ndVideoChatCallHistoryFragmentCore.setArguments(b)
            return ndVideoChatCallHistoryFragmentCore
        }
    }
}
