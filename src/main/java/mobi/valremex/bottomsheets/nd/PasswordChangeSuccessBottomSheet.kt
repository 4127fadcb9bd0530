/*
 * Shows a dark bottom sheet with an optional success message and a close button. The newInstance
 * factory puts the message into the fragment arguments, and onCreate applies the dialog style and
 * then copies that argument into successText. setupContent reads successText, so it sees the
 * message only after onCreate has run loadArguments.
 */
package mobi.valremex.bottomsheets.nd

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import mobi.valremex.R
import mobi.valremex.app.ClassicDarkBottomsheet

class PasswordChangeSuccessBottomSheet : ClassicDarkBottomsheet() {

    companion object FACTORY {
        private const val ARG_SUCCESS_TEXT = "arg_success_text"

        /**
         * The text goes into the arguments Bundle rather than a field, so it survives when the
         * system recreates the fragment.
         */
        fun newInstance(successText: String): PasswordChangeSuccessBottomSheet {
            val args = Bundle().also {
                it.putString(ARG_SUCCESS_TEXT, successText)
            }
            val frag = PasswordChangeSuccessBottomSheet()
            frag.arguments = args
            return frag
        }
    }

    @JvmField
    var successText: String? = null

    override fun setupContent(rootView: View) {
        val llContent = rootView.findViewById<LinearLayout>(R.id.llContent)
        // Clearing earlier children means repeated calls leave exactly one content view.
        llContent.removeAllViews()
        val contentView = View.inflate(nonNullContext, R.layout.view_dark_jog_password_change_success,
            null)

        val tvContent = contentView.findViewById<TextView>(R.id.tvContent)
        // isEmpty is true for both null and "", so a missing argument hides the text view.
        if (TextUtils.isEmpty(successText)) {
            tvContent.isVisible = false
        } else {
            tvContent.text = successText
            tvContent.isVisible = true
        }

        val tvClose = contentView.findViewById<TextView>(R.id.tvClose)
        tvClose.setOnClickListener {
            dismiss()
        }

        llContent.addView(contentView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only if it runs before the dialog is created, which happens after
        // onCreate.
        applyStyle()
        loadArguments()
    }

    fun loadArguments() {
        // With no arguments, successText keeps whatever value it already holds.
        arguments?.let {
            successText = it.getString(ARG_SUCCESS_TEXT)
        }
    }

    /**
     * The sheet always takes its own dark style.
     */
    fun shouldSetStyle(): Boolean = true

    fun applyStyle() {
        if (shouldSetStyle()) {
            setStyle(STYLE_NORMAL, R.style.DarkMaterial_NestedScrollDialogStyle)
        }
    }
}
