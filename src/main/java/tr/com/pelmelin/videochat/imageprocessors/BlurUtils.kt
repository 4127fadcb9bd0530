package tr.com.pelmelin.videochat.imageprocessors

import android.os.Build

/**
 * Real-time blur uses RenderEffect, which exists from Android 12 (API 31) on.
 */
fun isRealtimeBlurAvailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
