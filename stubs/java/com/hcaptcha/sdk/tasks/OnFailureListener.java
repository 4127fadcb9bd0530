// Stand-in for com.hcaptcha.sdk.tasks.OnFailureListener of the hCaptcha Android SDK. Not the real SDK.
package com.hcaptcha.sdk.tasks;

import com.hcaptcha.sdk.HCaptchaException;

public interface OnFailureListener {

	void onFailure(HCaptchaException exception);
}
