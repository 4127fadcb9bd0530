/*
 * Callback through which VoiceRecorder's upload step receives a JSON object.
 */
package media;

import org.json.JSONObject;

public interface RecordingResultCallback {
    void onResult(JSONObject json);
}
