/*
 * Converts Agora I420 video frames into NV21 byte arrays wrapped in VideoFrameParams. One direct
 * ByteBuffer is kept across calls as scratch space and replaced only when it is too small for the
 * current frame. Each result gets its own array copied out of that buffer. The field is not
 * synchronized, so concurrent calls on one instance would share it.
 */
package tr.com.pelmelin.videochat.imageprocessors

import android.util.Log
import io.agora.base.VideoFrame
import io.agora.base.internal.video.YuvHelper
import kotlin.ranges.coerceAtMost
import tr.com.pelmelin.videochat.VideoChatConfigurationManager
import java.nio.ByteBuffer

internal class VideoFrameUtil {

    /**
     * Null until the first frame is converted.
     */
    private var nv21Buffer: ByteBuffer? = null

    /**
     * Converts an Agora VideoFrame to VideoFrameParams holding the frame bytes in NV21 layout
     */
    fun videoFrameToParameters(videoFrame: VideoFrame): VideoFrameParams? {
        // Only I420 buffers are supported
        if (videoFrame.buffer !is VideoFrame.I420Buffer) {
            // Non-I420 frames are never converted; the frame stays the caller's to release.
            return null
        }

        val i420Buffer = videoFrame.buffer.toI420()

        val width = i420Buffer.width
        val height = i420Buffer.height
        // NV21 needs a full Y plane plus interleaved half-resolution V and U. For example, 640x480
        // gives (921600 + 1) / 2.0 = 460800.5, truncated to 460800.
        val requiredSize = ((width * height * 3 + 1) / 2.0f).toInt()

        return try {
            // Allocate or reallocate buffer if needed
            val currentBuffer = nv21Buffer

            if (currentBuffer == null) {
                nv21Buffer = ByteBuffer.allocateDirect(requiredSize)
            } else {
                // coerceAtMost changes the value only when capacity is below requiredSize, so a
                // larger buffer is kept. For example, a 460800-byte buffer is reused for a 320x240
                // frame needing 115200.
                if (currentBuffer.capacity().coerceAtMost(requiredSize) != requiredSize) {
                    nv21Buffer = ByteBuffer.allocateDirect(requiredSize)
                }
            }

            val buffer = nv21Buffer
            if (buffer == null) {
                i420Buffer.release()
                return null
            }
            val nv21 = ByteArray(requiredSize)

            // NV12 conversion with the U and V planes swapped, which yields NV21
            YuvHelper.I420ToNV12(
                i420Buffer.dataY,
                i420Buffer.strideY,
                i420Buffer.dataV,
                i420Buffer.strideV,
                i420Buffer.dataU,
                i420Buffer.strideU,
                buffer,
                width,
                height
            )

            // Rewinds so the copy starts at byte zero; clear then resets the buffer for the next
            // call.
            buffer.position(0)
            buffer.get(nv21)
            buffer.clear()

            i420Buffer.release()
            VideoFrameParams(nv21, width, height, videoFrame.rotation)
        } catch (e: OutOfMemoryError) {
            Log.e("AgoraVideoFrame", "Out of memory error in videoFrameToParameters: ${e.message}")
            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
            nv21Buffer?.clear()
            i420Buffer.release()
            null
        } catch (e: Throwable) {
            Log.e("AgoraVideoFrame", "Error in videoFrameToParameters: ${e.message}")
            VideoChatConfigurationManager.getInstance().exceptionLogger.recordException(e)
            nv21Buffer?.clear()
            i420Buffer.release()
            null
        }
    }
}
