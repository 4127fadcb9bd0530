/*
 * A notification banner built on FrameLayout. During construction it inflates its child layout and
 * reads an icon, a text and a font-style number from XML attributes or the theme. It then pushes
 * them into the inner TextView through updateViews. The range-listener callbacks do nothing.
 */
package mobi.valremex.nd.inappnotification

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import listener.RangeChangeListener
import mobi.valremex.R
import androidx.core.content.res.ResourcesCompat

class InAppNotificationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RangeChangeListener {

    /**
     * These hold the attribute values. In the code shown they reach the screen only through
     * updateViews, which runs once at the end of init, so later changes to them are not displayed.
     */
    private var icon: Drawable? = null
    private var text: String? = ""
    private var style: Int = STYLE_MEDIUM

    init {
        // Adds the layout's children to this view. This must happen before updateViews looks up
        // R.id.text.
        inflate(context, R.layout.nd_internal_in_app_notification_view, this)
        clipToPadding = false
        background = context.getResources().getDrawable(R.drawable.nd_in_app_notification_background)

        // When attrs is null the defaults apply: icon null, text null (getString overwrites the ""
        // initial value) and style STYLE_MEDIUM.
        val attributes: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.NdInAppNotification, defStyleAttr, 0)
        icon = attributes.getDrawable(R.styleable.NdInAppNotification_icon)
        text = attributes.getString(R.styleable.NdInAppNotification_text)
        style = attributes.getInt(R.styleable.NdInAppNotification_style, STYLE_MEDIUM)
        // The TypedArray must not be read after recycle, so all three values are copied out first.
        attributes.recycle()
        updateViews()
    }

    private fun updateViews() {
        val textView: TextView = findViewById(R.id.text)
        textView.text = text
        // The relative variant places the icon at the start side: left in left-to-right layouts,
        // right in right-to-left ones. A null icon clears it.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)

        // For example, style 1 gives the bold font, while 2 or any unlisted value such as 7 gives
        // the medium font.
        when (style) {
            STYLE_REGULAR -> {
                textView.typeface = ResourcesCompat.getFont(textView.context, R.font.nd_ui_regular)
            }
            STYLE_BOLD -> {
                textView.typeface = ResourcesCompat.getFont(textView.context, R.font.nd_ui_bold)
            }
            else -> {
                textView.typeface = ResourcesCompat.getFont(textView.context,R.font.nd_ui_medium)
            }
        }
    }

    override fun onRangeInserted(start: Int, end: Int) {
    }

    override fun onRangeRemoved(start: Int, end: Int) {
    }

    companion object {

        /**
         * These are the integers the style attribute is compared against in updateViews.
         */
        const val STYLE_REGULAR = 0;
        const val STYLE_BOLD = 1;
        const val STYLE_MEDIUM = 2;
    }
}
