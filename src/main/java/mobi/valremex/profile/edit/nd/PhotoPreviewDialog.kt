/*
 * Previews the image at a URI passed in through newInstance's arguments and reports the user's
 * choice to an optional Listener. Confirm calls onConfirm with the URI and dismisses the dialog.
 * Cancelling, from the cancel button or the dialog's own cancel path, goes through onCancel, which
 * calls onDismiss. The listener is a plain field cleared in onDetach and is not kept in the
 * arguments, so a recreated dialog has none until setListener is called again.
 */
package mobi.valremex.profile.edit.nd

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import mobi.valremex.app.CoreDialogFragment

class PhotoPreviewDialog : CoreDialogFragment() {
    private var photoUri: String? = null
    private var listener: Listener? = null

    private fun onConfirmClick(view: View) {
        listener?.onConfirm(photoUri)
        dismiss()
    }

    private fun onCancelClick(view: View) {
        val dialog = dialog
        // cancel() routes into onCancel below, so the cancel button and the dialog's own cancel
        // share one path.
        dialog?.cancel()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onDismiss()
        dismiss()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments photoUri stays null. With arguments that lack the key, it becomes "".
        if (arguments != null) {
            photoUri = requireArguments().getString("photo_uri", "")
        }
        setStyle(STYLE_NORMAL, 2132083085)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(2131558478, container, false)
        val dialogTitle =
            view.findViewById<TextView>(2131363084)
        dialogTitle.setText(2132017819)
        // The image is loaded straight from the stored URI string.
        view.findViewById<SimpleDraweeView>(2131362362).setImageURI(photoUri)
        view.findViewById<View>(2131363091)
            .setOnClickListener { clicked -> onConfirmClick(clicked) }
        view.findViewById<View>(2131362269)
            .setOnClickListener { clicked -> onCancelClick(clicked) }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // After detaching, the dialog keeps no reference to the listener, and any later callback
        // is skipped by the ?. calls.
        listener = null
    }

    interface Listener {
        fun onConfirm(photoUri: String?)
        fun onDismiss()
    }

    companion object {
        fun newInstance(uri: String): PhotoPreviewDialog {
            val fragment = PhotoPreviewDialog()
            val args = Bundle()
            args.putString("photo_uri", uri)
            fragment.setArguments(args)
            return fragment
        }
    }
}
