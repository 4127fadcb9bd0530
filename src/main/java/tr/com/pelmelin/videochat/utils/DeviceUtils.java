/*
 * Static queries of device capacity: two ask the ActivityManager system service, one asks the Java
 * runtime for its processor count.
 */
package tr.com.pelmelin.videochat.utils;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceUtils {

	public static int getMemoryAvailableForApp(Context applicationContext) {
		ActivityManager activityManager =
				(ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		// This is the large-heap limit in megabytes, not the standard getMemoryClass value.
		return activityManager.getLargeMemoryClass();
	}

	public static boolean isLowRamDevice(Context applicationContext) {
		ActivityManager activityManager =
				(ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.isLowRamDevice();
	}

	public static int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

}
