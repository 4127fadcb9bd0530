/*
 * Screen for changing the account password, either normally or as a forced change that uses a
 * token read from the fragment arguments. The three input areas report whether they are filled to
 * a view model shared with the activity, and its state decides whether the submit button is
 * enabled. Submitting sends the form through the view model, and the JSON reply either ends in a
 * success sheet or toast, hands off to a verification fragment, or shows an error message with the
 * wrong fields marked. Typed passwords are saved to the view model before the hand-off and written
 * back into the fields when the view is built again.
 */
package mobi.valremex.preferences.fragment.password

import androidx.core.content.res.ResourcesCompat as ResourceCompat

import viewmodels.ChangePasswordViewModel

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import androidx.core.content.ContextCompat as ContextResources

import listeners.ClickListener as BaseClickListener

import ui.EditTextUtils

import app.core2.AppUtils

import kotlinx.coroutines.launch

import mobi.valremex.R
import mobi.valremex.app.CoreApplication
import mobi.valremex.bottomsheets.nd.PasswordChangeSuccessBottomSheet
import mobi.valremex.customviews.NdInputArea
import mobi.valremex.loginRegister.NdSteppedRegisterForgotPasswordBottomSheet
import mobi.valremex.preferences.activity.NdActivityChangePasswordPreferences
import mobi.valremex.preferences.core.BasePreferencesFragment
import mobi.valremex.preferences.pojo.changepassword.VerificationOption

import org.json.JSONArray
import org.json.JSONObject

class NdFragmentChangePasswordPreferences : BasePreferencesFragment<ChangePasswordViewModel>() {
    private var oldPasswordArea: NdInputArea? = null
    private var newPasswordArea: NdInputArea? = null
    private var confirmPasswordArea: NdInputArea? = null
    private var submitButton: TextView? = null
    private var forgotPasswordView: TextView? = null
    private var errorBackground: Drawable? = null
    private var forceChangePassword: Boolean = false
    private var forceChangeToken: String? = null
    private var passwordLayout: LinearLayout? = null
    private var messageText: TextView? = null


    /**
     * The JVM name is needed because the property getter would otherwise have the same JVM
     * signature as the getViewModel override below. Scoping the view model to the activity lets
     * its state outlive this fragment being replaced.
     */
    @get:JvmName("sharedViewModel")
    private val viewModel: ChangePasswordViewModel by activityViewModels()

    override fun getViewModel(): ChangePasswordViewModel = viewModel

    /**
     * Runs only when a field gains focus while an error or info message is shown.
     * clearMatchingInputs must run before resetInputBackgrounds, because it picks the fields to
     * empty by their error background.
     */
    private val focusListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus && isMessageVisible()) {
            clearMatchingInputs()
            hideMessage()
            resetInputBackgrounds()
        }
    }

    /**
     * The icon lives inside the input area, so its parent is the area. If the text is masked,
     * enable is false and the text is shown; otherwise it is masked again.
     */
    private val clickListener = View.OnClickListener { v ->
        (v.parent as NdInputArea).let {
            togglePasswordVisibility(it.transformationMethod !is PasswordTransformationMethod, it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // Arguments are read first because bindViews uses forceChangePassword to decide whether
        // passwordLayout is visible.
        readArguments()
        return inflater.inflate(R.layout.nd_fragment_change_password, container, false).apply {
            bindViews(this)
            setupInputAreas()
            setupSubmitButton()
            setupForgotPasswordClick()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as NdActivityChangePasswordPreferences).setFragmentShown(true)
        // Stored once so that highlightWrongFields and clearMatchingInputs compare against this
        // same Drawable instance.
        errorBackground = ResourceCompat.getDrawable(resources, R.drawable.nd_drawable_text_area_error, null)
        populateFieldsFromState()
        observeLifecycleState()

        observeViewModelState()
    }

    private fun observeViewModelState() {
        (activity as NdActivityChangePasswordPreferences).getPasswordChangedEvent().observe(viewLifecycleOwner) {
            // Only a true value opens the sheet. False or null values from the activity's event
            // are ignored.
            if (it == true) {
                showSuccessDialog()
            }
        }
    }

    private fun showSuccessDialog() {
        val successSheet = PasswordChangeSuccessBottomSheet.newInstance(
            getNonNullContext().getString(R.string.password_changed_successfully)
        )
        successSheet.setOnDismissListener {
            finishActivityDelayed()
        }
        showDialog(successSheet)
    }


    private fun bindViews(view: View) {
        passwordLayout = view.findViewById<LinearLayout>(R.id.passwordLayout).also {
            it?.visibility =
                if (forceChangePassword) View.VISIBLE else GONE_VISIBILITY
        }
        messageText = view.findViewById(R.id.message)
        oldPasswordArea = view.findViewById(R.id.oldPasswordArea)
        newPasswordArea = view.findViewById(R.id.newPasswordArea)
        confirmPasswordArea = view.findViewById(R.id.confirmPasswordArea)
        submitButton = view.findViewById(R.id.submit)
        forgotPasswordView = view.findViewById(R.id.forgotPassword)
    }

    private fun readArguments() {
        arguments?.let {
            forceChangePassword = it.getBoolean("forceChangePassword")
            forceChangeToken = it.getString("forceChangePasswordToken")
        }
    }

    private fun setupInputAreas() {
        listOf(oldPasswordArea, newPasswordArea, confirmPasswordArea).forEach { area ->
            area?.let {
                // Every field starts masked, with the cursor at the end.
                togglePasswordVisibility(true, it)
                it.drawableEndListener = clickListener
                it.etEditText.onFocusChangeListener = focusListener
                it.setEditTextInputType(129)
                EditTextUtils.setup(it.etEditText)
                // The watcher keys on the area's id, so each area must keep the layout ids matched
                // in AreaTextWatcher.
                it.addTextWatcher(AreaTextWatcher(it.id))
            }
        }
    }

    private fun populateFieldsFromState() {
        val state = viewModel.uiState.value
        oldPasswordArea?.inputText = state.oldPassword
        newPasswordArea?.inputText = state.newPassword
        // The confirm field is filled from newPassword, because the view model only stores the old
        // and new values.
        confirmPasswordArea?.inputText = state.newPassword
    }

    private fun observeLifecycleState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and starts again on return, so the button follows the
            // state only while the view is visible.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    setSubmitEnabled(state.isSubmitEnabled)
                }
            }
        }
    }

    private fun setupSubmitButton() {
        submitButton?.apply {
            // The button starts disabled until the state or a text change enables it.
            setBackgroundResource(getSubmitBackgroundRes(false))
            isEnabled = false
            setOnClickListener { submitForm() }
        }
    }

    private fun setupForgotPasswordClick() {
        forgotPasswordView?.setOnClickListener(object : BaseClickListener() {
            override fun onClicked(v: View) {
                showForgotPasswordSheet()
            }
        })
    }

    private fun submitForm() {
        // Old highlights are cleared first so that only the fields named in this reply end up
        // marked. Clearing focus means a later tap on a field is a focus change that the focus
        // listener can see.
        resetInputBackgrounds()
        clearAllFocus()

        // A missing area stops the submit silently.
        val oldPassword = oldPasswordArea?.inputText ?: return
        val newPassword = newPasswordArea?.inputText ?: return
        val confirmPassword = confirmPasswordArea?.inputText ?: return

        viewModel.changePassword(
            buildRequestParams(oldPassword, newPassword, confirmPassword).toMap(),
            getChangePasswordUrl(forceChangePassword)
        ) { handleResponse(it) }
    }

    private fun buildRequestParams(
        oldPassword: String,
        newPassword: String,
        confirmPassword: String,
    ) = mutableMapOf(
        "oldpassword" to oldPassword,
        "password" to newPassword,
        "passwordagain" to confirmPassword,
        "save" to "1"
    ).apply {
        // In a forced change with no token in the arguments, an empty string is sent.
        if (forceChangePassword) put("token", forceChangeToken.orEmpty())
    }

    private fun handleResponse(response: JSONObject) {
        val flash = response.optString("flash")
        // Success is the string "1". Any other value, or a missing key, counts as failure.
        val success = response.optString("success") == "1"
        val requireVerification =
            response.optBoolean("requireVerification", false)
        val verificationOptions = response.optJSONArray("verificationOptions")
        // The isNull check makes a missing or JSON-null info reach the next fragment as null
        // rather than as text.
        val info = if (response.isNull("info")) null else response.optString("info")

        // Fields are highlighted before the outcome branch, so the marks also appear when the
        // request succeeds.
        highlightWrongFields(response.optJSONArray("wrong_fields"))

        // Success wins over verification. For example, {"success":"1","requireVerification":true}
        // saves the password and never opens the options.
        when {
            success -> {
                val prefs = CoreApplication.getInstance().getPreferences()
                // The value saved is the confirm field's text, not the new-password field's.
                prefs.putString("password", confirmPasswordArea?.inputText)
                showSuccess(flash)
            }

            requireVerification && verificationOptions != null -> {
                showVerificationOptions(verificationOptions, info)
            }

            else -> {
                showMessage(flash, false)
            }
        }
    }

    private fun showVerificationOptions(verificationOptions: JSONArray, info: String?) {
        val optionsList = mutableListOf<VerificationOption>()
        for (i in 0 until verificationOptions.length()) {
            // getJSONObject throws if an element is not an object. Missing flags default to false.
            val optionJson = verificationOptions.getJSONObject(i)
            optionsList.add(
                VerificationOption(
                    type = optionJson.optString("type"),
                    text = optionJson.optString("text"),
                    isSelectable = optionJson.optBoolean("isSelectable", false),
                    isSelected = optionJson.optBoolean("isSelected", false)
                )
            )
        }
        // Saves the typed passwords in the shared view model before this fragment is replaced, so
        // they can be restored when it returns.
        updateViewModelInputs()
        openVerificationFragment(optionsList, info)
    }

    private fun showSuccess(message: String) {
        // An empty flash falls back to a generic toast and finishes at once, with no sheet.
        if (message.isEmpty()) {
            AppUtils.showToast(requireContext(), getString(R.string.password_changed))
            finishActivityDelayed()
            return
        }

        PasswordChangeSuccessBottomSheet.newInstance(message).apply {
            // The activity finishes only when the sheet is dismissed.
            setOnDismissListener { finishActivityDelayed() }
            showDialog(this)
        }
    }

    private fun showMessage(text: String, success: Boolean) {
        // Empty text leaves the message view as it was.
        if (text.isNotEmpty()) {
            messageText?.apply {
                visibility = View.VISIBLE
                this.text = text
                setTextColor(getMessageColor(success))
            }
        }
    }

    private fun hideMessage() {
        messageText?.visibility = GONE_VISIBILITY
    }

    private fun isMessageVisible(): Boolean {
        return messageText?.visibility == View.VISIBLE
    }

    private fun openVerificationFragment(
        optionsList: List<VerificationOption>,
        info: String?,
    ) {
        (activity as NdActivityChangePasswordPreferences).showFragment(
            NdFragmentVerifyEmailSmsOptions(),
            Bundle().apply {
                putParcelableArrayList(
                    "verificationOptions",
                    ArrayList(optionsList)
                )
                putString("info", info)
                putString("oldPassword", oldPasswordArea?.inputText)
                putString("newPassword", newPasswordArea?.inputText)
            },
            NdFragmentVerifyEmailSmsOptions::class.java.simpleName
        )
    }

    private fun showForgotPasswordSheet() {
        val sheet = NdSteppedRegisterForgotPasswordBottomSheet.newInstance()
        requireActivity().supportFragmentManager.beginTransaction()
            .add(sheet, "Forgot_Password")
            .commit()
    }

    private fun getSubmitBackgroundRes(isEnabled: Boolean): Int = if (isEnabled) {
        R.drawable.nd_drawable_bg_big_button_red
    } else {
        R.drawable.nd_dialogs_background_disabled_button
    }

    private fun setSubmitEnabled(isEnabled: Boolean) {
        submitButton?.apply {
            this.isEnabled = isEnabled
            setBackgroundResource(getSubmitBackgroundRes(isEnabled))
        }
    }

    private fun updateViewModelInputs() {
        oldPasswordArea?.inputText?.let { viewModel.setOldPassword(it) }
        newPasswordArea?.inputText?.let { viewModel.setNewPassword(it) }
    }

    private fun clearAllFocus() {
        listOf(oldPasswordArea, newPasswordArea, confirmPasswordArea).forEach { area ->
            area?.etEditText?.clearFocus()
        }
    }

    private fun clearMatchingInputs() {
        // Only fields still showing errorBackground are emptied. A field whose background was
        // reset holds a new Drawable and is kept.
        listOf(newPasswordArea, oldPasswordArea, confirmPasswordArea).forEach { area ->
            if (area != null && area.background == errorBackground) {
                area.etEditText.setText("")
            }
        }
    }

    private fun resetInputBackgrounds() {
        listOf(newPasswordArea, oldPasswordArea, confirmPasswordArea).forEach { area ->
            area?.background = ContextResources.getDrawable(requireContext(), R.drawable.nd_drawable_text_area_normal)
        }
    }

    private fun highlightWrongFields(wrongFields: JSONArray?) {
        wrongFields?.let {
            for (i in 0 until it.length()) {
                // Names that do not match any field are ignored.
                when (it.getString(i)) {
                    "oldpassword" -> oldPasswordArea?.background = errorBackground
                    "password" -> newPasswordArea?.background = errorBackground
                    "passwordagain" -> confirmPasswordArea?.background = errorBackground
                }
            }
        }
    }

    private fun getMessageColor(success: Boolean): Int = if (success) {
        ContextResources.getColor(getNonNullContext(), R.color.primaryGreenColor)
    } else {
        ContextResources.getColor(getNonNullContext(), R.color.colorAccent)
    }

    private fun getChangePasswordUrl(forceChange: Boolean): String = if (forceChange) {
        "profile/change_password_force"
    } else {
        "profile/change_password"
    }

    private fun togglePasswordVisibility(enable: Boolean, inputArea: NdInputArea) {
        inputArea.transformationMethod = if (enable) {
            PasswordTransformationMethod.getInstance()
        } else {
            HideReturnsTransformationMethod.getInstance()
        }
        // Changing the transformation can move the cursor, so it is put back at the end of the
        // text. An empty or null text puts it at 0.
        inputArea.setSelection(inputArea.inputText?.length ?: 0)
    }

    private fun finishActivityDelayed() {
        // Posting puts the finish after the message now running, such as a dismiss callback,
        // instead of inside it.
        Handler(Looper.getMainLooper()).post { activity?.finish() }
    }

    companion object {
        const val GONE_VISIBILITY = 8
    }

    private inner class AreaTextWatcher(private val areaId: Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        /**
         * Each change only reports whether that field is empty. The view model turns these flags
         * into isSubmitEnabled.
         */
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            when (areaId) {
                R.id.oldPasswordArea -> viewModel.updateFilledFields(oldPassword = s.isNotEmpty())
                R.id.newPasswordArea -> viewModel.updateFilledFields(newPassword = s.isNotEmpty())
                R.id.confirmPasswordArea -> viewModel.updateFilledFields(confirmPassword = s.isNotEmpty())
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // Reads the state directly so the button updates even while the lifecycle-bound
            // collector is not running.
            setSubmitEnabled(viewModel.uiState.value.isSubmitEnabled)
        }
    }
}
