/*
 * Shows a bottom sheet that asks the user to confirm removing an image, and reports a confirmed
 * tap to a listener set from outside. When the content view is ready, the sheet shows its cancel
 * button and fills its button container with two inflated rows: a gold title row, then a tappable
 * delete row. Tapping the delete row calls the listener's `onConfirm` and then closes the sheet,
 * so the caller decides what deleting means.
 */
package mobi.valremex.messages

import mobi.valremex.R
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import mobi.valremex.app.NdCoreBottomSheetDialogFragment

class MessageDeletePunishmentPhotoBottomSheet : NdCoreBottomSheetDialogFragment() {

    private var listener: DeleteConfirmListener? = null

    override fun onContentCreated(view: View) {
        view.findViewById<View>(R.id.btnCancel)!!.visibility = View.VISIBLE
        view.findViewById<View>(R.id.btnCancel)!!.setOnClickListener { dismiss() }

        val container = view.findViewById<LinearLayout>(R.id.btnContainer)

        val titleBtn = View.inflate(context, R.layout.button_item, null)
        titleBtn.tag = "title"
        val titleTxt = titleBtn.findViewById<TextView>(R.id.btnTxt)
        titleTxt.visibility = View.VISIBLE
        titleTxt.text = titleTxt.resources.getString(R.string.letusknow)
        titleTxt.setTextColor(
            ResourcesCompat.getColor(titleTxt.resources, R.color.dark_golden_rod, null)
        )

        val deleteBtn = View.inflate(context, R.layout.button_item, null)
        deleteBtn.tag = "delete_photo"
        // Only the delete row hides its divider; the title row keeps its own.
        deleteBtn.findViewById<View>(R.id.divider).visibility = View.GONE
        val deleteTxt = deleteBtn.findViewById<TextView>(R.id.btnTxt)!!
        deleteTxt.visibility = View.VISIBLE
        deleteTxt.text =
            deleteTxt.resources.getString(R.string.delete_image_from_your_online_wall)
        // The listener runs before `dismiss`, so it still sees the sheet attached. With no
        // listener set, a tap only closes the sheet.
        deleteBtn.setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }

        // Clearing first drops any views already in the container, so it holds exactly the title
        // row and then the delete row.
        container.removeAllViews()
        container.addView(titleBtn)
        container.addView(deleteBtn)
    }

    /**
     * Passing null clears the listener, and a later delete tap then just dismisses.
     */
    fun setDeleteConfirmListener(listener: DeleteConfirmListener?) {
        this.listener = listener
    }

    interface DeleteConfirmListener {
        fun onConfirm()
    }

    companion object {
        fun newInstance(): MessageDeletePunishmentPhotoBottomSheet {
            return MessageDeletePunishmentPhotoBottomSheet()
        }
    }
}
