// Stand-in for com.hcaptcha.sdk.tasks.Task of the hCaptcha Android SDK. Not the real SDK: holds the
// result and hands it to the success listeners, also to those added after it arrived; it never
// fails, so failure listeners are never called.
package com.hcaptcha.sdk.tasks;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {

	private final List<OnSuccessListener<TResult>> onSuccessListeners = new ArrayList<>();
	private TResult result;

	public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
		onSuccessListeners.add(listener);
		tryCallbacks();
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		return this;
	}

	protected void setResult(TResult result) {
		this.result = result;
		tryCallbacks();
	}

	private void tryCallbacks() {
		if (result != null) {
			for (OnSuccessListener<TResult> listener : onSuccessListeners) {
				listener.onSuccess(result);
			}
			onSuccessListeners.clear();
		}
	}
}
