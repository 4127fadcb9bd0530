/*
 * Shows a dark bottom sheet where the user picks one reason to report a live-stream user and can
 * also choose to block them. onCreate builds the ReportAdapter from the given reasons.
 * setupContent then inflates the sheet into the placeholder, fills the profile header and wires
 * the buttons. A row tap makes the adapter redraw the old and new rows and call onItemSelected,
 * which stores the reason and enables submit. onClick sends the chosen reason key and block
 * choice, or a cancellation, to the listener from setListener.
 */
package mobi.valremex.videochat.fragments.nd

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.facebook.drawee.view.SimpleDraweeView
import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.core.ReportReason
import app.core2.AppUtils

import mobi.valremex.app.ClassicDarkBottomsheet
import mobi.valremex.videochat.R

import androidx.core.content.res.ResourcesCompat as DrawableLoader

import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo
import tr.com.pelmelin.videochat.pojos.VideoChatCallInfo

class LiveStreamReportBottomSheet(
    private val userInfo: VideoChatUserInfo? = null,
    private val reportItems: List<ReportReason>? = null
) : ClassicDarkBottomsheet(), View.OnClickListener {

    private var adapter : ReportAdapter? = null
    private var callInfo: VideoChatCallInfo? = null
    private var reportList: RecyclerView? = null
    private var checkBox: CheckBox? = null
    private var userInfoView: View? = null
    private var selectedItem: ReportReason? = null
    private var listener: ReportListener? = null
    private var submitButton: TextView? = null

    init {
        // The sheet asks for 90% height; this is set in init so it applies from construction.
        heightRatio = 0.9f
    }

    companion object {

        /**
         * Both arguments may be null; null reasons become an empty list in the adapter.
         */
        fun create(userInfo: VideoChatUserInfo?, reportItems: List<ReportReason>?) =
            LiveStreamReportBottomSheet(userInfo, reportItems)
    }

    override fun usesDefaultLayout() = false

    override fun isCompactLayout() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The adapter is built here, before setupContent attaches it to the RecyclerView.
        adapter = ReportAdapter(reportItems)

        if (shouldTintStatusBar()) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.BoalDialogTheme2)
        }
    }

    override fun setupContent(view: View?) {
        // The view must be non-null (the !! throws otherwise), and anything already in the
        // placeholder is replaced.
        val content= view!!.findViewById<LinearLayout>(R.id.placeholder)
        content.removeAllViews()

        val rootView = View.inflate(context, R.layout.live_stream_report_sheet, null)

        val userPhoto = rootView.findViewById<SimpleDraweeView>(R.id.iv_user_photo)

        submitButton = rootView.findViewById(R.id.actionSubmit)
        submitButton?.setOnClickListener(this)
        // Submit starts disabled, and only onItemSelected enables it, so the submit branch of
        // onClick follows a row tap.
        submitButton?.isEnabled = false

        rootView.findViewById<TextView>(R.id.actionCancel).setOnClickListener(this)

        val name = rootView.findViewById<TextView>(R.id.name)
        val username = rootView.findViewById<TextView>(R.id.username)
        val info = rootView.findViewById<TextView>(R.id.info)
        // Change animations are turned off so a row's highlight swaps without a crossfade; the
        // cast expects the default item animator.
        reportList = rootView.findViewById<RecyclerView>(R.id.reportList).also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(rootView.context)
            (it.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
        checkBox = rootView.findViewById(R.id.blockCheckbox)

        // Tapping the header toggles the block checkbox; if the layout has no header, no listener
        // is set.
        userInfoView = rootView.findViewById<View>(R.id.omni_sheet_userinfo)?.also {
            it.setOnClickListener { view ->
                checkBox?.toggle()
            }
        }

        userInfo?.let {
            userPhoto.setImageURI(it.photo.urlMediumSquare())
            name.text = it.displayName
            username.text = it.username

            // A gender of "1" maps to Female; any other value, null included, maps to Male.
            val gender = if (it.gender == "1") {
                getString(R.string.Female)
            } else {
                getString(R.string.Male)
            }
            // The format string receives age, gender label and country in that order.
            info.text = getString(R.string.profile_info_basic, it.age, gender, it.country)

            // The header is shown only when userInfo is present.
            userInfoView?.visibility = View.VISIBLE
        }

        // This block runs after the userInfo block, so when callInfo is set its values overwrite
        // the header text and the header is hidden.
        callInfo?.let {
            userPhoto.setImageURI(it.photo)
            name.text = it.displayName
            username.text = it.matchedSignalingUsername

            val gender = if (it.gender == "1") {
                getString(R.string.Female)
            } else {
                getString(R.string.Male)
            }
            info.text = getString(R.string.profile_info_basic, it.age, gender, it.location)
            userInfoView?.visibility = View.GONE
        }


        content.addView(rootView)
    }

    /**
     * This is reached only from row clicks, after setupContent has assigned submitButton.
     */
    private fun onItemSelected(item: ReportReason) {
        submitButton!!.isEnabled = true
        selectedItem = item
    }

    override fun onCancel(dialog: DialogInterface) {

        // Without a listener, cancelling just closes the sheet.
        listener?.onCancelled()
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.actionSubmit -> {
                listener?.let {
                    val reportReason = selectedItem
                    // A reason that is not reportable is passed on as a cancellation. The block
                    // flag is false when there is no checkbox.
                    if (reportReason?.isReportable!!) {
                        it.onReportSubmitted(selectedItem?.reasonKey!!, checkBox?.isChecked ?: false)
                    } else {
                        it.onCancelled()
                    }
                }

                // The sheet closes whether or not a listener is set.
                dismiss()
            }
            R.id.actionCancel -> {
                // Cancelling through the dialog triggers onCancel, so the listener receives
                // onCancelled.
                dialog?.cancel()
            }
        }
    }

    fun setListener(listener: ReportListener?) {
        this.listener = listener
    }

    interface ReportListener {
        fun onReportSubmitted(item: String, blockUser: Boolean)
        fun onCancelled()
    }

    inner class ReportAdapter(items: List<ReportReason>?) : RecyclerView.Adapter<ReportAdapter.ReportViewHolder>() {
        var items: List<ReportReason>? = items

        init {
            // A null reason list is replaced by an empty list, so the adapter shows no rows.
            if (this.items == null) {
                this.items = ArrayList()
            }

        }

        /**
         * This is the highlighted row; NO_POSITION means nothing is selected yet.
         */
        private var selectedPosition = RecyclerView.NO_POSITION
        /**
         * This is the row highlighted before the latest tap, kept so it can be redrawn without its
         * highlight.
         */
        private var lastSelectedPosition = RecyclerView.NO_POSITION

        /**
         * If the count fails, the error is recorded, a toast is shown, the sheet closes and the
         * list reports zero rows.
         */
        override fun getItemCount(): Int {
            return try {
                items!!.size
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                AppUtils.showToast(context, resources.getString(R.string.generic_not_success))
                dismiss()
                0
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewHolder {
            return ReportViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_live_stream_report_sheet, parent, false)
            )
        }

        override fun onBindViewHolder(
            holder: ReportViewHolder,
            position: Int
        ) {
            bindItem(holder, position)
        }

        private fun bindItem(holder: ReportViewHolder, position: Int) {
            val item = items!![position]

            holder.textView.text = item.title

            // Holders are recycled, so any row other than the selected one must have its
            // background cleared.
            if (position == selectedPosition) {
                holder.textView.background = DrawableLoader.getDrawable(activity!!.resources, 2131230881, null)
            } else {
                holder.textView.background = null
            }

            // Example: with row 2 selected, tapping row 5 sets selectedPosition to 5 and redraws
            // row 2, which loses its highlight. lastSelectedPosition becomes 5, and row 5 is
            // redrawn with the highlight. On the first tap there is no previous row to redraw.
            holder.itemView.setOnClickListener { view: View? ->
                selectedPosition = position

                (if (lastSelectedPosition == RecyclerView.NO_POSITION)  // no previous selection to refresh
                    selectedPosition
                else {
                    notifyItemChanged(lastSelectedPosition)
                    selectedPosition
                }).also { lastSelectedPosition = it }

                notifyItemChanged(selectedPosition)
                onItemSelected(item)
            }
        }

        inner class ReportViewHolder(view: View): RecyclerView.ViewHolder(view) {

            /**
             * This holds the row's title text and also carries the selection background.
             */
            var textView: TextView = view.findViewById(R.id.tv_report_text)
        }
    }
}
