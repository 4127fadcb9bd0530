package mobi.valremex.nd

import android.content.Context
import mobi.valremex.R

// Confirmation and information dialogs for Kotlin screens, built on ConfirmDialog.

/**
 * Asks a yes/no question; onConfirm runs only on yes.
 */
fun showConfirmDialog(context: Context, message: String, onConfirm: () -> Unit) {
    ConfirmDialog.Builder()
        .setMessage(message)
        .setPositiveButton(context.getString(R.string.yes)) { onConfirm() }
        .setNegativeButton(context.getString(R.string.no), null)
        .show(context)
}

/**
 * Asks whether to leave the screen; onConfirm runs only on yes.
 */
fun showExitConfirmDialog(context: Context, onConfirm: () -> Unit) {
    showConfirmDialog(context, context.getString(R.string.do_you_want_to_exit), onConfirm)
}

/**
 * Shows a message with a single OK button.
 */
fun showInfoDialog(context: Context, messageRes: Int) {
    ConfirmDialog.Builder()
        .setMessage(context.getString(messageRes))
        .setPositiveButton(context.getString(R.string.ok), null)
        .show(context)
}
