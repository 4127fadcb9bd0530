// Stand-in for io.agora.rtm.ResultCallback of the Agora RTM SDK 1.x (native, can't run on the JVM).
// Not the real SDK.
package io.agora.rtm;

public interface ResultCallback<T> {

	void onSuccess(T responseInfo);

	void onFailure(ErrorInfo errorInfo);
}
