/*
 * Shows a dark bottom sheet with a three-column grid of gifts and reports the chosen gift to an
 * OnGiftSelectedListener. newInstance packs the list type, gift list and pick-on-tap flag into the
 * arguments. onCreate reads them and builds the adapter, and setupContent later inflates the
 * layout and attaches that adapter unless the type is STREAM. In pick-on-tap mode a tap on a cell
 * reports its gift at once. Otherwise taps toggle a single selection that drives the preview image
 * and the send button, which then reports the selected gift. The inner adapter shares
 * selectedGift, sendButton, selectedImage and listener with the fragment.
 */
package mobi.valremex.videochat.activities.nd

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import app.chat.media.GiftListCache
import listeners.ClickListener as ViewClickListener
import mobi.valremex.app.ClassicDarkBottomsheet
import mobi.valremex.pojos.GiftItem
import mobi.valremex.videochat.R
import androidx.core.content.res.ResourcesCompat as DrawableLoader
import gifts.GiftTypeEnum
import app.core2.AppUtils as ContextUtils

class GiftBottomsheet : ClassicDarkBottomsheet() {

    /**
     * Read from the arguments in onCreate. STREAM skips attaching the adapter in setupContent, and
     * every type except USER dismisses the sheet on a tap in pick-on-tap mode.
     */
    private var giftListType: GiftTypeEnum = GiftTypeEnum.USER
    /**
     * True reports the tapped gift immediately; false makes taps select a gift and leaves the send
     * button to confirm it.
     */
    private var pickOnTap = false
    /**
     * Assigned a GiftAdapter only when a non-empty list arrives in the arguments; otherwise it
     * stays null.
     */
    private var adapter: RecyclerView.Adapter<*>? = null
    private var listener: OnGiftSelectedListener? = null
    private var sendButton: TextView? = null
    /**
     * Set by a cell click in select mode, cleared when the same cell is tapped again, and read by
     * the send button.
     */
    private var selectedGift: GiftItem? = null
    private var recyclerView: RecyclerView? = null
    private var selectedImage: SimpleDraweeView? = null

    init {
        setDimAmount(0.9f)
    }

    interface OnGiftSelectedListener {
        fun onGiftSelected(gift: GiftItem)
    }

    /**
     * On API 33 and later this uses the typed getSerializable overload, and on older versions the
     * untyped one with a cast; if the key is missing, the cast throws.
     */
    private fun readArguments(bundle: Bundle) {
        giftListType = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getSerializable("GIFT_LIST_TYPE", GiftTypeEnum::class.java) as GiftTypeEnum
        } else {
            bundle.getSerializable("GIFT_LIST_TYPE") as GiftTypeEnum
        }
        // Bundle.getBoolean returns false when the key is absent, so select mode is the default.
        pickOnTap = bundle.getBoolean("PICK_ON_TAP")
    }

    /**
     * A non-empty list becomes a GiftAdapter over a copy of it. A null or empty list makes
     * GiftListCache fetch when it holds no cached gifts; the cache is then refreshed in either
     * case.
     */
    private fun setupAdapter(list: ArrayList<GiftItem>?) {
        if (list.isNullOrEmpty()) {
            // No gifts were passed in: make sure the cached gift list is loaded and refreshed
            val context = ContextUtils.getNonNullContext(context)
            val instance = GiftListCache.Companion.getInstance(ContextUtils.getNonNullContext(context))
            val gifts = instance?.cachedGifts()
            if (gifts.isNullOrEmpty()) {
                GiftListCache.Companion.fetch(context)
            }
            GiftListCache.Companion.getInstance(context)?.refresh()
            recyclerView?.adapter = adapter
        } else {
            adapter = GiftAdapter(list.toList())
        }
    }

    /**
     * setStyle only takes effect before the dialog is created, which is why it runs from onCreate;
     * it is skipped when shouldTintStatusBar returns false.
     */
    private fun applyDialogStyle() {
        if (shouldTintStatusBar()) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.ClassicBottomSheetTheme)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        applyDialogStyle()

        // requireArguments throws when no arguments were set, so the sheet has to be built through
        // newInstance or given equivalent arguments.
        readArguments(requireArguments())
        setupAdapter(requireArguments().getParcelableArrayList("GIFT_LIST"))
    }

    /**
     * Drops the caller's listener on detach, so the caller must set it again after any reattach.
     */
    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun setupContent(view: View) {
        val container = view.findViewById<LinearLayout>(R.id.bottomSheetContainer)
        container.removeAllViews()

        // Caches the send button, preview image and grid views for later use by the adapter and
        // the send click.
        val contentView = View.inflate(nonNullContext, R.layout.fragment_emvideochat_ctdialog_gift, null).apply {
            sendButton = findViewById(R.id.sendButton)
            selectedImage = findViewById(R.id.selected_image)
            recyclerView = findViewById(R.id.gift_list)
        }

        recyclerView?.layoutManager = GridLayoutManager(activity, 3, LinearLayoutManager.VERTICAL, false)

        // The identity comparison is sufficient because enum constants are singletons.
        if (giftListType !== GiftTypeEnum.STREAM) {
            recyclerView?.adapter = adapter
        }

        sendButton?.apply {
            visibility = View.VISIBLE
            setOnClickListener(object : ViewClickListener() {
                override fun onViewClick(view: View) {
                    // The click does nothing until a gift is selected.
                    selectedGift?.let { notifyListener(it) }
                }
            })
        }

        container.addView(contentView)
    }

    private fun notifyListener(gift: GiftItem) {
        listener?.onGiftSelected(gift)
    }

    fun setOnGiftSelectedListener(listener: OnGiftSelectedListener?) {
        this.listener = listener
    }

    /**
     * Tracks a single selection through selectedPosition, where NO_POSITION means nothing is
     * selected.
     */
    private inner class GiftAdapter(private val gifts: List<GiftItem>) :
        RecyclerView.Adapter<GiftAdapter.GiftViewHolder>() {

        private var selectedPosition = RecyclerView.NO_POSITION

        private fun setSendButtonDisabled() {
            sendButton?.background = DrawableLoader.getDrawable(resources, R.drawable.rounded_view_gift_send_button, null)
        }

        private fun setSendButtonEnabled() {
            sendButton?.background = DrawableLoader.getDrawable(resources, R.drawable.rounded_view_gift_send_button2, null)
        }

        /**
         * Resets only this holder's visuals and leaves selectedPosition untouched.
         */
        private fun deselectHolder(viewHolder: GiftViewHolder) {
            viewHolder.checkBox.visibility = View.GONE
            viewHolder.container.background = DrawableLoader.getDrawable(viewHolder.container.resources, R.drawable.rounded_view_gift_item_background2, null)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): GiftViewHolder {
            return GiftViewHolder(
                LayoutInflater.from(activity)
                    .inflate(R.layout.fragment_emvideochat_ctdialog_gift_item, viewGroup, false)
            )
        }

        override fun onBindViewHolder(viewHolder: GiftViewHolder, position: Int) {
            bindHolder(viewHolder, position)
        }

        override fun getItemCount(): Int = gifts.size

        inner class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: SimpleDraweeView = itemView.findViewById(R.id.gift_item_image)
            val costText: TextView = itemView.findViewById(R.id.tv_gift_cost)
            val checkBox: CheckBox = itemView.findViewById(R.id.cb_select_gift)
            val container: ConstraintLayout = itemView.findViewById(R.id.cl_gift_item_container)
        }

        private fun bindHolder(holder: GiftViewHolder, position: Int) {
            val gift = gifts[position]
            bindImage(holder, gift)
            bindCost(holder, gift)
            updateSelectionState(holder, position)
            bindClickListener(holder, gift, position)
        }

        private fun bindImage(holder: GiftViewHolder, gift: GiftItem) {
            holder.imageView.setImageURI(gift.imageUrl)
        }

        private fun bindCost(holder: GiftViewHolder, gift: GiftItem) {
            holder.costText.apply {
                text = gift.price
                background = null
            }
        }

        /**
         * For example, with selectedPosition 2, cell 2 shows its check box and the selected
         * background, while every other cell hides the box and uses the unselected one.
         */
        private fun updateSelectionState(holder: GiftViewHolder, position: Int) {
            val isSelected = position == selectedPosition
            holder.checkBox.visibility = if (isSelected) View.VISIBLE else View.GONE
            val backgroundId =
                if (isSelected) R.drawable.rounded_view_gift_item_background else R.drawable.rounded_view_gift_item_background2
            holder.container.background = DrawableLoader.getDrawable(resources, backgroundId, null)
        }

        private fun bindClickListener(holder: GiftViewHolder, gift: GiftItem, position: Int) {
            if (pickOnTap) {
                bindTapListener(holder, gift)
            } else {
                bindSelectListener(holder, gift, position)
            }
        }

        /**
         * Does nothing without a listener. The holder's highlight is reset before the gift is
         * reported.
         */
        private fun bindTapListener(holder: GiftViewHolder, gift: GiftItem) {
            holder.itemView.setOnClickListener {
                if (listener != null) {
                    deselectHolder(holder)
                    if (giftListType !== GiftTypeEnum.USER) {
                        dismiss()
                    }
                    listener!!.onGiftSelected(gift)
                }
            }
        }

        private fun bindSelectListener(holder: GiftViewHolder, gift: GiftItem, position: Int) {
            holder.itemView.setOnClickListener {
                selectedGift = gift
                toggleSelection(position)
            }
        }

        /**
         * For example, with 1 selected, tapping 4 sets selectedPosition to 4 and redraws cells 1
         * and 4. Tapping 4 again sets it back to NO_POSITION, clears selectedGift and redraws only
         * cell 4.
         */
        private fun toggleSelection(position: Int) {
            val previous = selectedPosition
            if (position == previous) {
                selectedPosition = RecyclerView.NO_POSITION
                selectedGift = null
                notifyItemChanged(position)
            } else {
                selectedPosition = position
                notifyItemChanged(previous)
                notifyItemChanged(position)
            }
            updatePreview(selectedPosition)
        }

        /**
         * A selection shows its image and the enabled send drawable; no selection clears the
         * preview and restores the disabled drawable.
         */
        private fun updatePreview(selectedPosition: Int) {
            if (selectedPosition != RecyclerView.NO_POSITION) {
                selectedImage?.setImageURI(selectedGift?.imageUrl)
                setSendButtonEnabled()
            } else {
                selectedImage?.setImageURI("")
                setSendButtonDisabled()
            }
        }
    }

    override fun isCompactLayout(): Boolean {
        return true
    }

    companion object {

        /**
         * Builds a sheet whose arguments onCreate reads back. A null giftList sends onCreate down
         * the GiftListCache path, and the name is stored under "user_name".
         */
        fun newInstance(
            name: String?,
            giftListEnum: GiftTypeEnum,
            giftList: ArrayList<GiftItem>?,
            pickOnTap: Boolean
        ): GiftBottomsheet {
            return GiftBottomsheet().apply {
                arguments = Bundle().apply {
                    putSerializable("GIFT_LIST_TYPE", giftListEnum)
                    putString("user_name", name)
                    putParcelableArrayList("GIFT_LIST", giftList)
                    putBoolean("PICK_ON_TAP", pickOnTap)
                }
            }
        }
    }
}
