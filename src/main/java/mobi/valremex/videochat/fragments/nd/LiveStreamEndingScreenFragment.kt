/*
 * Shows the summary screen after a stream ends: total viewers, new followers, earned diamonds and
 * a list of top gifters, with a placeholder when that list is empty. The summary arrives as a
 * Parcelable under "model", put there by create. The lifecycle order onAttach, then onCreate, then
 * onCreateView matters because streamManager and observableModel are lateinit and must both be set
 * before initializeView reads them. User taps, follow requests and the close button are passed on
 * to the host activity as StreamManager or to FollowApi.
 */
package mobi.valremex.videochat.fragments.nd

import mobi.valremex.R
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.FollowApi
import app.chat.media.WindowUtils
import livestream.notifications.FollowableViewer
import livestream.notifications.ViewersAdapter
import mobi.valremex.videochat.dialogs.bottomsheet.previewsettings.StreamManager
import network.ApiClient
import tr.com.pelmelin.videochat.livestream.pojos.ObservableStreamSummary
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import listeners.ClickListener
import java.text.MessageFormat

class LiveStreamEndingScreenFragment : StreamEndingFragment() {

    lateinit var emptyScreen: LinearLayout
    lateinit var streamManager: StreamManager
    lateinit var observableModel: ObservableStreamSummary
    lateinit var topGiftersRecyclerView: RecyclerView
    lateinit var topGiftersAdapter: ViewersAdapter

    fun initializeView(parent: View) {
        // Returns with nothing bound when the fragment has no context. topGiftersAdapter is
        // initialized, and the observer registered, only when there are top gifters.
        val context = context ?: return

        emptyScreen = parent.findViewById(R.id.ll_empty_screen)
        topGiftersRecyclerView = parent.findViewById(R.id.rv_top_gifters)
        if (observableModel.streamSummary.topGifters.isNotEmpty()) {
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL)

            topGiftersRecyclerView.layoutManager = linearLayoutManager

            // The user click opens the profile through the host activity; the follow request wraps
            // the user in a FollowableViewer and passes the adapter's callback unchanged to
            // FollowApi.sendFollow on the shared ApiClient.
            topGiftersAdapter = ViewersAdapter(
                context,
                object : ViewersAdapter.Listener {
                    override fun onUserClick(videoChatUserInfo: VideoChatUserInfo) {
                        streamManager.openUserProfile(videoChatUserInfo, true)
                    }

                    override fun onFollowRequested(
                        videoChatUserInfo: VideoChatUserInfo,
                        listener: FollowApi.FollowCallback
                    ) {
                        val followable = FollowableViewer(videoChatUserInfo)
                        FollowApi.sendFollow(ApiClient.getInstance(), followable, false, listener)
                    }
                },
                true, observableModel.streamSummary.topGifters, null, false, false
            )

            topGiftersRecyclerView.adapter = topGiftersAdapter

            // On each change of the summary, the argument's string form is handed to the adapter
            // so it can refresh that one user's row.
            observableModel.addObserver { observable, arg ->
                topGiftersAdapter.notifyUserChanged(arg.toString())
            }

            topGiftersRecyclerView.visibility = VISIBLE
            emptyScreen.visibility = GONE
        } else {
            topGiftersRecyclerView.visibility = GONE
            emptyScreen.visibility = VISIBLE
        }

        val closeButton = parent.findViewById<ImageView>(R.id.iv_close)
        closeButton.setOnClickListener(object : ClickListener() {
            override fun onViewClick(v: View) {
                streamManager.closeScreen()
            }
        })

        parent.findViewById<TextView>(R.id.totalViewers).text =
            observableModel.streamSummary.totalViewers.toString()

        val newFollowerTextView = parent.findViewById<TextView>(R.id.tv_follower_count)
        setCountText(newFollowerTextView, observableModel.streamSummary.newFollowers)

        val earnedDiamondsTextView = parent.findViewById<TextView>(R.id.tv_diamond_count)
        setCountText(earnedDiamondsTextView, observableModel.streamSummary.earnedDiamonds)

        activity?.let {
            // Colors the system bars of the host activity with colorPrimaryDark while this screen
            // is shown.
            WindowUtils.setSystemBarsColorRes(it, R.color.colorPrimaryDark)
        }
    }

    /**
     * Positive counts get a plus sign through MessageFormat, which applies the locale's number
     * grouping, so in an English locale 1500 becomes "+1,500". Zero and negative values go through
     * toString, so 0 gives "0" and -1500 gives "-1500".
     */
    private fun setCountText(parent: TextView, count: Int) {
        parent.text = if (count > 0) (MessageFormat.format("+{0}", count)).toString()
        else (count.toString())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement StreamManager, or this cast throws ClassCastException.
        streamManager = activity as StreamManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, observableModel stays uninitialized and initializeView then throws;
        // with arguments but no "model" entry, the !! throws.
        if (arguments != null) {
            observableModel =
                requireArguments().getParcelable("model")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val ret = inflater.inflate(
            R.layout.view_streaming_stopped, container, false
        )
        initializeView(ret as ViewGroup)

        val actionBar: ActionBar?
        if (activity != null) {
            actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        } else {
            actionBar = null
        }
        // The support action bar is hidden only when an activity is attached.
        actionBar?.hide()

        return ret
    }

    companion object {
        /**
         * This is the entry point that stores the summary under "model", the key onCreate reads
         * back.
         */
        fun create(leaveStreamModel: ObservableStreamSummary): LiveStreamEndingScreenFragment {
            val args = Bundle()
            args.putParcelable("model", leaveStreamModel)
            val fragment = LiveStreamEndingScreenFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
