/*
 * Shows a warning dialog whose content comes from a parcelable data object passed in the fragment
 * arguments. The Builder puts that object into the arguments under the key read back in onCreate,
 * and sets the listeners directly on the instance. onCreateView then binds the views and shows or
 * hides each section according to the data. The button, the feedback link and the finished
 * countdown each report onButtonClicked and then dismiss the dialog. Every dismissal reaches the
 * dismiss listener through onDismiss.
 */
package mobi.valremex.nd

import mobi.valremex.R
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import mobi.valremex.app.CoreApplication
import mobi.valremex.app.CoreDialogFragment
import mobi.valremex.core.view.NetworkImageView
import mobi.valremex.preferences.activity.NdActivityFeedbackPreferences
import tr.com.pelmelin.videochat.pojos.BehaviorWarningDialogData
import tr.com.pelmelin.views.countdownview.TimerView
import listeners.ClickListener

/**
 * Dialog that warns the user about their behavior.
 *
 * Image, title, description, countdown, button and feedback link are each shown
 * only when the dialog data provides them.
 */
class BehaviorWarningDialog : CoreDialogFragment(), View.OnClickListener {

    /**
     * Listeners are held only in these fields, not in the arguments; each may stay null, and every
     * call on them is guarded with a safe call.
     */
    private var listener: Listener? = null
    private var confirmListener: ConfirmListener? = null
    private var dismissListener: DismissListener? = null
    /**
     * Read from the arguments in onCreate; it stays null when the Builder got no data, and then
     * every section below is hidden.
     */
    private var data: BehaviorWarningDialogData? = null

    private var imageView: NetworkImageView? = null
    private var titleTextView: TextView? = null
    private var descriptionTextView: TextView? = null
    private var timerTitleTextView: TextView? = null
    private var timerView: TimerView? = null
    private var buttonTextView: TextView? = null
    private var feedbackTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The key has to match the one the Builder writes in build.
            data = arguments?.getParcelable("bannedUserDialogData")
        }
        setStyle(STYLE_NORMAL, 2132083085)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touches outside the dialog do not close it, and the show callback tells the listener
        // once the dialog is on screen.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnShowListener { listener?.onShown() }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131558521, container, false)
        // Must run before the section code below, which reads the fields it fills; a view missing
        // from the layout stays null, and the ?.let skips its section.
        bindViews(view)

        // Each section follows the same rule: a null or empty value hides the view with GONE, and
        // any other value is set on the view and makes it visible.
        if (!data?.imageUrl.isNullOrEmpty()) {
            imageView?.let {
                it.setImageUrl(data?.imageUrl, CoreApplication.getInstance().imageLoader)
                it.visibility = View.VISIBLE
            }
        } else {
            imageView?.visibility = View.GONE
        }

        if (!data?.title.isNullOrEmpty()) {
            titleTextView?.let {
                it.text = data?.title
                it.visibility = View.VISIBLE
            }
        } else {
            titleTextView?.visibility = View.GONE
        }

        if (!data?.description.isNullOrEmpty()) {
            descriptionTextView?.let {
                it.text = data?.description
                it.visibility = View.VISIBLE
            }
        } else {
            descriptionTextView?.visibility = View.GONE
        }

        // The countdown is shown only with a title and a positive value in seconds
        if (!data?.timerTitle.isNullOrEmpty() && data?.timerValue != null && data?.timerValue!! > 0L) {
            // Example: a timerValue of 30 gives a countdown from 30000 to 0 milliseconds.
            val timerValue = data?.timerValue
            timerView?.let {
                it.setFrom(timerValue!! * 1000L)
                it.setTo(0L)
                // When the countdown reaches zero it acts like a button press: the listener hears
                // onButtonClicked and the dialog closes.
                it.setFinishListener {
                    listener?.onButtonClicked()
                    dismiss()
                }
                it.start()
                it.visibility = View.VISIBLE
            }
            timerTitleTextView?.let {
                it.text = data?.timerTitle
                it.visibility = View.VISIBLE
            }
        } else {
            timerView?.visibility = View.GONE
            timerTitleTextView?.visibility = View.GONE
        }

        if (!data?.buttonText.isNullOrEmpty()) {
            buttonTextView?.let {
                it.text = data?.buttonText
                it.visibility = View.VISIBLE
                // The button, the countdown and the feedback link all make the same listener call,
                // so onButtonClicked does not tell which of them closed the dialog.
                it.setOnClickListener(object : ClickListener() {
                    override fun onClicked(view: View) {
                        listener?.onButtonClicked()
                        dismiss()
                    }
                })
            }
        } else {
            buttonTextView?.visibility = View.GONE
        }

        if (!data?.feedbackText.isNullOrEmpty()) {
            feedbackTextView?.let {
                it.text = data?.feedbackText
                it.visibility = View.VISIBLE
                it.setOnClickListener(object : ClickListener() {
                    override fun onClicked(view: View) {
                        // Opens the feedback screen from the dialog's context, then reports the
                        // tap as a button press and closes the dialog.
                        startActivity(Intent(nonNullContext, NdActivityFeedbackPreferences::class.java))
                        listener?.onButtonClicked()
                        dismiss()
                    }
                })
            }
        } else {
            feedbackTextView?.visibility = View.GONE
        }
        return view
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button) {
            confirmListener?.onConfirmed()
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after super.onDismiss whenever the dialog closes, including through the button, the
        // feedback link and the countdown, which all end in dismiss().
        if (dismissListener != null) {
            dismissListener!!.onDismissed()
        }
    }

    /**
     * Looks up each view by id and keeps it in its field; onCreateView calls this on the freshly
     * inflated layout.
     */
    fun bindViews(view: View) {
        imageView = view.findViewById<NetworkImageView>(2131362583)
        titleTextView = view.findViewById<TextView>(2131363084)
        descriptionTextView = view.findViewById<TextView>(2131362959)
        timerTitleTextView = view.findViewById<TextView>(2131363083)
        timerView = view.findViewById<TimerView>(2131362893)
        buttonTextView = view.findViewById<TextView>(2131362954)
        feedbackTextView = view.findViewById<TextView>(2131362986)
    }

    fun setConfirmListener(confirmListener: ConfirmListener?) {
        this.confirmListener = confirmListener
    }

    fun setDismissListener(dismissListener: DismissListener?) {
        this.dismissListener = dismissListener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onButtonClicked()

        fun onShown()
    }

    class Builder {
        private var listener: Listener? = null
        private var confirmListener: ConfirmListener? = null
        private var dismissListener: DismissListener? = null
        private var dialogData: BehaviorWarningDialogData? = null

        /**
         * Starts from an empty Bundle, so the arguments are set even without data; listeners left
         * null are not passed to the dialog.
         */
        fun build(): BehaviorWarningDialog {
            val dialog = BehaviorWarningDialog()
            val bundle = Bundle()
            listener?.let { dialog.setListener(it) }
            confirmListener?.let { dialog.setConfirmListener(it) }
            dismissListener?.let { dialog.setDismissListener(it) }
            dialogData?.let { bundle.putParcelable("bannedUserDialogData", it) }
            dialog.arguments = bundle
            return dialog
        }

        /**
         * Returns the same Builder so that calls can be chained before build.
         */
        fun setDialogData(dialogData: BehaviorWarningDialogData): Builder {
            this.dialogData = dialogData
            return this
        }

        fun setConfirmListener(confirmListener: ConfirmListener?): Builder {
            this.confirmListener = confirmListener
            return this
        }

        fun setDismissListener(dismissListener: DismissListener?): Builder {
            this.dismissListener = dismissListener
            return this
        }

        fun setListener(listener: Listener?): Builder {
            this.listener = listener
            return this
        }

        companion object
    }

    interface ConfirmListener {
        fun onConfirmed()
    }

    companion object

    interface DismissListener {
        fun onDismissed()
    }
}
