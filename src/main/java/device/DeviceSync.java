/*
 * Keeps the server's record of this device's identifiers current by posting them to
 * "/app/device/update" and storing whatever identifiers the reply returns. All state is static:
 * enabled gates the automatic sends, sendInFlight is raised when a post starts and cleared in its
 * callback, and gpsAdid remembers the advertising id last posted so onGpsAdidChanged can detect a
 * change. Every send path ends in postDeviceUpdate, whose callback hands the reply to
 * storeDeviceIds.
 */
package device;

import android.app.backup.BackupManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import mobi.valremex.app.CoreApplication;

import org.json.JSONObject;

import app.chat.media.DialingToneStorage;
import app.core2.AppUtils;
import network.ApiClient2;
import prefs.DeviceIdPrefs;

public abstract class DeviceSync {
    public static String gpsAdid;
    public static boolean sendInFlight;
    public static boolean enabled;

    public static void onGpsAdidChanged(Context context, String newGpsAdid) {
        // Sends only when a value has been posted before, the new id differs from it, and sync is
        // enabled; before the first post gpsAdid is null and nothing is sent.
        if (gpsAdid != null && !gpsAdid.equals(newGpsAdid) && enabled) {
            sendDeviceUpdate(context);
        }
    }

    public static void syncGpsAdid(Context context, String gen_id1) {
        if (enabled) {
            DeviceIdPrefs prefs = CoreApplication.getInstance().getDeviceIdData();
            postDeviceUpdate(context, prefs.getDeviceId(), gen_id1, prefs
                    .getGeneratedId2(), CoreApplication.getInstance()
                    .getAdvertisingId(), AppUtils.getAndroidId(context));
        }
    }

    public static void setSyncEnabled(Context context, boolean value) {
        DeviceIdPrefs prefs = CoreApplication.getInstance().getDeviceIdData();
        enabled = value;
        // Because of short-circuit evaluation, consumeDeviceIdChanged is only called when the
        // first condition is false, so a pending id-change flag is consumed only while sync is off
        // or a send is already in flight.
        if ((!sendInFlight && enabled) || prefs.consumeDeviceIdChanged()) sendDeviceUpdate(context);
    }

    public static void storeDeviceIds(DeviceIdPrefs prefs, Context context, JSONObject data, boolean success, boolean error) {
        // Only keys present in the reply overwrite the stored ids; the success and error flags are
        // not consulted.
        if (data.has("device_id")) prefs.setDeviceId(data.optString("device_id"));
        if (data.has("gen_id1")) prefs.setGeneratedId1(data.optString("gen_id1"));
        if (data.has("gen_id2")) prefs.setGeneratedId2(data.optString("gen_id2"));
        new BackupManager(context).dataChanged();
        DialingToneStorage.ensureDialingTone(context);
    }

    public static void sendDeviceUpdate(Context context) {
        DeviceIdPrefs prefs = CoreApplication.getInstance().getDeviceIdData();
        // The saved dialing tone is sent in the gen_id1 slot.
        postDeviceUpdate(context, prefs.getDeviceId(), DialingToneStorage.readSavedTone(context), prefs
                .getGeneratedId2(), CoreApplication.getInstance()
                .getAdvertisingId(), AppUtils.getAndroidId(context));
    }

    public static void postDeviceUpdate(Context context, String deviceId, String gen_id1, String gen_id2, String newAdid, String androidId) {
        sendInFlight = true;
        DeviceIdPrefs prefs = CoreApplication.getInstance().getDeviceIdData();
        Map<String, String> params = new HashMap<>();
        if (deviceId != null) params.put("device_id", deviceId);
        if (gen_id1 != null) params.put("gen_id1", gen_id1);
        if (gen_id2 != null) params.put("gen_id2", gen_id2);
        if (!TextUtils.isEmpty(newAdid)) params.put("gps_adid", newAdid);
        // Recorded even when empty, in which case gps_adid was left out of the params above.
        gpsAdid = newAdid;
        params.put("android_id", androidId);
        ApiClient2.getInstance().requestSimple(
                1,
                "/app/device/update",
                params,
                (data, success, error) -> {
                    sendInFlight = false;
                    storeDeviceIds(prefs, context, (JSONObject) data, success, error);
                }
        );
    }
}
