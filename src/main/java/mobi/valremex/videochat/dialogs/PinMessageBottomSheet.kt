/*
 * Shows a bottom sheet with a single pin or unpin action for a video message. newInstance stores
 * the pinned flag in the arguments, onCreate reads it back, and setupDialog uses it to choose the
 * label. The listener comes from setListener, or, if none is set by attach time, from the host
 * activity when it implements ActionListener; onDetach clears it. Tapping the action notifies the
 * listener, if there is one, and then dismisses the sheet.
 */
package mobi.valremex.videochat.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mobi.valremex.R
import mobi.valremex.app.CoreBottomSheetDialogFragment

class PinMessageBottomSheet : CoreBottomSheetDialogFragment() {
    private var listener: ActionListener? = null

    private var pinned: Boolean? = null

    companion object {
        fun newInstance(pinned: Boolean): PinMessageBottomSheet {
            val fragment = PinMessageBottomSheet()
            val bundle = Bundle()
            bundle.putBoolean("is_pinned", pinned)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener set through setListener before attach takes precedence; a failed cast is
        // swallowed and leaves it null, so taps then only dismiss.
        if (context is Activity && listener == null) {
            try {
                listener = context as ActionListener
            } catch (ignored: Exception) {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // pinned stays null when there are no arguments, and the label check treats that as
            // not pinned.
            pinned = requireArguments().getBoolean("is_pinned")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun setListener(mListener: ActionListener?) {
        listener = mListener
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val mainView = View.inflate(context, R.layout.dialog_video_message, null)

        //Change background color
        dialog.setContentView(mainView)
        // setContentView must run first so that mainView has a parent; that parent is then made
        // transparent.
        val parent = mainView.parent as View
        parent.setBackgroundColor(resources.getColor(android.R.color.transparent))

        val container = mainView.findViewById<LinearLayout>(R.id.actions_container)

        val actionItem = View.inflate(context, R.layout.item_video_menu_option, null)
        val divider = actionItem.findViewById<View>(R.id.divider) as View
        divider.visibility = View.GONE
        val title = actionItem.findViewById<TextView>(R.id.title) as TextView
        title.visibility = View.VISIBLE
        title.text = if (pinned == true) getString(R.string.unpin) else getString(R.string.pin)

        val icon = actionItem.findViewById<View>(R.id.icon) as ImageView
        icon.visibility = View.VISIBLE
        icon.setImageResource(R.drawable.ic_new_unpin_pin)

        actionItem.setOnClickListener { view ->
            if (listener != null) {
                listener!!.onActionSelected()
            }
            dismiss()
        }

        container.addView(actionItem)
    }



    interface ActionListener {
        fun onActionSelected()
    }

}
