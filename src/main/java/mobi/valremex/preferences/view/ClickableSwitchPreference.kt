/*
 * A switch preference that fills its own title, summary, icon, badge and info views from styled
 * attributes, and keeps row taps apart from switch toggles. The two-argument constructor reads the
 * attributes once. onBindViewHolder applies them to every bound row and rewires both listeners.
 * setSummaryText stores new text and requests a rebind.
 */
package mobi.valremex.preferences.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import listeners.ClickListener
import mobi.valremex.R

class ClickableSwitchPreference : SwitchPreferenceCompat {

    private var switchView: SwitchCompat? = null
    private var titleText: String? = null
    private var summaryText: String? = null
    /**
     * With the two-argument constructor, these default to GONE when the attribute is absent.
     * Otherwise they stay 0, which is View.VISIBLE.
     */
    private var badgeVisibility = 0
    private var infoVisibility = 0
    private var icon: Drawable? = null
    private var iconVisibility = 0

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.NdPreference)
        titleText = attrsArray.getString(1)
        summaryText = attrsArray.getString(4)
        badgeVisibility = attrsArray.getInteger(0, View.GONE)
        infoVisibility = attrsArray.getInteger(6, View.GONE)
        icon = attrsArray.getDrawable(2)

        // iconVisibility only becomes VISIBLE when a drawable was supplied.
        if (icon != null) {
            iconVisibility = View.VISIBLE
        }
        // Returns the TypedArray to its pool, so it must follow every read from attrsArray.
        attrsArray.recycle()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemView = holder.itemView
        switchView = itemView.findViewById(R.id.ll_switch)
        // The old listener is removed before isChecked is synced, so updating a recycled view to
        // the stored value does not fire callChangeListener.
        switchView?.setOnCheckedChangeListener(null)
        switchView?.isChecked = isChecked
        switchView?.visibility = View.VISIBLE
        holder.findViewById(R.id.iv_info_icon).visibility = infoVisibility
        holder.findViewById(R.id.ll_badge_holder).visibility = badgeVisibility

        // Title, summary and icon views are only ever made visible here. A null value leaves the
        // view as the layout defines it.
        if (titleText != null) {
            val textView = itemView.findViewById<TextView>(R.id.tv_title)
            textView.visibility = View.VISIBLE
            textView.text = titleText
        }

        if (summaryText != null) {
            val textView = itemView.findViewById<TextView>(R.id.tv_summary)
            textView.visibility = View.VISIBLE
            textView.text = summaryText
        }

        if (icon != null) {
            holder.findViewById(R.id.cv_icon_holder).visibility = View.VISIBLE
            val imageView = holder.findViewById(R.id.iv_icon) as ImageView
            imageView.setImageDrawable(icon)
            imageView.visibility = View.VISIBLE
        }

        switchView?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (callChangeListener(isChecked)) {
                setChecked(isChecked)
            } else {
                notifyChanged()
            }
        }

        itemView.isClickable = true
        itemView.isFocusable = true
        itemView.setOnClickListener(object : ClickListener() {
            override fun onViewClicked(v: View) {
                // Clicks on the switch itself are handled by its own listener.
                if (v != switchView) {
                    onPreferenceClickListener?.onPreferenceClick(this@ClickableSwitchPreference)
                }
            }
        })
    }

    fun setSummaryText(summaryText: String) {
        this.summaryText = summaryText
        // notifyChanged makes the row rebind, and the rebind writes the new text into tv_summary.
        notifyChanged()
    }

}
