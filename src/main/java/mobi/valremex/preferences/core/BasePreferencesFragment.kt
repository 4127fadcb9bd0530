package mobi.valremex.preferences.core

import viewmodel.BaseViewModel
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import util.ToastUtils
import kotlinx.coroutines.launch
import mobi.valremex.app.CoreFragment
import mobi.valremex.R

/**
 * Base fragment for preferences screens.
 *
 * Handles:
 * - Error message collection from ViewModels
 * - Error message display with fallback logic
 * - Generic view model contract
 *
 * Subclasses must implement [getViewModel] to provide the specific ViewModel instance.
 *
 * ## Error Handling Architecture
 *  ```
 * ViewModel → Fragment (observeErrors) → showError()
 * ```
 *
 * ## Usage
 * ```kotlin
 * class MyFragment : BasePreferencesFragment<MyViewModel>() {
 *     override fun getViewModel(): MyViewModel {
 *         return viewModel
 *     }
 * }
 * ```
 *
 * @param VM The specific ViewModel type extending BaseViewModel
 */
abstract class BasePreferencesFragment<VM : BaseViewModel> : CoreFragment() {

    /**
     * Resolves the appropriate error message to display.
     *
     * Uses fallback logic:
     * 1. Server error message (if available)
     * 2. Generic "something went wrong" message
     *
     * @param customMessage Optional custom error message from server
     * @return Resolved error message string
     */
    fun resolveErrorMessage(customMessage: String?): String {
        // A message made only of spaces is still shown as is. Only null or empty text gets the
        // generic fallback.
        return if (!customMessage.isNullOrEmpty()) {
            customMessage
        } else {
            getNonNullContext().getString(R.string.something_went_wrong)
        }
    }

    /**
     * Displays an error message to the user.
     *
     * Override to customize error display (Snackbar, Dialog, etc.).
     *
     * @param error Error message to display; an empty one falls back to the generic message
     */
    open fun showError(error: String) {
        val message = resolveErrorMessage(error)
        ToastUtils.show(getNonNullContext(), message)
    }

    /**
     * Starts collecting error messages from viewModel lifecycle-aware.
     *
     * Uses repeatOnLifecycle to collect errors only while
     * the fragment's view is in STARTED state.
     */
    fun observeErrors() {
        // Uses the view's lifecycle, not the fragment's, so collection ends with the view even
        // while the fragment sits on the back stack.
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on each return. Any error still held in
            // state would then be shown again.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getViewModel().state.collect { value ->
                    val message = value.errorMessage

                    if (message != null) {
                        // Show error message in UI
                        showError(message)

                        // Consume event to prevent repeated display
                        getViewModel().clearError()
                    }
                }
            }
        }
    }

    /**
     * Called after the view is created.
     *
     * Sets up error observer.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because viewLifecycleOwner is available only once the view exists.
        observeErrors()
    }

    /**
     * Returns the specific ViewModel instance for this fragment.
     *
     * Subclasses must override to provide their ViewModel.
     */
    abstract fun getViewModel(): VM
}
