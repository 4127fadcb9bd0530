/*
 * Shows a consent prompt with an icon, a title, a description, a bold subtitle and two buttons.
 * The user cannot cancel it, so it closes only when one of the buttons is clicked. newInstance
 * copies the fields of a JSON object into the argument Bundle. onCreateDialog sets up the window
 * and copies those arguments into the public properties. onCreateView then binds the properties to
 * the views; DialogFragment runs onCreateDialog before onCreateView, so the values are already
 * present. Either button sends the callback string stored for it through fetch and then dismisses
 * the dialog.
 */
package mobi.valremex.videochat.dialogs.nd

import mobi.valremex.R
import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import mobi.valremex.app.CoreApplication
import mobi.valremex.app.CoreDialogFragment
import mobi.valremex.core.view.NetworkImageView
import org.json.JSONObject

class NdGdprConsentDialog : CoreDialogFragment() {

    var title: String = ""
    var iconUrl: String = ""
    var description: String = ""
    var boldDescription: String = ""
    var positiveText: String = ""
    var negativeText: String = ""
    var positiveCallback: String = ""
    var negativeCallback: String = ""

    private val onNegativeClick = View.OnClickListener {
        submitConsent(consent = false)
    }
    private val onPositiveClick = View.OnClickListener {
        submitConsent(consent = true)
    }

    /**
     * Picks the callback string that matches the clicked button, sends it, and dismisses the
     * dialog straight away without waiting for fetch to return.
     */
    private fun submitConsent(consent: Boolean) {
        val callback =
            if (consent) positiveCallback else negativeCallback

        // The response of the consent callback is not used
        fetch(0, callback, null) { _: JSONObject?, _: Boolean, _: Boolean -> }

        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.let {
            // The window is configured here because requestFeature only takes effect before any
            // content is set on the window.
            it.window?.setBackgroundDrawableResource(R.color.colorPrimaryDark)

            it.window?.requestFeature(Window.FEATURE_NO_TITLE)

            // Sizes the dialog to 90% of the visible display width, truncated by toInt; for
            // example, a 1080 px frame gives a 972 px wide dialog, with the height wrapping its
            // content.
            val r = Rect()
            it.window?.decorView?.getWindowVisibleDisplayFrame(r)
            val width = r.width()
            it.window?.setLayout((width * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)

            // With this false, the back key and touches outside the dialog do not dismiss it, so
            // the user has to choose one of the two buttons.
            isCancelable = false
        }

        // Bundle.getString with a default returns "" both when a key is missing and when it maps
        // to null, so every property stays non-null; without arguments, all properties keep their
        // initial "".
        arguments?.let { bundle ->
            bundle.getString("title", "").let { title = it }
            bundle.getString("icon", "").let { iconUrl = it }
            bundle.getString("description", "").let { description = it }
            bundle.getString("bold_description", "").let { boldDescription = it }
            bundle.getString("button_positive_text", "").let { positiveText = it }
            bundle.getString("button_negative_text", "").let { negativeText = it }
            bundle.getString("button_positive_callback", "").let { positiveCallback = it }
            bundle.getString("button_negative_callback", "").let { negativeCallback = it }
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val ret = inflater.inflate(R.layout.dialog_nd_gdpr_consent, container)

        val imageView = ret.findViewById<NetworkImageView>(R.id.dialogIcon)
        // The icon is loaded through the image loader shared from CoreApplication; the "icon"
        // argument ends up in iconUrl.
        imageView.setImageUrl(iconUrl, CoreApplication.getInstance().imageLoader)

        ret.findViewById<TextView>(R.id.dialogTitle).text = title
        ret.findViewById<TextView>(R.id.dialogMessage).text = description
        ret.findViewById<TextView>(R.id.dialogSubtitle).text = boldDescription
        ret.findViewById<TextView>(R.id.dialogButtonPositive).apply {
            text = positiveText
            setOnClickListener(onPositiveClick)
        }

        ret.findViewById<TextView>(R.id.dialogButtonNegative).apply {
            ret.findViewById<TextView>(R.id.dialogButtonNegative).text = negativeText
            setOnClickListener(onNegativeClick)
        }

        return ret
    }

    companion object {
        @JvmStatic
        fun newInstance(json: JSONObject?): NdGdprConsentDialog {
            val dialog = NdGdprConsentDialog()
            val bundle = Bundle()
            json?.run {
                bundle.putString("title", optString("title"))
                bundle.putString("icon", optString("icon"))
                bundle.putString("description", optString("description"))
                bundle.putString("bold_description", optString("bold_description"))
                bundle.putString("button_positive_text", optString("button_positive_text"))
                bundle.putString("button_negative_text", optString("button_negative_text"))
                bundle.putString(
                    "button_positive_callback",
                    optString("button_positive_callback")
                )
                bundle.putString(
                    "button_negative_callback",
                    optString("button_negative_callback")
                )
            }
            dialog.arguments = bundle
            return dialog
        }
    }
}
