/*
 * Hands out a file URI for each private story recording and remembers it in its own preferences,
 * so a leftover file can later be found and deleted. It also derives capture limits from the
 * device year class and from server config. fetchStoryConfig stores server settings in the same
 * "PrivateStoryManager" preferences file the getters read, and each getter uses its own default
 * until a config is stored. One instance per process is kept through getInstance.
 */
package app.story;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.device.yearclass.YearClass;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.pelmelin.support.storage.StorageManager;

import network.ApiClient2;
import network.ApiRequests;
import app.chat.media.MediaUploadHelper;
import app.chat.media.PrivateStoryUploadParams;

public class PrivateStoryManager {

    public static final String[] supportedAbis = new String[]{
            "x86",
            "x86_64",
            "arm64-v8a",
            "armeabi-v7a",
    };

    /**
     * Fallback prices, stored as "[50, 100, 200]" when the server config has no prices array.
     */
    public static final int[] presetSizes = new int[]{50, 100, 200};

    public static final Boolean defaultCanLockVideo = false;


    /**
     * Created on the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    public static PrivateStoryManager instance;
    public final Context context;
    public Uri currentStoryUri;

    public PrivateStoryManager(Context context) {
        this.context = context.getApplicationContext();
        for (String abi : supportedAbis) {
            for (String currentAbi : Build.SUPPORTED_ABIS) {
                if (abi.equals(currentAbi)) {
                    return;
                }
            }
        }

    }

    public static PrivateStoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrivateStoryManager(context);
        }
        return instance;
    }

    public void clearRecoveredStory() {
       // Deletes the remembered file first, then drops its key. getRecoveredStoryUri returns null
       // when the file is missing, so only an existing file is deleted.
       Uri recoveredStoryUri = getRecoveredStoryUri();
       if (recoveredStoryUri != null) {
           StorageManager.deleteFile(recoveredStoryUri.getPath());
       }
        getPreferences().edit().remove("recovered_story").apply();
    }

    public Uri getRecoveredStoryUri() {
        String uriStr = getPreferences().getString("recovered_story", null);
        if (uriStr != null) {
            Uri uri = Uri.parse(uriStr);
            // A URI recorded by newStoryUri is returned only after something has written its file;
            // until then this returns null.
            if (new File(uri.getPath()).exists()) {
                return uri;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Picks a target resolution from the device year class: 720, 640, 480 or 360 from the newest
     * threshold down, otherwise 240. The result is capped by the server max_video_width; e.g. a
     * 2015 class gives 640, or 480 when max_video_width is 480.
     */
    public int getMaxVideoQuality() {
        int year = YearClass.get(context);
        String.valueOf(year);

        int quality = 240;
        if (year >= 2016) {
            quality = 720;
        } else if (year >= 2015) {
            quality = 640;
        } else if (year >= 2014) {
            quality = 480;
        } else if (year >= 2013) {
            quality = 360;
        }

        return Math.min(quality, getMaxVideoWidth());
    }

    public Uri newStoryUri() {
        File dir = context.getDir("PrivateStory", Context.MODE_PRIVATE);
        String fileName = System.currentTimeMillis() + ".mp4";

        File targetFile = new File(dir, fileName);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        currentStoryUri = Uri.fromFile(targetFile);
        // Recording the URI before any video is written lets a later session find and delete a
        // leftover file. Saving also deletes the previously recorded file if it still exists.
        saveRecoveredStory(currentStoryUri);
        return currentStoryUri;
    }

    public final void saveRecoveredStory(Uri uri) {
        // Clearing first deletes the old file; overwriting the key alone would leave that file on
        // disk with nothing pointing to it.
        clearRecoveredStory();
        getPreferences().edit().putString("recovered_story", uri.toString()).apply();
    }

    public static Boolean getDefaultCanLockVideo() {
        return defaultCanLockVideo;
    }

    public static int[] getPresetSizes() {
        return presetSizes;
    }

    public interface StoryConfigCallback {
        void onSuccess();

        void onFailure(JSONObject response);
    }

    /**
     * Requests the story config for the given email, stores it, then reports through the callback
     * based on the response's success field. A request error goes only to the error listener, so
     * the callback is not called in that case.
     */
    public static void fetchStoryConfig(final Context context, String email, final StoryConfigCallback callback) {
        String url = "android/can_send_video/" + email;
        ApiClient2.getInstance().request(Request.Method.GET, url, null, new ApiRequests.ResponseListener2() {

            public void handleResponse(JSONObject response, boolean isRecent, boolean isCached) {
                SharedPreferences preferences = context.getSharedPreferences("PrivateStoryManager", Context.MODE_PRIVATE);
                JSONObject obj = null;
                try {
                    // A missing or non-object config leaves every stored setting unchanged; the
                    // success check below still runs.
                    obj = response.getJSONObject("config");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj != null) {
                    String arrayStr = "";
                    if (!obj.has("prices")) {
                        // Prices are stored as text: the JSON array's own text when present,
                        // otherwise the preset sizes as "[50, 100, 200]".
                        arrayStr = Arrays.toString(getPresetSizes());
                    } else {
                        arrayStr = obj.optJSONArray("prices").toString();
                    }
                    // Each default here matches the default its getter uses, so a missing field
                    // and a never-fetched config read the same; change both together.
                    preferences.edit()
                            .putBoolean("is_story_enabled", obj.optBoolean("is_story_enabled", true))
                            .putBoolean("is_flash_enabled", obj.optBoolean("is_flash_enabled", true))
                            .putInt("default_camera", obj.optInt("default_camera", 0))
                            .putBoolean("is_filter_enabled", obj.optBoolean("is_filter_enabled", true))
                            .putString("filter_configuration", obj.optString("filter_configuration", "#unpack @beautify face 1.0"))
                            .putInt("min_capture_duration_ms", obj.optInt("min_capture_duration_ms", 5000))
                            .putInt("max_capture_duration_ms", obj.optInt("max_capture_duration_ms", 15000))
                            .putInt("max_video_width", obj.optInt("max_video_width", 720))
                            .putInt("max_bit_rate", obj.optInt("max_bit_rate", 5000000))
                            .putString("prices", arrayStr)
                            .putBoolean("private_story_gallery_enabled", obj.optBoolean("private_story_gallery_enabled", false))
                            .putBoolean("can_user_lock_video", obj.optBoolean("can_user_lock_video", getDefaultCanLockVideo()))
                            .apply();
                }
                // A missing, null or false success field counts as failure, even when the config
                // above was stored.
                if (response.isNull("success") || !response.optBoolean("success")) {
                    callback.onFailure(response);
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onResponse(Object response, boolean isRecent, boolean isCached) {
                // Volley hands back an Object; the cast expects this request to yield a
                // JSONObject.
                handleResponse((JSONObject) response, isRecent, isCached);
            }
        }, false, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String.valueOf(error);
            }
        });
    }

    public int getDefaultCamera() {
        return getPreferences().getInt("default_camera", 0);
    }

    public String getFilterConfiguration() {
        return getPreferences().getString("filter_configuration", "#unpack @beautify face 1.0");
    }


    public int getMaxCaptureDurationMs() {
        return getPreferences().getInt("max_capture_duration_ms", 15000);
    }

    public int getMaxVideoWidth() {
        return getPreferences().getInt("max_video_width", 720);
    }

    public int getMinCaptureDurationMs() {
        return getPreferences().getInt("min_capture_duration_ms", 5000);
    }

    /**
     * Must use the same file name as fetchStoryConfig, which writes through its own context.
     */
    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences("PrivateStoryManager", Context.MODE_PRIVATE);
    }

    /**
     * Maps the five table qualities to fixed widths. Any other value can only come from the
     * max_video_width cap and is scaled by 1.78; e.g. 600 gives 1068.
     */
    public int getVideoWidth() {
        int quality = getMaxVideoQuality();
        switch (quality) {
            case 240:
                return 350;
            case 360:
                return 480;
            case 480:
                return 858;
            case 640:
                return 1140;
            case 720:
                return 1280;
        }
        return (int) (quality * 1.78);
    }

    public boolean isFilterEnabled() {
        return getPreferences().getBoolean("is_filter_enabled", true);
    }

    public boolean isFlashEnabled() {
        return getPreferences().getBoolean("is_flash_enabled", true);
    }

    public boolean isPrivateStoryGalleryEnabled() {
        return getPreferences().getBoolean("private_story_gallery_enabled", false);
    }

    public void attachListener(PrivateStoryUploadParams params) {
        MediaUploadHelper.requestPrivateVideoToken(context, params);
    }

    public void deleteStoryFile(Uri filePath) {
        StorageManager.deleteFile(filePath.getPath());
    }
}
