/*
 * Asks the user to confirm a removal. A grey title row sits above a red "remove" row, and both
 * rows are inflated from the same option layout. Tapping remove runs the supplied callback and
 * then dismisses the sheet. Cancel only dismisses it.
 */
package mobi.valremex.messages.dialog

import androidx.core.content.res.ResourcesCompat as h_2
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import mobi.valremex.R
import mobi.valremex.app.NdCoreBottomSheetDialogFragment

/**
 * The callback defaults to a no-op, so a sheet built without one only closes when remove is
 * tapped.
 */
class MessageRemoveUserBottomSheet(private val onRemoveClick: () -> Unit = {}) : NdCoreBottomSheetDialogFragment() {
    companion object {
        fun create(onRemoveClick: () -> Unit): MessageRemoveUserBottomSheet {
            return MessageRemoveUserBottomSheet(onRemoveClick)
        }
    }

    override fun onContentCreated(view: View) {
        // The cancel button is made visible and closes the sheet without running the callback.
        view.findViewById<View>(R.id.btnCancel).also {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                dismiss()
            }
        }

        val llContainer = view.findViewById<LinearLayout>(R.id.llContainer)

        // The title row gets no click listener, so only the remove row acts.
        val titleView: View =
            View.inflate(context, R.layout.danmu_viewer_option, null).also {
                it.tag = "title"
                val title = it.findViewById<TextView>(R.id.tvTitle)
                title.visibility = View.VISIBLE
                title.text = title.resources.getString(R.string.remove_from_list_confirmation_title)
                title.setTextAppearance(title.context, R.style.definitions_regular_16)
                title.setTextColor(h_2.getColor(title.resources, R.color.dark30, null))
            }

        val removeView: View =
            View.inflate(context, R.layout.danmu_viewer_option, null).also {
                it.tag = "remove"
                // Only the remove row hides its divider; the title row keeps the layout's default.
                it.findViewById<View>(R.id.viewDivider).visibility = View.GONE
                it.findViewById<TextView>(R.id.tvTitle).also { tvTitle ->
                    tvTitle.visibility = View.VISIBLE
                    tvTitle.text = tvTitle.resources.getString(R.string.remove)
                    tvTitle.setTextColor(h_2.getColor(tvTitle.resources, R.color.red_400, null))
                }
                it.setOnClickListener {
                    // The callback runs before dismiss, while the sheet is still attached.
                    onRemoveClick()
                    dismiss()
                }
            }

        // Clears the container first, then adds the rows in display order: the title above remove.
        llContainer.removeAllViews()
        llContainer.addView(titleView)
        llContainer.addView(removeView)
    }
}
