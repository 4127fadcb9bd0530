/*
 * Shows the viewers of a live stream in a bottom sheet, in one of two modes chosen by the
 * CONVERT_TO_PREMIUM argument. In invite mode it lists a viewer list passed in through the
 * arguments, and an Invite button hands the adapter's selected user ids to a SelectionListener. In
 * the plain mode it registers with the hosting LiveStreamView and refills the list whenever that
 * view reports viewers. onAttach builds the adapter and fills the shared viewers list before
 * setupContent inflates the layout and attaches the adapter to the RecyclerView.
 */
package mobi.valremex.videochat.dialogs.bottomsheet

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.FollowApi
import bottomsheet.AppTextButton
import bottomsheet.ButtonColors
import livestream.controls.LiveStreamView
import livestream.notifications.FollowableViewer
import livestream.notifications.ViewersAdapter
import mobi.valremex.R
import mobi.valremex.app.ClassicDarkBottomsheet
import network.ApiClient2
import org.json.JSONObject
import app.core2.AppUtils
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.livestream.pojos.ViewersModel
import tr.com.pelmelin.videochat.networklisteners.LiveStreamViewersListener
import ui.theme.AppColors

class LiveStreamViewersBottomSheetDialog : ClassicDarkBottomsheet(), View.OnClickListener {

    companion object {
        private const val CONVERT_TO_PREMIUM = "CONVERT_TO_PREMIUM"
        private const val INVITE_LIST = "INVITE_LIST"
        private const val MARKED_INVITE_LIST = "MARKED_INVITE_LIST"
        /**
         * Packs the mode flag and both lists into the fragment arguments, which onAttach reads
         * back; either list may be null, and INVITE_LIST is read only in invite mode.
         */
        fun newInstance(
            convertToPremium: Boolean,
            viewers: ArrayList<out VideoChatUserInfo>?,
            markedInvites: ArrayList<String>?
        ): LiveStreamViewersBottomSheetDialog {
            val dialogFragment = LiveStreamViewersBottomSheetDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList(INVITE_LIST, viewers)
            bundle.putStringArrayList(MARKED_INVITE_LIST, markedInvites)
            bundle.putBoolean(CONVERT_TO_PREMIUM, convertToPremium)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    lateinit var streamManager: LiveStreamView
    lateinit var topGiftersRecyclerView: RecyclerView
    lateinit var emptyScreenLayout: View
    lateinit var topGiftersAdapter: ViewersAdapter
    private var composeView: ComposeView? = null
    /**
     * Handed to the adapter in setupTopGiftersAdapter, so it is refilled in place (clear then
     * addAll) rather than replaced, and the adapter is notified after each refill.
     */
    val viewers = ArrayList<VideoChatUserInfo>()
    private var convertToPremium: Boolean = false
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    lateinit var bottomControls: View
    private var dividerView: View? = null
    private var selectionListener: SelectionListener? = null


    /**
     * Runs at construction, before any lifecycle callback.
     */
    init {
        setExpandedRatio(0.7f)
    }

    /**
     * A null list keeps the current contents but still notifies the adapter, so this must only be
     * called after setupTopGiftersAdapter has assigned topGiftersAdapter.
     */
    fun setInviteList(inviteList: ArrayList<VideoChatUserInfo>?) {
        if (inviteList != null) {
            viewers.clear()
            viewers.addAll(inviteList)
        }
        topGiftersAdapter.notifyDataSetChanged()
    }

    /**
     * markedInvites may be null; it is passed to the adapter as is, together with
     * convertToPremium, so convertToPremium must already be read from the arguments.
     */
    fun setupTopGiftersAdapter(markedInvites: ArrayList<String>?) {
        topGiftersAdapter = ViewersAdapter(
            getNonNullContext(),
            object : ViewersAdapter.Listener {
                override fun onUserClick(userInfo: VideoChatUserInfo) {
                    // Hides the keyboard, opens the tapped viewer's details through the host, then
                    // closes this sheet.
                    activity?.let { AppUtils.hideKeyboard(it) }
                    streamManager.showUserDetails(userInfo, false, this@LiveStreamViewersBottomSheetDialog)
                    this@LiveStreamViewersBottomSheetDialog.dismiss()
                }

                override fun onFollowRequested(
                    userInfo: VideoChatUserInfo,
                    callback: FollowApi.FollowCallback
                ) {
                    FollowApi.sendFollow(
                        ApiClient2.getInstance(),
                        FollowableViewer(userInfo),
                        false,
                        callback
                    )
                }

            },
            true,
            viewers,
            markedInvites,
            true,
            convertToPremium
        )

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casts the hosting activity; attaching to an activity that is not a LiveStreamView throws
        // ClassCastException here.
        streamManager = activity as LiveStreamView
        convertToPremium = requireArguments().getBoolean(CONVERT_TO_PREMIUM)
        setupTopGiftersAdapter(requireArguments().getStringArrayList(MARKED_INVITE_LIST))

        if (convertToPremium) {
            setInviteList(requireArguments().getParcelableArrayList(INVITE_LIST))

        } else {
            // In plain mode the list starts empty and is filled only when the host calls
            // onViewersReady; the failure and raw-success callbacks do nothing.
            streamManager.setViewersListener(object : LiveStreamViewersListener {
                override fun onViewersReady(viewers: ViewersModel) {
                    this@LiveStreamViewersBottomSheetDialog.viewers.clear()
                    this@LiveStreamViewersBottomSheetDialog.viewers.addAll(viewers.viewers)
                    topGiftersAdapter.notifyDataSetChanged()
                    // Switches between the list and the empty-state layout using the views
                    // assigned in setupContent; the divider's visibility is left as setupContent
                    // set it.
                    if (this@LiveStreamViewersBottomSheetDialog.viewers.isEmpty()) {
                        topGiftersRecyclerView.visibility = View.GONE
                        emptyScreenLayout.visibility = View.VISIBLE
                    } else {
                        topGiftersRecyclerView.visibility = View.VISIBLE
                        emptyScreenLayout.visibility = View.GONE
                    }
                }

                override fun onConnectionFailed() {}
                override fun onSuccess(obj: JSONObject) {}
                override fun onExceptionOccurred(ex: Exception) {}
            })
        }
    }

    override fun setupContent(view: View) {
        val contentView = view.findViewById<LinearLayout>(R.id.content)
        // Clears the base content container before adding the inflated viewers layout, so the
        // sheet holds only this layout.
        contentView.removeAllViews()
            val dialogContent = View.inflate(getNonNullContext(), R.layout.bottomsheet_viewers, null)
            titleView = dialogContent.findViewById(R.id.title)
            subtitleView = dialogContent.findViewById(R.id.buy_premium_text)
        bottomControls = dialogContent.findViewById(R.id.cl_bottom_controls)
            emptyScreenLayout = dialogContent.findViewById(R.id.ll_empty_screen)
            topGiftersRecyclerView = dialogContent.findViewById(R.id.rv_top_gifters)
            dividerView = dialogContent.findViewById(R.id.divider)

            //setup compose
            composeView = dialogContent.findViewById<ComposeView>(R.id.compose_view)?.apply {
            // The composable sets the title, subtitle and bottom-control visibility each time it
            // composes; in invite mode it also shows the Invite button, which passes the adapter's
            // selectedUserIds to the listener and then dismisses.
            setContent {
                bottomControls.visibility = View.VISIBLE
                if (convertToPremium) {
                    subtitleView?.visibility = View.VISIBLE
                    titleView?.text = getString(R.string.invite_other_viewers)
                    AppTextButton(
                        textRes = R.string.invite,
                        iconRes = R.drawable.ic_invite,
                        customColors = ButtonColors(
                            defaultTextColor = AppColors.secondary,
                            defaultBorderColor = AppColors.onSurface,
                            pressedTextColor = AppColors.secondary,
                            pressedBorderColor = AppColors.onSurface,
                        ),
                        onClick = {
                            selectionListener?.onViewersSelected(topGiftersAdapter.selectedUserIds)
                            dismiss()
                        }
                    )
                } else {
                    subtitleView?.visibility = View.GONE
                    titleView?.text = getString(R.string.viewers)
                    bottomControls.visibility = View.GONE
                }
            }

            // Hides the bottom controls at once in plain mode, without waiting for the composable
            // to run.
            if (!convertToPremium) {
                bottomControls.visibility = View.GONE
            }
            contentView.addView(dialogContent)

            // A grid with one span and vertical orientation lays rows out as a single-column list.
            val gridLayoutManager = GridLayoutManager(getNonNullContext(), 1)
            gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
            topGiftersRecyclerView.layoutManager = gridLayoutManager
            topGiftersRecyclerView.adapter = topGiftersAdapter

            // Picks the initial state from the list as filled in onAttach; for example, an empty
            // invite list shows the empty screen and hides the divider.
            if (viewers.isEmpty()) {
                topGiftersRecyclerView.visibility = View.GONE
                emptyScreenLayout.visibility = View.VISIBLE
                dividerView?.visibility = View.GONE
            } else {
                topGiftersRecyclerView.visibility = View.VISIBLE
                emptyScreenLayout.visibility = View.GONE
                dividerView?.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        // No-op
    }

    override fun isCompactLayout(): Boolean = true

    /**
     * The listener is called only from the Invite button in invite mode.
     */
    fun setSelectionListener(listener: SelectionListener) {
        selectionListener = listener
    }

    /**
     * selectedIds is taken from the adapter's selectedUserIds when Invite is pressed.
     */
    interface SelectionListener {
        fun onViewersSelected(selectedIds: ArrayList<String>)
    }


}
