/*
 * Handles the random video call entry response. It parses the entry config, stores it in the
 * config provider singleton and then notifies the listener through several callbacks. The whole
 * parse-and-notify sequence sits in one try that catches any Exception and reports it to both the
 * listener and the exception logger. The manager job is finished with true on every path, success
 * included.
 */
package tr.com.pelmelin.videochat.helpers

import android.text.TextUtils

import org.json.JSONException
import org.json.JSONObject

import tr.com.pelmelin.videochat.VideoChatConfigProviderSingleton
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.VideoChatNetworkRequestListener
import tr.com.pelmelin.videochat.networklisteners.EntryResponseListener
import tr.com.pelmelin.videochat.pojos.RtmHealthCheckConfig
import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry

class RandomVideoCallEntryListener(
    private val listener: EntryResponseListener?,
    private val manager: VideoChatCallManager
) : VideoChatNetworkRequestListener {

    override fun onSuccess(response: JSONObject) {
        try {
            val config = VideoChatRandomCallEntry.getEntryInfo(response)

            VideoChatConfigProviderSingleton.getInstance()
                .setConfig(config)

            // A broken rtmHealthCheckConfig is caught here, so the entry config already stored
            // still reaches the listener callbacks below.
            if (response.has("rtmHealthCheckConfig")) {
                try {
                    val rtmHealthCheckConfig = RtmHealthCheckConfig(
                        response.getJSONObject("rtmHealthCheckConfig")
                    )

                    VideoChatConfigProviderSingleton.getInstance()
                        .setRtmHealthCheckConfig(rtmHealthCheckConfig)
                } catch (e: JSONException) {
                    if (listener != null) {
                        listener.onExceptionOccurred(e)
                    }
                    VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
                }
            }

            val data = config.matchAndSuccessInfo
            // Only one of these three runs. A forced redirect with a non-empty URL wins over a
            // waiting call, and onEntry is called only when neither applies.
            if (data != null && data.isShouldForceRedirect && !TextUtils.isEmpty(data.redirectUrl)) {
                if (listener != null) {
                    listener.onShowWhiteListedInfo(data)
                }
            } else if (config.isHasWaitingCall) {
                if (listener != null) {
                    listener.onHasWaitingCall()
                }
            } else if (listener != null) {
                listener.onEntry(config, true)
            }

            // The behavior warning, the candidate dialog and the final onSuccess do not depend on
            // the branch above, so a listener may get onHasWaitingCall and then onSuccess for the
            // same response.
            val behaviorWarningDialogData = config.behaviorWarningDialogData
            if (behaviorWarningDialogData != null) {
                if (listener != null) {
                    listener.onBehaviorWarning(behaviorWarningDialogData)
                }
            }

            if (response.optJSONObject("candidate_dialog") != null) {
                if (listener != null) {
                    listener.onWhitelistedCandidateDialog(response.getJSONObject("candidate_dialog"))
                }
            }

            if (listener != null) {
                listener.onSuccess(response)
            }

        } catch (e: Exception) {
            if (listener != null) {
                listener.onExceptionOccurred(e)
            }
            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
        }
        // This runs after the try, so the job is finished once whether parsing succeeded or threw.
        manager.onJobFinished(true)
    }

    override fun onError() {
        if (listener != null) {
            listener.onConnectionFailed()
        }
        manager.onJobFinished(true)
    }
}
