/*
 * Turns an NV21 screenshot frame into an RGB Bitmap with the RenderScript Toolkit, using the
 * frame's width and height.
 */
package tr.com.pelmelin.videochat.imageprocessors

import android.graphics.Bitmap
import com.google.android.renderscript.Toolkit
import com.google.android.renderscript.YuvFormat
import tr.com.pelmelin.videochat.ScreenshotVideoFrame

internal fun convertYuvToRgbBitmap(
    params: ScreenshotVideoFrame
): Bitmap {
    return Toolkit.yuvToRgbBitmap(
        params.data,
        params.width,
        params.height,
        YuvFormat.NV21
    )
}
