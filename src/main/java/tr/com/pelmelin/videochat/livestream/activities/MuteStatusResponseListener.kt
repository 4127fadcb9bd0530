package tr.com.pelmelin.videochat.livestream.activities

import org.json.JSONObject
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import tr.com.pelmelin.videochat.networklisteners.ResponseListener

/**
 * Runs the listener's success callback in a try-catch block so that exceptions thrown by it
 * are recorded instead of propagating
 */
class MuteStatusResponseListener(
    private val listener: ResponseListener?
) : ResponseListener {
    /**
     * With a null listener, every callback does nothing.
     */
    override fun onExceptionOccurred(exception: Exception) {
        listener?.onExceptionOccurred(exception)
    }

    /**
     * Only Exception is caught, so Errors still propagate. A caught exception is recorded, not
     * passed to onExceptionOccurred.
     */
    override fun onSuccess(response: JSONObject) {
        listener?.run {
            try {
                onSuccess(response)
            } catch (e: Exception) {
                VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
            }
        }
    }

    override fun onConnectionFailed() {
        listener?.onConnectionFailed()
    }
}
