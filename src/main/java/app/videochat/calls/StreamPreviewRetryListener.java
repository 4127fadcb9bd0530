/*
 * Listens for the reply to leaving a stream after a failed preview. A successful leave starts a
 * new preview; exceptions and connection failures pass to the caller's listener when there is one.
 */
package app.videochat.calls;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import tr.com.pelmelin.videochat.networklisteners.ResponseListener;

final class StreamPreviewRetryListener implements ResponseListener {
	private final Context context;

	private final FragmentManager fragmentManager;

	private final ResponseListener listener;

	public StreamPreviewRetryListener(Context context, FragmentManager fragmentManager, ResponseListener listener) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.listener = listener;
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
		CallFlowHelper helper = CallFlowHelper.INSTANCE;
		Context retryContext = this.context;
		// The retry wraps the caller's listener in LeaveStreamResponseListener so that its
		// callbacks still reach the caller. Each further failure that carries a channelName
		// repeats the leave and retry, nesting one more wrapper.
		helper.streamPreview2(retryContext, this.fragmentManager, new LeaveStreamResponseListener(this.listener, retryContext));
	}

	@Override
	public void onConnectionFailed() {
		if (this.listener != null) {
			this.listener.onConnectionFailed();
		}
	}
}
