/*
 * Builds a bottom sheet whose options container holds a single inflated chat-option row, with that
 * row's cancel button wired to close the sheet. The theme flag is read from the fragment arguments
 * in onCreate.
 */
package mobi.valremex.videochat.dialogs.bottomsheet

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import mobi.valremex.app.ClassicDarkBottomsheet
import mobi.valremex.videochat.R

internal class DirectCallMoreBottomsheetDialog : ClassicDarkBottomsheet() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val arguments = this.getArguments()
        if (arguments != null) {
            this.darkTheme = arguments.getBoolean("isBackgroundDimEnabled")
        }

        // darkTheme is assigned first so it is already set when the base onCreate runs. Without
        // arguments it keeps its default.
        super.onCreate(savedInstanceState)
    }

    override fun setupContent(view: View) {
        val options = view.findViewById<LinearLayout>(R.id.options)
        // Clearing first keeps a repeated call from stacking duplicate rows.
        options.removeAllViews()
        val nonNullContext: Context = this.getNonNullContext()
        val layoutId: Int = R.layout.item_livestream_chat_option
        val optionView = View.inflate(nonNullContext, layoutId, null as ViewGroup?)
        var content: View? = null
        if (optionView != null) {
            optionView.findViewById<View>(R.id.cancel_button).setOnClickListener { dismiss() }
            content = optionView
        }

        options.addView(content)
    }

    companion object
}
