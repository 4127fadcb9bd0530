package util;

import app.core2.AppUtils;
import mobi.valremex.app.CoreApplication;

/**
 * The id this device is known by at registration.
 */
public abstract class DeviceIdentifier {

    public static String getUniqueId() {
        return AppUtils.getAndroidId(CoreApplication.getInstance());
    }
}
