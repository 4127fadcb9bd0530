/*
 * Offers two actions on a user: view profile, and remove from list shown in red. Tapping either
 * row runs its callback and then dismisses the sheet. createOptionView builds each row from a
 * shared option layout, setting its tag, text, colour, divider visibility and click action. The
 * cancel button only dismisses the sheet.
 */
package mobi.valremex.messages.dialog

import androidx.core.content.res.ResourcesCompat as h_2
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import mobi.valremex.R
import mobi.valremex.app.NdCoreBottomSheetDialogFragment

class MessageViewProfileBottomSheet(
    private val onProfileClick: () -> Unit = {},
    private val onRemoveListClick: () -> Unit = {},
) : NdCoreBottomSheetDialogFragment() {
    override fun onContentCreated(view: View) {
        view.findViewById<View>(R.id.btnCancel).also {
            it.visibility = View.VISIBLE
            it.setOnClickListener { dismiss() }
        }

        val llContainer = view.findViewById<LinearLayout>(R.id.llContainer)

        // The rows have no divider, because createOptionView's default hides it.
        val viewProfileView =
            createOptionView(
                "view_profile",
                resources.getString(R.string.view_profile),
                onClick = {
                    onProfileClick()
                    dismiss()
                },
            )

        val removeFromListView =
            createOptionView(
                "remove_from_list",
                resources.getString(R.string.remove_from_list),
                textColor = h_2.getColor(resources, R.color.red_400, null),
                onClick = {
                    onRemoveListClick()
                    dismiss()
                },
            )

        // Clears the container first, so the two rows appear once each, with view profile above
        // remove from list.
        llContainer.removeAllViews()
        llContainer.addView(viewProfileView)
        llContainer.addView(removeFromListView)
    }

    // The default text colour is resolved from resources when the function is called, so calls
    // must happen while the fragment is attached. The divider stays GONE unless a value is passed.
    fun createOptionView(
        tag: String,
        text: String,
        textColor: Int = h_2.getColor(resources, R.color.classicdark_l_textregularcolour, null),
        dividerVisibility: Int = View.GONE,
        onClick: () -> Unit,
    ): View =
        View.inflate(context, R.layout.danmu_viewer_option, null).apply {
            this.tag = tag
            (findViewById<View>(R.id.tvTitle) as TextView).apply {
                visibility = View.VISIBLE
                this.text = text
                setTextColor(textColor)
            }
            findViewById<View>(R.id.viewDivider).visibility = dividerVisibility
            // The click listener goes on the row's root view, so tapping anywhere in the row
            // triggers it.
            setOnClickListener { onClick() }
        }

    companion object {
        /**
         * Passes both callbacks to the constructor in the same order.
         */
        fun create(
            onProfileClick: () -> Unit,
            onRemoveListClick: () -> Unit,
        ): MessageViewProfileBottomSheet = MessageViewProfileBottomSheet(onProfileClick, onRemoveListClick)
    }
}
