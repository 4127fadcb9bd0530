/*
 * Keeps story camera settings, the current recording file and the server-sent story config for the
 * app, as one shared instance reached through getInstance. fetchConfig loads "story/config" and
 * saveConfig writes every field into the "StoryManager" preference file, which the instance
 * getters read back with their own defaults. createRecordingUri makes a new app-private .mp4
 * location and records it under "recovered_story", so an unfinished recording can be found again
 * through getRecoveredUri. getVideoResolution picks a recording height from the device year class,
 * capped by the configured max_video_width, and getVideoWidthForHeight turns that height into a
 * width.
 */
package app.story;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.facebook.device.yearclass.YearClass;

import java.io.File;

import org.json.JSONObject;

import tr.com.pelmelin.support.storage.StorageManager;

import network.ApiClient2;
import app.chat.media.MediaUploadHelper;

public class StoryManager {

    /**
     * Holds the single shared manager built lazily by getInstance; it keeps only the application
     * context, so holding it statically does not keep an Activity alive.
     */
    public static StoryManager instance;

    public final Context appContext;

    /**
     * Only the first call builds the instance, so the context passed to any later call is ignored.
     */
    public static StoryManager getInstance(Context context) {
        if (instance == null)
            instance = new StoryManager(context);
        return instance;
    }

    /**
     * Set by createRecordingUri or setRecordedUri and kept in memory only; createRecordingUri also
     * persists the same value under "recovered_story".
     */
    public Uri recordedUri; // Last Recorded Video Uri

    public StoryManager(Context context) {
        appContext = context.getApplicationContext();
        // Scans supportedAbis in order and stops at the first entry that the device lists in
        // Build.SUPPORTED_ABIS; the flag lives only inside this constructor.
        boolean foundAbi;
        for (String s : supportedAbis) {
            foundAbi = false;
            for (String p : Build.SUPPORTED_ABIS) {
                if (!s.equals(p))
                    continue;
                foundAbi = true;
                break;
            }
            if (foundAbi)
                break;
        }
    }

    public static void fetchConfig(final Context context) {
        // Method 0 is GET in Volley's Request.Method; the body is cast to JSONObject and passed to
        // saveConfig, and failures go to logError.
        ApiClient2.getInstance().request(0, "story/config", null, (body, isCache, isImmediate) -> {
            JSONObject data = (JSONObject) body;
            saveConfig(context, data, isCache, isImmediate);
        }, false, StoryManager::logError);
    }

    /**
     * Forgets the saved config, e.g. when the session ends; the getters fall back to their defaults.
     */
    public static void reset(Context context) {
        // Clearing also removes "recovered_story" without deleting the file it pointed at, so
        // getRecoveredUri returns null afterwards.
        context.getSharedPreferences("StoryManager", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void logError(VolleyError error) {
        // Config fetch errors are ignored.
    }

    public static void saveConfig(final Context context, JSONObject data, boolean isCache, boolean isImmediate) {
        // Writes every key in one edit, so each response replaces all earlier values; a key
        // missing from the response is stored as the default given here (no "max_video_width"
        // stores 720), and a missing string key is stored as "". isCache and isImmediate are not
        // read.
        context.getSharedPreferences("StoryManager", Context.MODE_PRIVATE).edit()
        .putBoolean("is_story_enabled", data.optBoolean("is_story_enabled", true))
        .putBoolean("is_flash_enabled", data.optBoolean("is_flash_enabled", true))
        .putInt("default_camera", data.optInt("default_camera", 0))
        .putBoolean("is_filter_enabled", data.optBoolean("is_filter_enabled", true))
        .putString("filter_configuration", data.optString("filter_configuration", "#unpack @beautify face 1.0"))
        .putInt("max_video_width", data.optInt("max_video_width", 720))
        .putInt("max_bit_rate", data.optInt("max_bit_rate", 5000000))
        .putInt("min_capture_duration_ms", data.optInt("min_capture_duration_ms", 5000))
        .putInt("max_capture_duration_ms", data.optInt("max_capture_duration_ms", 15000))
        .putInt("min_gallery_capture_duration_ms", data.optInt("min_gallery_capture_duration_ms", 5000))
        .putInt("max_gallery_capture_duration_ms", data.optInt("max_gallery_capture_duration_ms", 30000))
        .putBoolean("story_gallery_enabled", data.optBoolean("story_gallery_enabled", false))
        .putString("tip_image", data.optString("tip_image"))
        .putString("tip_text", data.optString("tip_text"))
        .putString("story_point_image", data.optString("story_point_image"))
        .putInt("story_point_image_duration_ms", data.optInt("story_point_image_duration_ms", 5000))
        .putBoolean("navigate_profile_enabled", data.optBoolean("navigate_profile_enabled", false))
        .putString("alert_box_image", data.optString("alert_box_image"))
        .putString("alert_box_text", data.optString("alert_box_text"))
        .apply();
    }

    public Uri createRecordingUri() {
        // The file name is the current epoch time in milliseconds plus ".mp4", so two calls within
        // the same millisecond give the same name.
        String fileName = System.currentTimeMillis() + ".mp4";
        // getDir gives the app-private "Story" directory, and the exists check re-creates it if it
        // is missing; the file itself is not created here, because the recorder writes to the
        // returned URI.
        File storyDir = appContext.getDir("Story", Context.MODE_PRIVATE);
        File file = new File(storyDir, fileName);
        if (!storyDir.exists()) //noinspection ResultOfMethodCallIgnored
            storyDir.mkdirs();
        recordedUri = Uri.fromFile(file);
        // saveRecoveredUri first deletes any earlier recording that is still saved, so each new
        // recording URI discards the previous unrecovered file.
        saveRecoveredUri(recordedUri);
        return recordedUri;
    }

    public void openEditor(FragmentManager fm, Uri mediaUri, String privacy, boolean hideLikeCountViewer, int musicId, String musicName, MediaUploadHelper.StoryUploadCallback callback) {
        MediaUploadHelper.requestStoryToken(fm, appContext, mediaUri, privacy, hideLikeCountViewer, musicId, musicName, callback);
    }

    public void deleteFile(Uri uri) {
        // Deletes by the URI's path, which points at a local file only for file: URIs such as the
        // ones createRecordingUri builds.
        StorageManager.deleteFile(uri.getPath());
    }

    public void setRecordedUri(Uri uri) {
        recordedUri = uri;
    }

    /**
     * The getters and the recovered-URI methods all use this "StoryManager" file, the same one
     * saveConfig and reset write through the context they are passed.
     */
    public final SharedPreferences getPrefs() {
        return appContext.getSharedPreferences("StoryManager", Context.MODE_PRIVATE);
    }

    public boolean isStoryGalleryEnabled() {
        return getPrefs().getBoolean("story_gallery_enabled", false);
    }

    public boolean hasTip() {
        String image = getPrefs().getString("tip_image", "");
        String text = getPrefs().getString("tip_text", "");
        // Requires both strings to be non-empty and not the literal text "null"; with no config
        // saved, both read as "" and the result is false.
        return !image.equals("") && !image.equals("null") && !text.equals("") && !text.equals("null");
    }

    public String getTipImage() {
        return getPrefs().getString("tip_image", "");
    }

    public String getTipText() {
        return getPrefs().getString("tip_text", "");
    }

    public boolean hasAlertBox() {
        String image = getPrefs().getString("alert_box_image", "");
        String text = getPrefs().getString("alert_box_text", "");
        // Same rule as hasTip, applied to the alert box image and text.
        return !image.equals("") && !image.equals("null") && !text.equals("") && !text.equals("null");
    }

    public String getAlertBoxImage() {
        return getPrefs().getString("alert_box_image", "");
    }

    public String getAlertBoxText() {
        return getPrefs().getString("alert_box_text", "");
    }

    public boolean isNavigateProfileEnabled() {
        // Falls back to true only when nothing has been saved yet; after any saveConfig, a
        // response without the key has stored false.
        return getPrefs().getBoolean("navigate_profile_enabled", true);
    }

    public boolean isFlashEnabled() {
        return getPrefs().getBoolean("is_flash_enabled", true);
    }

    public int getMinCaptureDurationMs() {
        return getPrefs().getInt("min_capture_duration_ms", 5000);
    }

    public int getMaxCaptureDurationMs() {
        return getPrefs().getInt("max_capture_duration_ms", 15000);
    }

    public int getMinGalleryCaptureDurationMs() {
        return getPrefs().getInt("min_gallery_capture_duration_ms", 5000);
    }

    public int getMaxGalleryCaptureDurationMs() {
        return getPrefs().getInt("max_gallery_capture_duration_ms", 30000);
    }

    public boolean isFilterEnabled() {
        return getPrefs().getBoolean("is_filter_enabled", true);
    }

    public String getFilterConfiguration() {
        return getPrefs().getString("filter_configuration", "#unpack @beautify face 1.0");
    }

    public int getDefaultCamera() {
        return getPrefs().getInt("default_camera", 0);
    }

    public final int[] thumbnailSizes = { 50, 100, 200 };

    public int getVideoResolution() {
        // Each year-class band steps the height down: a 2015-class device gets 640, a 2014-class
        // device 480, and anything below 2013 gets 240.
        int year = YearClass.get(appContext);
        int resolution;
        if (year >= YearClass.CLASS_2016)
            resolution = 720;
        else if (year >= YearClass.CLASS_2015)
            resolution = 640;
        else if (year >= YearClass.CLASS_2014)
            resolution = 480;
        else if (year >= YearClass.CLASS_2013)
            resolution = 360;
        else
            resolution = 240;
        // The server cap wins when it is lower: a 2016-class device with max_video_width 480
        // returns 480 instead of 720.
        resolution = Math.min(resolution, getMaxVideoWidth());
        return resolution;
    }

    /**
     * Read by the constructor in this order of preference.
     */
    public static final String[] supportedAbis = {"x86", "x86_64", "arm64-v8a", "armeabi-v7a"};

    public int getVideoWidthForHeight() {
        int videoWidth;
        int resolution = getVideoResolution();
        // The five bands map to fixed widths, for example 720 becomes 1280; a capped height
        // outside them, such as 600, takes the default and becomes (int)(600 * 1.78) = 1068.
        switch (resolution) {
            case 720 : videoWidth = 1280;
                break;
            case 640 : videoWidth = 1140;
                break;
            case 480 : videoWidth = 858;
                break;
            case 360 : videoWidth = 480;
                break;
            case 240 : videoWidth = 350;
                break;
            default : videoWidth = (int) (resolution * 1.78);
                break;
        }
        return videoWidth;
    }

    public int getMaxVideoWidth() {
        return getPrefs().getInt("max_video_width", 720);
    }

    public final void saveRecoveredUri(Uri uri) {
        // Deleting the old entry first keeps at most one recovered recording tracked in this
        // preference file.
        clearRecoveredUri();
        getPrefs().edit().putString("recovered_story", uri.toString()).apply();
    }

    public void clearRecoveredUri() {
        // getRecoveredUri gives null when the saved file no longer exists, so a stale entry is
        // removed without a delete call.
        final Uri uri = getRecoveredUri();
        if (uri != null)
            StorageManager.deleteFile(uri.getPath());
        getPrefs().edit().remove("recovered_story").apply();
    }

    public Uri getRecoveredUri() {
        String uriString = getPrefs().getString("recovered_story", null);
        if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            // An entry whose file is gone, for example one the recorder never wrote, yields null,
            // but the entry stays saved until clearRecoveredUri or reset.
            if (new File(uri.getPath()).exists())
                return uri;
        }
        return null;
    }

}
