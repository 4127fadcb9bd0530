/*
 * Sink for named events, each with its parameters in an Android Bundle.
 */
package tr.com.pelmelin.videochat

import android.os.Bundle

interface VideoChatEventLogger {
    fun log(event: String, param: Bundle)
}
