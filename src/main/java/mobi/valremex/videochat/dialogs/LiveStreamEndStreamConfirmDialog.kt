/*
 * Shows a confirmation dialog for ending a live stream, hosted by an activity that must implement
 * LiveStreamView. onAttach captures that activity, and onCreateDialog sizes and styles the window.
 * onCreateView then fills in the viewer and diamond counts from the stream's current stats and
 * wires the two buttons. Cancel only dismisses, while the end button calls finishStream on the
 * host and then dismisses.
 */
package mobi.valremex.videochat.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import listeners.ClickListener
import livestream.controls.LiveStreamView
import mobi.valremex.app.CoreDialogFragment
import mobi.valremex.videochat.R

class LiveStreamEndStreamConfirmDialog : CoreDialogFragment() {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView reads it.
     */
    internal lateinit var mStreamManager: LiveStreamView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement LiveStreamView, otherwise this cast throws
        // ClassCastException.
        mStreamManager = activity as LiveStreamView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val displayRectangle = Rect()
            window.decorView.getWindowVisibleDisplayFrame(displayRectangle)
            // The width is 90% of the visible display frame, truncated to an integer: a 1080 px
            // frame gives 972 px. The height wraps the content.
            window.setLayout((displayRectangle.width() * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            // A dim amount of zero leaves the content behind the dialog undimmed.
            window.setDimAmount(0.0f)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_livestream_end_stream_confirm, container, false)

        val viewerCount = view.findViewById<TextView>(R.id.viewer_count)
        val diamondCount = view.findViewById<TextView>(R.id.diamond_count)
        val endStreamButton = view.findViewById<TextView>(R.id.end_stream)
        val cancel = view.findViewById<TextView>(R.id.cancel)
        // The viewer line appears only when there is at least one active viewer. At zero it is
        // GONE, so it takes no space in the layout.
        if (mStreamManager.currentStreamInfo.liveStreamStats.activeViewers > 0) {
            viewerCount.visibility = View.VISIBLE
            viewerCount.text = resources.getString(R.string.end_stream_viewer_count_message,
                    mStreamManager.currentStreamInfo.liveStreamStats.activeViewers)
        } else {
            viewerCount.visibility = View.GONE
        }
        diamondCount.setText(mStreamManager.currentStreamInfo.liveStreamStats.inStreamDiamonds.toString())

        cancel.setOnClickListener(object : ClickListener() {
            override fun onClicked(v1: View?) {
                dismiss()
            }
        })

        endStreamButton.setOnClickListener(object : ClickListener() {
            override fun onClicked(v1: View?) {
                mStreamManager.finishStream(null)
                dismiss()
            }
        })

        return view
    }
}
