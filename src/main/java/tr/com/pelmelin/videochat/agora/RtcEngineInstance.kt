/*
 * Creates and destroys the single process-wide RTC engine, with a lock so that the two do not
 * overlap. destroy() only marks a teardown as pending and runs it on a new thread. create()
 * carries out any teardown still pending, then builds a new engine from the configured app id, the
 * handler and the context. Both paths clear the flag under the lock, so each destroy request tears
 * down at most once.
 */
package tr.com.pelmelin.videochat.agora

import android.content.Context
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

object RtcEngineInstance {

    private var lock = ReentrantLock()

    /**
     * Volatile, so that the flag set by destroy() on the caller's thread is seen by create() and
     * by the worker thread.
     */
    @Volatile
    private var pendingDestroy = false

    fun create(context: Context, handler: IRtcEngineEventHandler): RtcEngine? {
        return try {
            // Waits up to 2 seconds, and on timeout returns null without building an engine; the
            // finally block checks ownership because this path never took the lock.
            if (!lock.tryLock(2000, TimeUnit.MILLISECONDS)) {
                return null
            }
            if (pendingDestroy) {
                pendingDestroy = false
                RtcEngine.destroy()
            }

            val config = RtcEngineConfig()
            config.mAppId = VideoChatConfigurationManager.getInstance().getAgoraAppId()
            config.mEventHandler = handler
            config.mContext = context
            // Engine logging is limited to the error level.
            config.mLogConfig.level = Constants.LogLevel.getValue(Constants.LogLevel.LOG_LEVEL_ERROR)
            RtcEngine.create(config)
        } catch (e: Exception) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e)
            null
        } finally {
            if (lock.isHeldByCurrentThread) {
                lock.unlock()
            }
        }
    }

    fun destroy() {
        pendingDestroy = true
        // If create() takes the lock first and clears the flag, this thread finds the flag false
        // and skips the teardown.
        Thread {
            try {
                lock.lock()
                if (pendingDestroy) {
                    pendingDestroy = false
                    RtcEngine.destroy()
                }
            } finally {
                if (lock.isHeldByCurrentThread) {
                    lock.unlock()
                }
            }
        }.start()
    }

}
