/*
 * Wraps a caller's ResponseListener, passing each callback on to it when it is non-null. On a
 * success response it also opens the live stream screen. StreamPreviewRetryListener installs it
 * around the caller's listener when a preview is retried.
 */
package app.videochat.calls;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import tr.com.pelmelin.videochat.networklisteners.ResponseListener;

final class LeaveStreamResponseListener implements ResponseListener {
	private final Context context;

	private final ResponseListener listener;

	public LeaveStreamResponseListener(ResponseListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	@Override
	public void onExceptionOccurred(Exception exception) {
		Intrinsics.checkNotNullParameter(exception, "exception");
		if (this.listener != null) {
			this.listener.onExceptionOccurred(exception);
		}

	}

	@Override
	public void onSuccess(JSONObject response) {
		Intrinsics.checkNotNullParameter(response, "response");
		if (this.listener != null) {
			this.listener.onSuccess(response);
		}

		// Only a true success flag opens the stream. A missing flag reads as false, so the wrapped
		// listener still receives the response but nothing is launched.
		if (response.optBoolean("success")) {
			CallFlowHelper.startLiveStream(CallFlowHelper.INSTANCE, this.context, response);
		}

	}

	@Override
	public void onConnectionFailed() {
		if (this.listener != null) {
			this.listener.onConnectionFailed();
		}

	}
}
