/*
 * Runs the welcome screen of the stepped registration flow, which either starts registration
 * (optionally after a consent dialog) or logs an existing user in. Login is a chain of calls that
 * share mutable fields. A GET to panel/login stores a login random key, an hCaptcha site key and
 * the challenge mode; submitLogin snapshots the typed credentials; startCaptcha obtains a token
 * when a site key is set; requestLogin POSTs everything to panel/login. loginCallback then either
 * shows an error state and clears the key and token, or saves the session data and opens the main
 * screen. The key must exist before the captcha and login steps, so submitLogin fetches it on
 * demand when it is missing.
 */
package mobi.valremex.loginRegister

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.android.volley.Request
import com.android.volley.Response
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.hcaptcha.sdk.HCaptcha
import com.hcaptcha.sdk.HCaptchaConfig

import java.util.HashMap
import java.util.regex.Pattern

import com.hcaptcha.sdk.HCaptchaException
import com.hcaptcha.sdk.HCaptchaSize
import com.hcaptcha.sdk.HCaptchaTheme
import com.hcaptcha.sdk.HCaptchaTokenResponse

import mobi.valremex.R
import mobi.valremex.activities.nd.MainContainerActivity
import mobi.valremex.app.CoreApplication
import mobi.valremex.customviews.NdInputArea
import mobi.valremex.nd.NdOneButtonDialog
import mobi.valremex.nd.WelcomeActivity
import mobi.valremex.pojos.WelcomeUserGeneratedDialogModel

import app.support.AnalyticsLogger
import app.core2.AppUtils
import util.DeviceIdentifier
import app.core2.FeatureFlags
import network.ApiRequests

import org.json.JSONObject

class NdSteppedRegisterWelcomeActivity :
    WelcomeActivity(), View.OnClickListener {

    /**
     * Registration presets and the step list, passed unchanged to
     * NdSteppedRegisterActivity.startRegistration.
     */
    private var predefinedGender: String? = null
    private var predefinedInterest: String? = null
    private var registerSteps: Array<String>? = null
    /**
     * Content of the consent dialog; when null, tapping the consent button goes straight to
     * registration.
     */
    private var ugcDialogModel: WelcomeUserGeneratedDialogModel? = null

    /**
     * Copies the four extras that createIntent writes, using the same keys, so a key renamed in
     * one place must be renamed in the other.
     */
    override fun readIntentExtras(intent: Intent) {
        super.readIntentExtras(intent)
        predefinedGender = intent.getStringExtra("predefined_gender")
        predefinedInterest = intent.getStringExtra("predefined_interest")
        registerSteps = intent.getStringArrayExtra("register_steps")
        ugcDialogModel = intent.getParcelableExtra("ugc_dialog")
    }

    private var registerButton: TextView? = null
    private var forgotPasswordView: TextView? = null
    private var errorView: TextView? = null
    private var usernameInput: NdInputArea? = null
    private var passwordInput: NdInputArea? = null
    private var username: String? = null
    private var password: String? = null
    private var progressView: View? = null
    private var ugcDialogButton: TextView? = null
    /**
     * Set by the pre-login GET and cleared after a rejected login, so an empty value means the
     * next submit must fetch the login panel again.
     */
    private var loginRandomKey: String? = null
    /**
     * Non-null only when the server reported hcaptcha_enabled; when empty, startCaptcha skips the
     * challenge and logs in without a token.
     */
    private var hCaptchaSiteKey: String? = null
    /**
     * Sent as h-captcha-response only when set, and cleared after a rejected login so a used token
     * is not sent twice.
     */
    private var captchaToken: String? = null
    /**
     * Chooses HCaptchaSize.NORMAL (visible) over INVISIBLE for the challenge.
     */
    private var forceVisibleChallenge = false
    /**
     * True means the next tap on the eye icon reveals the text; false means it hides it again.
     */
    private var passwordVisible = false

    /**
     * Shared by both inputs, so every edit re-checks both fields together.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // The submit button is enabled only while both the username and the password are
            // non-empty.
            if (usernameInput!!.inputText!!.isNotEmpty() && passwordInput!!.inputText!!.isNotEmpty()) {
                registerButton!!.isEnabled = true
                registerButton!!.setBackgroundResource(R.drawable.bg_black_details)
            } else {
                // Emptying either field also clears any error state that loginCallback left on the
                // inputs and the error text.
                registerButton!!.isEnabled = false
                registerButton!!.setBackgroundResource(R.drawable.bg_disable_six_dp)
                errorView!!.visibility = View.INVISIBLE
                usernameInput!!.setBackgroundResource(R.drawable.account_input_bg)
                passwordInput!!.setBackgroundResource(R.drawable.account_input_bg)
            }
        }
    }

    /**
     * Shared failure handler for the pre-login fetch and the login POST, which shows a generic
     * request-failed message.
     */
    private val errorListener = Response.ErrorListener {
        AppUtils.showError(baseContext, resources.getString(R.string.request_failed))
    }

    /**
     * Wires the views, configures the inputs and sets up the password visibility toggle; click
     * handling is routed through onClick.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome_stepped)

        val termsAndPrivacyView: TextView = findViewById(R.id.wlc_terms_privacy)
        linkTermsAndPrivacy(termsAndPrivacyView)
        termsAndPrivacyView.setOnClickListener(this)

        registerButton = findViewById(R.id.wlc_register)
        registerButton?.setOnClickListener(this)

        forgotPasswordView = findViewById(R.id.forgot_password)
        forgotPasswordView?.setOnClickListener(this)

        errorView = findViewById(R.id.wlc_username_error)
        usernameInput = findViewById(R.id.wlc_username)
        usernameInput?.setOnClickListener(this)
        passwordInput = findViewById(R.id.wlc_password)
        passwordInput?.setOnClickListener(this)

        usernameInput?.addTextWatcher(textWatcher)
        passwordInput?.addTextWatcher(textWatcher)
        // Starts true although the password is masked, so the first tap on the icon reveals the
        // text.
        passwordVisible = true
        // The username field takes an email-style keyboard without suggestions.
        usernameInput?.setEditTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        passwordInput?.setEditTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        passwordInput?.setEditTextTransformationMethod(PasswordTransformationMethod.getInstance())

        val isRtl = resources.getBoolean(R.bool.is_rtl)
        if (isRtl) {
            passwordInput?.setEditTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)
        }
        // Passwords longer than 20 characters cannot be typed.
        passwordInput?.setEditTextMaxLength(20)

        val visibilityTogleImage = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_visibility_24,
            null
        )
        passwordInput?.drawableEnd2 = visibilityTogleImage

        // Toggles masking only when the password field has text; with an empty field a tap changes
        // neither the masking nor the flag.
        passwordInput?.drawableEnd2Listener = View.OnClickListener { v ->
            if (passwordInput?.inputText != null) {
                val currentText: CharSequence? = passwordInput?.inputText
                if (currentText!!.isNotEmpty()) {
                    if (passwordVisible) {
                        // InputTextTransformation returns the text unchanged, which shows the
                        // password in plain form.
                        passwordInput?.setEditTextTransformationMethod(InputTextTransformation())
                    } else {
                        passwordInput?.setEditTextTransformationMethod(PasswordTransformationMethod.getInstance())
                    }
                    passwordVisible = !passwordVisible
                }
            }
        }


        progressView = findViewById(R.id.wlc_progress)

        ugcDialogButton = findViewById(R.id.ugc_dialog)
        // The consent string is parsed as HTML, so markup in the resource is rendered rather than
        // shown literally.
        ugcDialogButton?.setText(
            Html.fromHtml(getString(R.string.ugc_dialog_consent)), TextView.BufferType.SPANNABLE
        )
        ugcDialogButton?.setOnClickListener(this)
    }

    /**
     * Prefetches the login panel silently only when no key is stored yet, so returning to the
     * screen keeps an existing key. It also hides the progress view that startRegisterSteps showed
     * before leaving.
     */
    public override fun onResume() {
        super.onResume()
        if (TextUtils.isEmpty(loginRandomKey)) {
            getRequestManager().sendSilentRequest(
                Request.Method.GET, "panel/login", null,
                PreLoginCallback()
            )
        }
        checkGooglePlayServices()
        hideProgress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Restart once the user has resolved the Google Play services problem
        if (requestCode == PLAY_SERVICES_REQUEST && resultCode == RESULT_OK) {
            // Relaunches with this activity's own intent, so the registration extras carry over to
            // the new instance.
            startActivity(intent)
            finish()
        }
    }

    /**
     * A result other than 0 (ConnectionResult.SUCCESS) either shows the platform's resolution
     * dialog, which reports back via onActivityResult, or is recorded to Crashlytics when the user
     * cannot resolve it.
     */
    private fun checkGooglePlayServices() {
        val apiAvailability = GoogleApiAvailability.getInstance()

        @SuppressLint("RestrictedApi") val result = apiAvailability.isGooglePlayServicesAvailable(this)
        if (result != 0) {
            if (apiAvailability.isUserResolvableError(result)) {
                @SuppressLint("RestrictedApi") val errorDialog =
                    apiAvailability.getErrorDialog(this, result, PLAY_SERVICES_REQUEST)
                errorDialog!!.show()
            } else {
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception("GoogleApiAvailability result code: $result"))
            }
        }
    }

    /**
     * Clicks on the terms text and on the two inputs are registered here but match no branch, so
     * they do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ugc_dialog -> {
                // Registration starts directly when there is no dialog model or when the stored
                // flag says the dialog was already shown.
                if (ugcDialogModel == null || isUgcDialogShown || shouldSkipDialog()) startRegisterSteps()
                else {
                    // The server text carries literal backslash-n and backslash-t sequences; these
                    // become real newline and tab characters before web addresses are made
                    // clickable.
                    val text = SpannableString(
                        ugcDialogModel!!.description
                            .replace("\\n", "\n")
                            .replace("\\t", "\t")
                    )
                    Linkify.addLinks(text, Linkify.WEB_URLS)
                    val ugcDialog = NdOneButtonDialog.DialogBuilder()
                        .setTitle(ugcDialogModel!!.title)
                        .setSpannableDescription(text)
                        .setFooterText(ugcDialogModel!!.footerText)
                        .setDismissListener { onUgcDialogConfirmed() }
                        .build()
                    // Any dismissal of this dialog calls onUgcDialogConfirmed and so starts
                    // registration.
                    showDialogWithTag(ugcDialog, "ugcDialog")
                    // The flag is saved right after showing the dialog, so later taps skip the
                    // dialog even if this instance was dismissed without reading.
                    CoreApplication.getInstance().userAuthenticationData.putBoolean2("show_ugc_dialog", true)
                }
            }
            R.id.wlc_register -> submitLogin()
            R.id.forgot_password -> {
                // The bottom sheet is added as a fragment without a container, under the tag
                // Forgot_Password.
                val forgotPassword = NdSteppedRegisterForgotPasswordBottomSheet.newInstance()
                supportFragmentManager.beginTransaction().add(forgotPassword, "Forgot_Password").commit()
            }
        }
    }

    // Nothing besides the checks beside its call decides to skip the consent dialog.
    private fun shouldSkipDialog(): Boolean = false

    /**
     * The progress view stays visible until onResume hides it when the user comes back to this
     * screen.
     */
    private fun startRegisterSteps() {
        showProgress()
        openRegisterSteps(registerSteps, predefinedGender, predefinedInterest)
    }

    private fun openRegisterSteps(
        steps: Array<String>?,
        predefinedGender: String?,
        predefinedInterested: String?
    ) {
        NdSteppedRegisterActivity.startRegistration(this, steps, predefinedGender, predefinedInterested)
    }

    /**
     * Read from the persisted authentication data, so the shown state survives restarts of this
     * screen.
     */
    private val isUgcDialogShown: Boolean
        get() = CoreApplication.getInstance().userAuthenticationData.getBoolean("show_ugc_dialog", false)

    private fun onUgcDialogConfirmed() {
        startRegisterSteps()
    }

    /**
     * Copies the typed credentials into fields because requestLogin may run later, after
     * asynchronous panel and captcha callbacks.
     */
    private fun submitLogin() {
        username = usernameInput!!.inputText
        password = passwordInput!!.inputText

        // Hides the keyboard before the network steps begin.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(registerButton!!.windowToken, 0)
        // Without a stored key the panel is fetched first and the captcha follows in its callback;
        // otherwise the captcha starts at once.
        if (TextUtils.isEmpty(loginRandomKey)) {
            requestLoginPanel()
        } else {
            startCaptcha()
        }
    }

    private fun requestLoginPanel() {
        if (TextUtils.isEmpty(loginRandomKey)) {
            getRequestManager().sendRequest(
                Request.Method.GET, "panel/login", null,
                object : PreLoginCallback() {
                    override fun handleLoginSettings(
                        `object`: JSONObject?, success: Boolean, refresh: Boolean
                    ) {
                        if (`object` != null) super.handleLoginSettings(`object`, success, refresh)
                        startCaptcha()
                    }
                },
                errorListener
            )
        }
    }

    /**
     * Language is fixed to en and the theme to dark; the widget size depends on
     * forceVisibleChallenge from the panel response.
     */
    private fun startCaptcha() {
        if (!TextUtils.isEmpty(hCaptchaSiteKey)) {
            val hcaptchaConfig = HCaptchaConfig.builder()
                .siteKey(hCaptchaSiteKey!!)
                .locale("en")
                .size(if (forceVisibleChallenge) HCaptchaSize.NORMAL else HCaptchaSize.INVISIBLE)
                .theme(HCaptchaTheme.DARK)
                .build()
            // Success leads to requestLogin through onHCaptchaToken; a failure reaches
            // onCaptchaError and the chain stops there.
            HCaptcha.getClient(this)
                .verifyWithHCaptcha(hcaptchaConfig)
                .addOnSuccessListener { response -> onHCaptchaToken(response) }
                .addOnFailureListener { error -> onCaptchaError(error) }
        } else {
            requestLogin()
        }
    }

    private fun onHCaptchaToken(response: HCaptchaTokenResponse) {
        val captchaResponse = response.tokenResult
        // An empty token ends the chain without a login request.
        if (!TextUtils.isEmpty(captchaResponse)) {
            captchaToken = captchaResponse
            requestLogin()
        }
    }

    // Captcha failures are ignored
    private fun onCaptchaError(error: HCaptchaException) {
    }

    /**
     * Builds the form for the login POST from the snapshotted credentials, device fields, the
     * login key and the optional captcha token.
     */
    private fun requestLogin() {
        // Capacity 9 with load factor 1 holds the nine possible keys (eight fixed plus
        // h-captcha-response) without resizing.
        val params: MutableMap<String, String?> = HashMap(9, 1f)
        params["username"] = username
        params["password"] = password
        params["login"] = "1"
        params["brand"] = Build.BRAND
        params["model"] = Build.MODEL
        params["uniqueId"] = DeviceIdentifier.getUniqueId()
        params["apiLevel"] = Build.VERSION.SDK_INT.toString()
        params["login_random_key"] = loginRandomKey
        if (captchaToken != null) {
            params["h-captcha-response"] = captchaToken
        }
        getRequestManager().sendRequest(
            Request.Method.POST,
            "panel/login",
            params,
            loginCallback,
            errorListener
        )
    }

    /**
     * Decides between a rejected and an accepted login from the response body and applies the
     * result to the UI and to stored user data.
     */
    private val loginCallback = object : ApiRequests.ResponseListener2<Any?> {
        override fun onResponse(obj: Any?, success: Boolean, refresh: Boolean) {
            handleLoginSettings(obj as JSONObject?, success, refresh)
        }

        fun handleLoginSettings(`object`: JSONObject?, success: Boolean, refresh: Boolean) {
            // Rejection is detected only when a body exists and its success field is false. A null
            // body counts as accepted and goes down the success path with null user and session
            // ids.
            val unauthorized = `object` != null && !`object`.optBoolean("success")
            if (unauthorized) {
                // Clearing the key and token makes the next submit fetch a fresh panel and run a
                // new captcha.
                loginRandomKey = null
                captchaToken = null
                CoreApplication.getInstance().userAuthenticationData.putBoolean2("IsSteppedRegister", true)
                // The server message, from flash, decides whether any error state is shown; with
                // an empty message the rejection only clears state.
                val errorMessage = `object`!!.optString("flash")
                if (!TextUtils.isEmpty(errorMessage)) {
                    try {
                        errorView!!.visibility = View.VISIBLE
                        usernameInput!!.setBackgroundResource(R.drawable.error_input_bg)
                        passwordInput!!.setBackgroundResource(R.drawable.error_input_bg)
                        registerButton!!.isEnabled = false
                        registerButton!!.setBackgroundResource(R.drawable.bg_disable_six_dp)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.showMessage(baseContext, errorMessage, true)
                    }
                }
                return
            }
            val userID = `object`?.optString("user_id")
            val sessionID = `object`?.optString("session_id")
            `object`?.optInt("gender")
            AnalyticsLogger.logLogin("Valremex")
            CoreApplication.getInstance().userAuthenticationData.putBoolean2("IsAdjustConfigSent", false)

            val namesurname = username
            // optString returns an empty string for a missing field, so an absent namesurname or
            // username falls back to the name the user typed.
            var userNickName = if (!TextUtils.isEmpty(`object`?.optString("namesurname"))) `object`?.optString("namesurname") else namesurname

            val uname = username
            var userName = if (!TextUtils.isEmpty(`object`?.optString("username"))) `object`?.optString("username") else uname

            var userToken = `object`?.optString("token")

            // Name, credentials, ids, photo and token are written to the shared authentication
            // data before caches are cleared and the main screen opens.
            val userAuthenticationData = CoreApplication.getInstance().userAuthenticationData
            userAuthenticationData.putString2("namesurname", userNickName)
            userAuthenticationData.putString2("username", userName)
            userAuthenticationData.putString2("password", password)
            userAuthenticationData.putString2("userID", userID)
            userAuthenticationData.putString2("sessionID", sessionID)
            userAuthenticationData.putString2("profilePicture", if (`object` != null) `object`.optString("profile_photo") else null)
            userAuthenticationData.setUserToken(userToken)

            FeatureFlags.ignoreFlags(`object`)
            CoreApplication.getInstance().clearCaches()
            // Ends the flow; no further callbacks on this screen are expected after a successful
            // login.
            openMainAndFinish()
        }
    }

    /**
     * Notifies the application of this activity, launches the main container with its flag set to
     * true, then closes this screen so Back does not return to it.
     */
    private fun openMainAndFinish() {
        CoreApplication.getInstance().onActivityStarted(this)
        MainContainerActivity.launchWithFlags(this, true)
        finish()
    }

    private fun showProgress() {
        progressView!!.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressView!!.visibility = View.GONE
    }

    /**
     * Makes the terms of service and privacy policy phrases in [tv] clickable links.
     */
    private fun linkTermsAndPrivacy(tv: TextView) {
        // Set words you require into a string
        var content = "" + tv.text

        // Get words/phrases you are looking for from strings.xml
        val terms: String = resources.getString(R.string.terms_of_service)
        // Both phrases come from string resources and must occur verbatim in the view's text to be
        // located.
        val privacy: String = resources.getString(R.string.privacy_policy)

        //Load  the compile patterns for searching in Content
        var pattern = Pattern.compile(terms)
        // The phrases are compiled as regular expressions, so regex metacharacters in a translated
        // string act as pattern syntax.
        val pattern2 = Pattern.compile(privacy)

        //create matcher object for content
        val matcher = pattern.matcher(content)
        val matcher2 = pattern2.matcher(content)

        //assign match positions
        var matchStart1 = 0
        var matchStart2 = 0
        var matchEnd1 = 0
        var matchEnd2 = 0

        //use finder to find all matching words
        while (matcher.find()) {
            // Each loop keeps only the last match, so a phrase that occurs twice gets its link on
            // the second occurrence. For example, terms found at 10 and 40 leave the span starting
            // at 40.
            matchStart1 = matcher.start()
            matchEnd1 = matcher.end()
        }
        while (matcher2.find()) {
            matchStart2 = matcher2.start()
            matchEnd2 = matcher2.end()
        }

        //clickable span using content string
        val ss = SpannableString(content)

        //Clickable first span
        val clickable1: ClickableSpan = object : ClickableSpan() {
            // Opens the terms page through AppUtils.openUrl.
            override fun onClick(textView: View) {
                AppUtils.openUrl(
                    this@NdSteppedRegisterWelcomeActivity,
                    "https://site.example/terms"
                )
            }

            // Links are drawn underlined, fake-bold and in the app's orange color instead of the
            // default link style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.isFakeBoldText = true
                ds.color = ResourcesCompat.getColor(resources, R.color.colorOrange, null)
            }
        }
        // The span covers exactly the matched range, so the clickable area is the phrase itself.
        ss.setSpan(clickable1, matchStart1, matchEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        //Clickable second span
        val clickable2: ClickableSpan = object : ClickableSpan() {
            // Opens the privacy page through AppUtils.openUrl.
            override fun onClick(textView: View) {
                AppUtils.openUrl(
                    this@NdSteppedRegisterWelcomeActivity,
                    "https://site.example/privacy"
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.isFakeBoldText = true
                ds.color = ResourcesCompat.getColor(resources, R.color.colorOrange, null)
            }
        }
        ss.setSpan(clickable2, matchStart2, matchEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.text = ss
        // LinkMovementMethod is what routes taps to the ClickableSpan objects; without it the
        // spans draw but do not respond.
        tv.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight stops a colored flash on the tapped phrase.
        tv.highlightColor = Color.TRANSPARENT
    }

    /**
     * Used as the unmasked state of the password toggle. It returns the source text as it is, and
     * falls back to the password field's current text when given null.
     */
    internal inner class InputTextTransformation : TransformationMethod {
        override fun getTransformation(source: CharSequence?, view: View?): CharSequence? {
            var txt: CharSequence? = source
            if (source == null) {
                txt = passwordInput?.inputText!!
            }
            return txt
        }

        /**
         * Focus changes need no handling because the shown text never depends on focus.
         */
        override fun onFocusChanged(
            view: View?,
            sourceText: CharSequence?,
            focused: Boolean,
            direction: Int,
            previouslyFocusedRect: Rect?
        ) {
        }
    }

    /**
     * Handles the pre-login GET by storing the login key, captcha settings and session id. It is
     * open so requestLoginPanel can add the captcha step after this handling.
     */
    open inner class PreLoginCallback : ApiRequests.ResponseListener2<Any?> {
        override fun onResponse(obj: Any?, success: Boolean, refresh: Boolean) {
            handleLoginSettings(obj as JSONObject?, success, refresh)
        }
        open fun handleLoginSettings(`object`: JSONObject?, success: Boolean, refresh: Boolean) {
            // A null body leaves all stored pre-login state unchanged.
            if (`object` != null) {
                loginRandomKey = `object`.optString("login_random_key")
                // When hCaptcha is disabled, the site key and visible-challenge flag are reset so
                // that an earlier response cannot force a captcha.
                if (`object`.optBoolean("hcaptcha_enabled")) {
                    hCaptchaSiteKey = `object`.optString("hcaptcha_site_key")
                    forceVisibleChallenge = `object`.optBoolean("forceVisibleChallenge")
                } else {
                    hCaptchaSiteKey = null
                    forceVisibleChallenge = false
                }
                // The session id is applied to the authentication data even before login, so later
                // requests use it.
                val sessionID = `object`.optString("session_id")
                CoreApplication.getInstance().userAuthenticationData.setSessionId(sessionID)
            }
        }
    }

    companion object {
        /**
         * Request code that ties the Play services error dialog to the restart check in
         * onActivityResult.
         */
        private const val PLAY_SERVICES_REQUEST = 9000

        fun createIntent(
            context: Context,
            predefinedGender: String?,
            predefinedInterested: String?,
            registerSteps: Array<String>?,
            ugcDialogModel: WelcomeUserGeneratedDialogModel?,
        ): Intent {
            // The extras written here use the keys that readIntentExtras reads; all four values
            // may be null.
            val intent = Intent(context, NdSteppedRegisterWelcomeActivity::class.java)
            intent.putExtra("predefined_gender", predefinedGender)
            intent.putExtra("predefined_interest", predefinedInterested)
            intent.putExtra("register_steps", registerSteps)
            intent.putExtra("ugc_dialog", ugcDialogModel)
            return intent
        }

        @JvmStatic
        fun launch(
            context: Context,
            predefinedGender: String?,
            predefinedInterested: String?,
            registerSteps: Array<String>?,
            ugcDialogModel: WelcomeUserGeneratedDialogModel?,
        ) {
            // Starts the screen from any context through createIntent.
            val intent = createIntent(context, predefinedGender, predefinedInterested, registerSteps, ugcDialogModel)
            context.startActivity(intent)
        }
    }
}
