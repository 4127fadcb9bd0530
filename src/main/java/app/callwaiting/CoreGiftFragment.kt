/*
 * Shows gifts in a three-column grid and passes the tapped gift to whatever listener is set. The
 * list is read from the provider only once, while the view is built, so setGiftListProvider must
 * run before onCreateView; a later call has no effect until the view is made again. The listener
 * is looked up on each tap instead, so it can be set or swapped at any time.
 */
package app.callwaiting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import gifts.GiftListProvider
import mobi.valremex.R
import mobi.valremex.pojos.GiftItem

/**
 * Grid of gifts on the premium tab of the stream preview. The gifts come from the
 * GiftListProvider when the view is made; tapping one reports it to the GiftSelectionListener.
 */
class CoreGiftFragment : Fragment() {

    interface GiftSelectionListener {
        fun onGiftSelected(giftItem: GiftItem)
    }

    private var giftSelectionListener: GiftSelectionListener? = null
    private var giftListProvider: GiftListProvider? = null

    fun setGiftSelectionListener(listener: GiftSelectionListener?) {
        giftSelectionListener = listener
    }

    fun setGiftListProvider(provider: GiftListProvider?) {
        giftListProvider = provider
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(inflater.context, 3)
            // A missing provider gives an empty list, and so an empty grid rather than a crash.
            adapter = GiftAdapter(giftListProvider?.getGiftList() ?: ArrayList())
        }
    }

    /**
     * Keeps the list it was given, and nothing here notifies it of changes to that list.
     */
    private inner class GiftAdapter(private val gifts: List<GiftItem>) : RecyclerView.Adapter<GiftAdapter.GiftViewHolder>() {

        inner class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: SimpleDraweeView = itemView.findViewById(R.id.gift_item_image)
            val costText: TextView = itemView.findViewById(R.id.tv_gift_cost)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            return GiftViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_emvideochat_ctdialog_gift_item, parent, false))
        }

        override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
            val gift = gifts[position]
            holder.imageView.setImageURI(gift.imageUrl)
            holder.costText.text = gift.price
            // A null listener makes taps do nothing.
            holder.itemView.setOnClickListener { giftSelectionListener?.onGiftSelected(gift) }
        }

        override fun getItemCount(): Int = gifts.size
    }

    companion object {
        @JvmStatic
        fun newInstance(): CoreGiftFragment = CoreGiftFragment()
    }
}
