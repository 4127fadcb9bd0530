// Stand-in for com.hcaptcha.sdk.tasks.OnSuccessListener of the hCaptcha Android SDK. Not the real SDK.
package com.hcaptcha.sdk.tasks;

public interface OnSuccessListener<TResult> {

	void onSuccess(TResult result);
}
