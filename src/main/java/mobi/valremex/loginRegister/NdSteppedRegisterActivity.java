/*
 * Runs a multi-step sign-up form: each configured step name opens a fragment, and Next and Back
 * move through them while a progress bar tracks position in steps of 100. After the last step,
 * restoreFormState collects the values every step wrote into the shared fragment arguments. It
 * then calls fetchSession for a session and random key, verifyCaptcha for an optional hCaptcha
 * token, and submitRegistration for the form. The response listener stores the login data and, if
 * a photo was chosen, hands off to the photo upload flow. Upload completion or failure, or having
 * no photo to send, ends in goToMainAndFinish.
 */
package mobi.valremex.loginRegister;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hcaptcha.sdk.HCaptcha;
import com.hcaptcha.sdk.HCaptchaConfig;

import listeners.AboutFragmentListener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.hcaptcha.sdk.HCaptchaException;
import com.hcaptcha.sdk.HCaptchaSize;
import com.hcaptcha.sdk.HCaptchaTheme;
import com.hcaptcha.sdk.HCaptchaTokenResponse;

import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.nd.WelcomeActivity;

import app.support.AnalyticsLogger;

import org.json.JSONObject;

import prefs.UserPrefs;

import tr.com.pelmelin.support.permission.PermissionManager;
import tr.com.pelmelin.support.uploadmanager.FileUploadInterceptor;

import app.core2.AppUtils;
import util.DeviceIdentifier;
import app.core2.FeatureFlags;

import app.chat.media.MediaCaptureHelper;
import app.chat.media.MediaUploadHelper;
import app.chat.media.StringHelper;

import network.ApiRequests;

/**
 * Acts as the AboutFragmentListener for every step fragment, so each step reports input validity
 * and Next requests here, and receives upload callbacks from its own FileUploadInterceptor.
 */
public class NdSteppedRegisterActivity extends WelcomeActivity
  implements FileUploadInterceptor.FileUploadListener, AboutFragmentListener
{
  public ProgressBar progressBar;
  public TextView nextButton;
  public TextView skipButton;
  /**
   * Step names in display order; openStep, goToPreviousStep and updateStepUi all index into this
   * array, and the progress maximum is 100 per entry.
   */
  public String[] registerSteps;
  public View loadingContainer;
  public TextView loadingText;
  public Fragment currentFragment;
  public String email;
  public String password;
  public String gender;
  public String birthDate;
  public String username;
  /**
   * Key from the session request; while it is empty, fetchSession requests a session first, and
   * once set, later attempts go straight to verifyCaptcha.
   */
  public String randomKey;
  public String aboutText;
  public String hcaptchaResponse;
  public String hcaptchaSiteKey;
  public boolean forceVisibleChallenge;
  /**
   * Set after the first reply that lacks a user id, so a second such reply reports the failure
   * instead of submitting again.
   */
  public boolean userIdMissing;
  public FileUploadInterceptor fileUploadInterceptor;
  /**
   * Set only by restoreFormState from the "uri" argument; null sends photo_skipped=1 and skips the
   * upload flow after sign-up.
   */
  public Uri photoUri;
  public String interested;
  
  /**
   * Registered at construction, as result launchers must be; onGallerySelected hands this to the
   * superclass in place of the launcher it receives.
   */
  public final ActivityResultLauncher galleryLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), 
    (result) -> {
    onPhotoPicked((Uri)result);
  });
  
  public final ActivityResultLauncher cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), 
    (result) -> {
    onCameraResult((ActivityResult)result);
  });
  
  private void onPhotoPicked(Uri photoUri) { if (photoUri != null)
      attachPhoto(photoUri);  }
  
  /**
   * -1 is Activity.RESULT_OK; a cancelled capture attaches nothing.
   */
  private void onCameraResult(ActivityResult result) { if (result.getResultCode() == -1) {
      attachPhoto(MediaCaptureHelper.getImageUri());
    }  }
  
  /**
   * Does nothing when no view has focus or the view is not attached to a window, since the window
   * token is what the input method manager closes the keyboard for.
   */
  public static void hideKeyboard(View v, Context context) {
    if (v == null) {
      return;
    }
    IBinder iBinder = v.getWindowToken();
    if (iBinder == null) {
      return;
    }
    InputMethodManager mgr = 
      (InputMethodManager)context.getSystemService("input_method");
    
    if (mgr != null) {
      mgr.hideSoftInputFromWindow(iBinder, 0);
    }
  }
  
  /**
   * An empty token re-enables Next so the user can try again; a real token is stored for the
   * h-captcha-response field and Next is locked while the form is sent.
   */
  private void onCaptchaSuccess(HCaptchaTokenResponse captchaResult) {
    String token = captchaResult.getTokenResult();
    if (!TextUtils.isEmpty(token)) {
      hcaptchaResponse = token;
      disableNextButton();
      submitRegistration();
    } else {
      enableNextButton();
    }
  }
  
  /**
   * Hides the loading overlay shown by restoreFormState and re-enables Next so the final step can
   * be retried.
   */
  private void onCaptchaFailure(HCaptchaException errorCause) {
    enableNextButton();
    loadingContainer.setVisibility(View.GONE);
    loadingText.setVisibility(View.GONE);
  }
  
  /**
   * Handles the POST reply to home/register: a missing user id triggers a single retry, otherwise
   * the user is logged in and sent on to the photo upload or the main screen.
   */
  public final ApiRequests.ResponseListener2<JSONObject> responseListener = new ApiRequests.ResponseListener2<JSONObject>()
  {
    @Override
    public void onResponse(JSONObject response, boolean z, boolean z1) {
      // The server's flash text is shown on every reply, success or not.
      final String flashMsg = response.optString("flash");
      AppUtils.showMessage(NdSteppedRegisterActivity.this, flashMsg);
      
      String userId = response.optString("user_id");
      // The literal string "null" counts as missing too, since optString turns a JSON null into
      // that text.
      if ((TextUtils.isEmpty(userId)) || ("null".equals(userId))) {
        // Falls back to the current values when the reply lacks these keys, so the retry sends at
        // least what was sent before.
        randomKey = response.optString("random_key", randomKey);
        username = response.optString("username", username);
        if (userIdMissing) {
          enableNextButton();
          AppUtils.showMessageResource(NdSteppedRegisterActivity.this, 2132017271);
          
          String randomKeyStr = "randomKey: " + randomKey;
          FirebaseCrashlytics.getInstance().log(randomKeyStr);
          
          IllegalArgumentException exception = 
            new IllegalArgumentException("User id in registration is null");
          FirebaseCrashlytics.getInstance().recordException(exception);
        }
        else {
          // Retry once with the values returned by the server before reporting the failure.
          userIdMissing = true;
          submitRegistration();
        }
        return;
      }
      UserPrefs userPrefs = 
        CoreApplication.getInstance().getUserAuthenticationData();
      username = 
        response.optString("username");
      // The token comes from this reply while the user id is the one checked above, so only a
      // reply with an id reaches this point.
      userPrefs.setUserToken(response.optString("token"));
      userPrefs.setUserId(userId);
      userPrefs.setUsername(username);
      
      // Logged in from here: the session is the user id and token stored above (StringHelper.hasSession).
      
      FeatureFlags.ignoreFlags(response);
      
      AppUtils.hideKeyboard(NdSteppedRegisterActivity.this);
      AnalyticsLogger.logSignUp("Valremex", response.optString("registerDate"));
      CoreApplication.getInstance().clearCaches();
      
      // With no photo chosen, or with the photo step's upload turned off, sign-up ends here.
      if (photoUri == null) {
        goToMainAndFinish();
        return;
      }
      if (isPhotoUploadDisabled()) {
        goToMainAndFinish();
        return;
      }
      
      // Above API 29 the picker is opened without asking for write storage permission; older
      // versions ask first and go to the main screen if it is denied or blocked.
      if (Build.VERSION.SDK_INT > 29) {
        launchPhotoPicker();
        return;
      }
      
      PermissionManager.getInstance().writeExternalStoragePermission(
        NdSteppedRegisterActivity.this, new PermissionManager.PermissionListener() {
        @Override
        public void onPermissionBlocked() {
          goToMainAndFinish();
        }
        
        @Override
        public void onPermissionDenied()
        {
          goToMainAndFinish();
        }
        
        @Override
        public void onPermissionGranted()
        {
          launchPhotoPicker();
        }
        
      });
    }  };
  
  /**
   * Shown for any failure of the registration POST; the loading overlay is removed and Next is
   * unlocked for another try.
   */
  private void onRegisterError(VolleyError volleyError) {
    enableNextButton();
    loadingContainer.setVisibility(View.GONE);
    loadingText.setVisibility(View.GONE);
    AppUtils.showMessage(getBaseContext(), getResources().getString(
      2132017376));
    AnalyticsLogger.logRegisterFail("Unknown");
  }
  
  /**
   * Stores the session id in the user preferences under "sessionID" and replaces randomKey with
   * the server's value. Captcha settings are read only when hcaptcha_enabled is true; otherwise
   * hcaptchaSiteKey keeps its earlier value, which starts null, so verifyCaptcha submits without a
   * challenge.
   */
  private void handleSessionResponse(JSONObject response, boolean fromCache, boolean last) {
    String sessionId = response.optString("session_id");
    CoreApplication.getInstance().getUserAuthenticationData().putString("sessionID", sessionId);
    
    randomKey = response.optString("random_key");
    
    if (response.optBoolean("hcaptcha_enabled")) {
      hcaptchaSiteKey = response.optString("hcaptcha_site_key");
      forceVisibleChallenge = response.optBoolean("forceVisibleChallenge");
    }
    
    verifyCaptcha();
  }
  
  /**
   * Besides the user message, logs the failure with the response body decoded by the charset from
   * its headers; with no response or an unknown charset, the exception message is logged instead.
   */
  private void onSessionError(VolleyError volleyError) {
    enableNextButton();
    loadingContainer.setVisibility(View.GONE);
    loadingText.setVisibility(View.GONE);
    AppUtils.showMessage(getBaseContext(), getResources().getString(2132017376));
    
    String errorMessage = null;
    NetworkResponse response = volleyError.networkResponse;
    if (response != null) {
      try {
        errorMessage = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
      } catch (UnsupportedEncodingException e) {
        errorMessage = volleyError.getMessage();
      }
    } else {
      errorMessage = volleyError.getMessage();
    }
    AnalyticsLogger.logRegisterFail("Unknown_" + errorMessage);
  }
  
  /**
   * Starts this activity with the step list and a preset gender and interest, which onCreate
   * passes to the first step.
   */
  public static void startRegistration(Context context, String[] registerSteps, String gender, String interested) {
    Intent intent = new Intent(context, NdSteppedRegisterActivity.class);
    intent.putExtra("registerSteps", registerSteps);
    intent.putExtra("predefinedGender", gender);
    intent.putExtra("predefinedInterested", interested);
    context.startActivity(intent);
  }
  
  @Override
  public void readIntentExtras(Intent intent) {
    super.readIntentExtras(intent);
    registerSteps = intent.getStringArrayExtra("registerSteps");
    gender = intent.getStringExtra("predefinedGender");
    interested = intent.getStringExtra("predefinedInterested");
  }
  
  private void onBackClicked(View view) { onBackPressed(); }
  
  private void onNextClicked(View view) { goToNextStep(); }
  
  /**
   * Next is re-enabled before the challenge so a dismissed or failed challenge leaves the user
   * able to retry. forceVisibleChallenge picks the NORMAL widget; otherwise INVISIBLE asks the
   * user only when needed. With no site key the form is submitted directly.
   */
  public final void verifyCaptcha() {
    if (!TextUtils.isEmpty(hcaptchaSiteKey)) {
      enableNextButton();
      HCaptchaConfig config = HCaptchaConfig.builder().siteKey(hcaptchaSiteKey).locale("en").size(
        forceVisibleChallenge ? HCaptchaSize.NORMAL : HCaptchaSize.INVISIBLE).theme(HCaptchaTheme.DARK).build();
      
      HCaptcha.getClient(this).verifyWithHCaptcha(config).addOnSuccessListener((result) -> { onCaptchaSuccess((HCaptchaTokenResponse)result); }).addOnFailureListener((_t) -> { onCaptchaFailure((HCaptchaException)_t); });
    }
    else
    {
      submitRegistration();
    } }
  
  /**
   * Must run before submitRegistration so randomKey and the captcha settings are present.
   */
  public final void fetchSession() {
    if (TextUtils.isEmpty(randomKey)) {
      sendRequest(0, "home/register", null, 
        (response, fromCache, last) -> {
          handleSessionResponse((JSONObject) response, fromCache, last);
        }, 
        (errorResponse) -> {
          onSessionError((VolleyError) errorResponse);
        });
    } else {
      verifyCaptcha();
    }
  }
  
  /**
   * Only fields that some step filled in are sent; random_key is always put, even if still null.
   */
  public final void submitRegistration()
  {
    Map<String, String> params = new HashMap<>(11);
    if (email != null) {
      params.put("email", email);
    }
    if (password != null) {
      params.put("password", password);
    }
    if (username != null) {
      params.put("namesurname", username);
    }
    if (gender != null) {
      params.put("gender", gender);
    }
    if (birthDate != null) {
      params.put("birth", birthDate);
    }
    if (aboutText != null) {
      params.put("about_text", aboutText);
    }
    if (interested != null) {
      params.put("interest", interested);
    }
    params.put("random_key", randomKey);
    params.put("brand", Build.BRAND);
    params.put("model", Build.MODEL);
    params.put("uniqueId", DeviceIdentifier.getUniqueId());
    params.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
    params.put("version", "v2");
    // Tells the server whether a photo upload will follow, "1" meaning none.
    params.put("photo_skipped", photoUri == null ? "1" : "0");
    
    if (hcaptchaResponse != null) {
      params.put("h-captcha-response", hcaptchaResponse);
    }
    
    params.put("referrer", "fromapp_no_ref");
    

    // The same listener handles the retry when the reply has no user id, so this call can run
    // twice per attempt.
    sendRequest(1, "home/register", params, responseListener, 
      errorListener);
  }
  
  public final Response.ErrorListener errorListener = 
    (error) -> onRegisterError(error);
  

  /**
   * The fragment back stack survives recreation, so the first step is opened only on a fresh
   * start. With an empty step list the form is sent at once.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    fileUploadInterceptor = new FileUploadInterceptor(this, this);
    fileUploadInterceptor.onCreate(savedInstanceState);
    
    setContentView(2131558602);
    
    skipButton = ((TextView)findViewById(2131362807));
    progressBar = ((ProgressBar)findViewById(2131362627));
    
    ((ImageView)findViewById(2131362270)).setOnClickListener(
      (v) -> { onBackClicked(v); });
    nextButton = ((TextView)findViewById(2131362954));
    nextButton.setOnClickListener(
      (v) -> { onNextClicked(v); });
    
    loadingContainer = findViewById(2131362456);
    loadingText = ((TextView)findViewById(2131362658));
    
    if (savedInstanceState == null) {
      if (registerSteps.length == 0) {
        restoreFormState();
      } else {
        // Gender and interest from the start intent seed the shared arguments Bundle, which later
        // steps add their values to.
        Bundle extras = new Bundle();
        if (!StringHelper.isEmpty(gender)) {
          extras.putString("gender", gender);
        }
        if (!StringHelper.isEmpty(interested)) {
          extras.putString("interested", interested);
        }
        
        openStep(null, extras);
        progressBar.setMax(100 * registerSteps.length);
      }
    }
    
    // Restores the saved bar; a saved 0 is treated as absent and leaves the current value.
    if (savedInstanceState != null) {
      int progress = savedInstanceState.getInt("progress");
      int max = savedInstanceState.getInt("maxProgress");
      if (progress != 0)
        progressBar.setProgress(progress);
      if (max != 0) {
        progressBar.setMax(max);
      }
    }
    // Counts the step on screen, so with 3 steps the bar reads 100 of 300 on the first step.
    progressBar.setProgress(progressBar.getProgress() + 100);
  }
  
  @Override
  public void onUploadStarted(String listenerId, Bundle savedData)
  {}
  
  /**
   * A finished or failed upload both go to the main screen, as sign-up has already succeeded.
   */
  @Override
  public void onUploadCompleted(String listenerId, String fileId, Bundle savedData)
  {
    goToMainAndFinish();
  }
  
  @Override
  public void onUploadPending(String listenerId, Bundle savedData)
  {}
  
  /**
   * Locks Next during an upload so the form is not submitted again.
   */
  @Override
  public void onUploadProgress(String listenerId, int progress, Bundle savedData) {
    disableNextButton();
  }
  
  @Override
  public void onUploadError(String listenerId, Exception exception, Bundle savedData)
  {
    goToMainAndFinish();
  }
  
  @Override
  public void onDestroy() {
    fileUploadInterceptor.onDestroy();
    super.onDestroy();
  }
  
  @Override
  public void onNextRequested() { goToNextStep(); }
  
  /**
   * Same effect as enableNextButton; steps call this when their input is complete.
   */
  @Override
  public void onInputValid() {
    nextButton.setEnabled(true);
    nextButton.setBackgroundResource(2131231365);
    nextButton.setTextColor(getResources().getColor(2131100502));
  }
  
  @Override
  public void onInputInvalid() {
    nextButton.setEnabled(false);
    nextButton.setBackgroundResource(2131231364);
    nextButton.setTextColor(getResources().getColor(2131100501));
  }
  
  /**
   * Next is locked until the new step reports valid input. When the bar is full the last step was
   * on screen, so the form is collected and sent. Example with 3 steps: progress 200 of 300
   * becomes 300 and opens step 3, and the next press finds 300 == 300 and calls restoreFormState.
   */
  public void goToNextStep() {
    onInputInvalid();
    if (progressBar.getProgress() == progressBar.getMax()) {
      restoreFormState();
    } else {
      setProgressValue(progressBar, progressBar.getProgress() + 100);
      
      FragmentManager fm = getSupportFragmentManager();
      // The top back stack entry is the step on screen; its tag is its step name, and its
      // arguments are handed to the next step so earlier values carry forward.
      int idx = fm.getBackStackEntryCount() - 1;
      
      if (idx >= 0) {
        FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(idx);
        
        String currentTag = entry.getName();
        Fragment fragment = fm.findFragmentByTag(entry.getName());
        
        if (fragment != null) {
          Bundle arguments = fragment.getArguments();
          openStep(currentTag, arguments);
        }
      }
    }
  }
  
  public final void disableNextButton() {
    nextButton.setEnabled(false);
    nextButton.setBackgroundResource(2131231364);
    nextButton.setTextColor(getResources().getColor(2131100501));
  }
  
  public final void enableNextButton() {
    nextButton.setEnabled(true);
    nextButton.setBackgroundResource(2131231365);
    nextButton.setTextColor(getResources().getColor(2131100502));
  }
  
  /**
   * Saved so onCreate can restore the bar, which a view would not hold across recreation here.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("progress", progressBar.getProgress());
    outState.putInt("maxProgress", progressBar.getMax());
  }
  
  /**
   * Opens the photo token request for the chosen photo; its outcome arrives through the upload
   * callbacks above.
   */
  public void launchPhotoPicker() {
    MediaUploadHelper.requestPhotoToken(getSupportFragmentManager(), this, photoUri, true, true, null);
  }
  
  /**
   * Ignores the given launcher and passes this activity's own, so camera results reach
   * onCameraResult.
   */
  @Override
  public void onCameraSelected(ActivityResultLauncher launcher) {
    super.onCameraSelected(cameraLauncher);
  }
  

  @Override
  public void onGallerySelected(ActivityResultLauncher launcher)
  {
    super.onGallerySelected(galleryLauncher);
  }
  
  /**
   * True when the photo step has its upload turned off; without a photo step nothing turns it off.
   */
  public final boolean isPhotoUploadDisabled() {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("photo");
    return fragment instanceof NdSteppedRegisterUploadPhotoFragment && ((NdSteppedRegisterUploadPhotoFragment) fragment).uploadDisabled;
  }
  
  public final void setProgressValue(ProgressBar progressBar, int progress) {
    progressBar.setProgress(progress);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    hideKeyboard(getCurrentFocus(), getApplicationContext());
  }
  
  /**
   * Returns the arguments of the first of these steps found, in the order photo, aboutMe, gender,
   * birthday, name; because each step is handed the previous step's arguments, the latest step's
   * Bundle carries values from earlier steps. Returns null when none of them exist.
   */
  public final Bundle getFragmentArguments() {
    FragmentManager manager = getSupportFragmentManager();
    Fragment fragment = manager.findFragmentByTag("photo");
    if (fragment == null) {
      fragment = manager.findFragmentByTag("aboutMe");
      if (fragment == null) {
        fragment = manager.findFragmentByTag("gender");
        if (fragment == null) {
          fragment = manager.findFragmentByTag("birthday");
          if (fragment == null)
            fragment = manager.findFragmentByTag("name");
        }
      }
    }
    return fragment != null ? fragment.getArguments() : null;
  }
  
  /**
   * The skip button is hidden for gender, name and birthday and shown for aboutMe and photo; other
   * step names leave it as it was. On the last index Next takes a different label.
   */
  public final void updateStepUi(String nextStep, int currentIndex) { if (nextStep != null) {
      switch (nextStep) {
        case "gender": 
        case "name": 
        case "birthday": 
          skipButton.setVisibility(View.GONE);
          break;
        case "aboutMe": 
        case "photo": 
          skipButton.setVisibility(View.VISIBLE);
          break;
      }
      if (currentIndex == (registerSteps.length - 1))
        nextButton.setText(2132017173);
    }
  }
  
  /**
   * Pops the top step and works out which step is now showing. Example with steps [gender, name,
   * photo]: popping "photo" matches index 2, so newIndex is 1 and the UI is set for "name". An
   * unmatched name leaves newIndex at 0.
   */
  public final void goToPreviousStep() {
    FragmentManager manager = getSupportFragmentManager();
    int idx = manager.getBackStackEntryCount() - 1;
    if (idx <= -1) {
      return;
    }
    
    FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(idx);
    String exitStep = entry.getName();
    manager.popBackStack();
    int newIndex = 0;
    for (int i = 0; i < registerSteps.length; i++) {
      if (registerSteps[i].equals(exitStep))
        newIndex = i - 1;
    }
    String nextStep = null;
    if (newIndex >= 0) {
      nextStep = registerSteps[newIndex];
    }
    updateStepUi(nextStep, newIndex);
  }
  
  /**
   * At 100 the first step is showing, so Back closes the activity; otherwise it restores the
   * normal Next label, moves the bar back one step and pops a fragment.
   */
  @Override
  public void onBackPressed() { if (progressBar.getProgress() != 100) {
      nextButton.setText(2132017327);
      setProgressValue(progressBar, progressBar.getProgress() - 100);
      goToPreviousStep();
    } else {
      hideKeyboard(getCurrentFocus(), getApplicationContext());
      finish();
    }
  }
  
  /**
   * A null arguments keeps whatever the fragment already holds. The step tag is used both as the
   * fragment tag and as the back stack name, which goToNextStep and goToPreviousStep rely on to
   * find the step.
   */
  public final void showFragment(Fragment fragment, Bundle arguments, String tag) {
    Bundle args = arguments == null ? fragment.getArguments() : arguments;
    fragment.setArguments(args);
    
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    
    transaction.replace(2131362687, fragment, tag);
    transaction.addToBackStack(tag);
    transaction.commit();
  }
  
  /**
   * Opens the step after oldStep: null or an unknown name opens index 0, and a name that appears
   * twice uses its last match. After the last step, skipIndex equals the length and nothing opens.
   * A name outside the cases below shows no fragment but still updates the buttons.
   */
  public final void openStep(String oldStep, Bundle arguments) {
    int skipIndex = 0;
    for (int i = 0; i < registerSteps.length; i++) {
      if (registerSteps[i].equals(oldStep)) {
        skipIndex = i + 1;
      }
    }
    String newStep = null;
    if (skipIndex < registerSteps.length) {
      newStep = registerSteps[skipIndex];
    }
    
    if (newStep != null) {
      switch (newStep) {
        case "gender": 
          currentFragment = NdSteppedRegisterGenderFragment.newInstance();
          showFragment(currentFragment, arguments, "gender");
          break;
        case "birthday": 
          currentFragment = NdSteppedRegisterBirthdateFragment.newInstance();
          showFragment(currentFragment, arguments, "birthday");
          break;
        case "password": 
          currentFragment = NdSteppedRegisterPasswordFragment.newInstance();
          showFragment(currentFragment, arguments, "password");
          break;
        case "name": 
          currentFragment = NdSteppedRegisterUserNameFragment.newInstance();
          showFragment(currentFragment, arguments, "name");
          break;
        case "email": 
          currentFragment = NdSteppedRegisterEmailFragment.newInstance();
          showFragment(currentFragment, arguments, "email");
          break;
        case "photo": 
          currentFragment = NdSteppedRegisterUploadPhotoFragment.newInstance();
          showFragment(currentFragment, arguments, "photo");
          break;
        case "aboutMe": 
          currentFragment = NdSteppedRegisterAboutFragment.newInstance();
          showFragment(currentFragment, arguments, "aboutMe");
      }
      
      updateStepUi(newStep, skipIndex);
    }
  }
  
  /**
   * Shows the loading overlay and copies the collected answers into the fields that
   * submitRegistration sends. aboutText becomes empty rather than null so about_text is always
   * sent when arguments exist.
   */
  public final void restoreFormState() {
    AppUtils.hideKeyboard(this);
    skipButton.setVisibility(View.INVISIBLE);
    loadingContainer.setVisibility(View.VISIBLE);
    loadingText.setVisibility(View.VISIBLE);
    Bundle args = getFragmentArguments();
    
    if (args != null) {
      email = args.getString("email");
      password = args.getString("password");
      gender = args.getString("gender");
      birthDate = args.getString("birth");
      username = args.getString("name");
      aboutText = args.getString("about_text");
      if (aboutText == null) {
        aboutText = "";
      }
      interested = args.getString("interested");
      String photoUriStr = args.getString("uri");
      if (photoUriStr != null) {
        photoUri = Uri.parse(photoUriStr);
      }
    }
    fetchSession();
  }
  
  /**
   * Flag 1 grants read access to the URI for this package. The cast expects the photo step to be
   * in the container; any exception, including a different or missing fragment, is recorded and
   * the photo is not set.
   */
  public final void attachPhoto(Uri photoUri) {
    try {
      grantUriPermission(getPackageName(), photoUri, 1);
      NdSteppedRegisterUploadPhotoFragment fragment = (NdSteppedRegisterUploadPhotoFragment)getSupportFragmentManager().findFragmentById(2131362687);
      fragment.setPhotoUri(photoUri);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);

    }
  }
  
  /**
   * Notifies CoreApplication with this activity before launching the main container and closing
   * the sign-up screen.
   */
  public void goToMainAndFinish()
  {

    CoreApplication.getInstance().onActivityStarted(this);
    MainContainerActivity.launchWithFlags(this, true);
    finish();
  }
}
