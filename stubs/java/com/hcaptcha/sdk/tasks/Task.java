// Stand-in for com.hcaptcha.sdk.tasks.Task of the hCaptcha Android SDK. Not the real SDK: holds the
// result or error and hands it to the listeners, also to those added after it arrived.
package com.hcaptcha.sdk.tasks;

import com.hcaptcha.sdk.HCaptchaException;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {

	private final List<OnSuccessListener<TResult>> onSuccessListeners = new ArrayList<>();
	private final List<OnFailureListener> onFailureListeners = new ArrayList<>();
	private TResult result;
	private HCaptchaException exception;

	public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
		onSuccessListeners.add(listener);
		tryCallbacks();
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		onFailureListeners.add(listener);
		tryCallbacks();
		return this;
	}

	protected void setResult(TResult result) {
		this.result = result;
		this.exception = null;
		tryCallbacks();
	}

	protected void setException(HCaptchaException exception) {
		this.exception = exception;
		this.result = null;
		tryCallbacks();
	}

	private void tryCallbacks() {
		if (result != null) {
			for (OnSuccessListener<TResult> listener : onSuccessListeners) {
				listener.onSuccess(result);
			}
			onSuccessListeners.clear();
		}
		if (exception != null) {
			for (OnFailureListener listener : onFailureListeners) {
				listener.onFailure(exception);
			}
			onFailureListeners.clear();
		}
	}
}
