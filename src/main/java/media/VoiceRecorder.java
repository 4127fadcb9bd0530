/*
 * Gives the UI one voice recorder. start checks microphone permission, names a cache file after
 * the current time and passes it to a RecordingController. stop reads the length before finishing;
 * a recording shorter than the minimum is deleted and reported as code 0, and any other is
 * uploaded. cancel finishes and deletes, pause only stops encoding, and failures reach the error
 * listener as codes that getErrorMessage turns into text.
 */
package media;

import mobi.valremex.R;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

import tr.com.pelmelin.support.permission.PermissionManager;

import app.chat.media.DialogHelper;
import app.chat.media.MediaUploadHelper;
import app.core2.AppUtils;

public class VoiceRecorder {
    
    public static long MIN_MAX_DEFAULT_LENGTH = 100L;
    public static long MAX_DEFAULT_LENGTH = 180000L;
    
    /**
     * The controller keeps the value it was built with, so a later setMaxLength changes only what
     * getMaxLength returns, not the cap on getLength.
     */
    private long maxLength = MAX_DEFAULT_LENGTH;
    /**
     * Recordings shorter than this many milliseconds (100 by default) are discarded by stop.
     */
    private long minLength = MIN_MAX_DEFAULT_LENGTH;
    
    private Context context;
    private Uri outputUri = null;
    private String fileName = null;
    private PlayerEventListener errorListener = null;
    private RecordingController recorder = null;
    
    private String serverUrl = null;
    private String authToken = null;
    
    public VoiceRecorder(Context context) {
        this.context = context;
        this.recorder = new RecordingController(maxLength);
    }
    
    public void cancel() {
        if (!this.recorder.isActive()) {
            return;
        }
        
        try {
            // RuntimeExceptions, such as the IllegalStateException finish2 throws when idle, are
            // only printed; other failures are reported as code 1.
            recorder.finish2();
            deleteFile(outputUri);
            outputUri = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            errorListener.onError(1);
        }
    }
    
    private void deleteFile(Uri file) {
        new File(file.getPath()).delete();
    }
    
    public void stop() {
        if (!recorder.isActive()) {
            return;
        }
        
        // Read before finish2, because finish2 resets the controller's length to 0.
        long audioLength = getRecordedLength();
        new StringBuilder().append("finishRecording: audioLength: ").append(audioLength);
        
        recorder.finish2();
        
        // With the 100 ms default, a length of 0, read before the second timer tick, deletes the
        // file and reports code 0. onError is called without a null check, so a listener must be
        // set.
        if (audioLength < minLength) {
            deleteFile(outputUri);
            outputUri = null;
            errorListener.onError(0);
            return;
        }
        try {
            upload();
            // Cleared once the upload call returns; the next start creates a new file.
            outputUri = null;
        } catch (Exception e) {
            e.printStackTrace();
            errorListener.onError(1);
        }
    }
    
    public long getRecordedLength() {
        if (!recorder.isActive()) {
            return 0;
        }
        
        return recorder.getLength();
    }
    
    private Uri createOutputUri() {
        fileName = String.format("%d.mp4", System.currentTimeMillis());
        // Files go in the app's cache directory, named by the current time in milliseconds.
        return Uri.fromFile(new File(this.context.getCacheDir(), fileName));
    }
    
    public float getAmplitude() {
        if (!recorder.isActive()) {
            return 0;
        }
        // Scales the peak into the range 0 to 1 by dividing by 32768; a peak of 16384 gives 0.5.
        return (((float) recorder.getAmplitude()) / ((float) Math.pow(2.0d, 15.0d)));
    }
    
    private boolean checkRecordPermission() {
        // When permission is missing, a request is started and false is returned, so start does
        // nothing and must be called again once permission is granted. In that case the context
        // must be an Activity because of the casts.
        if (PermissionManager.getInstance().hasPermission(context, Manifest.permission.RECORD_AUDIO))
            return true;
        
        PermissionManager.getInstance().recordAudioPermission((Activity) this.context, new PermissionManager.PermissionListener() {
            @Override
            public void onPermissionGranted() {
            
            }
    
            @Override
            public void onPermissionDenied() {
            
            }
    
            @Override
            public void onPermissionBlocked() {
                DialogHelper.showDialog((Activity) context, R.string.permission_record_audio_blocked_title);
            }
        });
        return false;
    }
    
    public void setErrorListener(PlayerEventListener errorListener) {
        this.errorListener = errorListener;
        this.recorder.setErrorListener(errorListener);
    }
    
    public void start() {
        if (!checkRecordPermission()) {
            return;
        }
        // A paused recorder is still active, so no new recording begins until the session is
        // stopped or cancelled.
        if (recorder.isActive()) {
            return;
        }
        try {
            outputUri = createOutputUri();
            recorder.start2(outputUri);
        } catch (Exception e) {
            e.printStackTrace();
            errorListener.onError(2);
        }
    }
    
    public void pause() {
        if (!recorder.isActive()) {
            return;
        }
    
        // Pausing an already paused recorder does nothing.
        if(recorder.getState() == RecordingController.STATE_STOPPED) {
            return;
        }
        
        try {
            // Interrupts the encoder thread and cancels the timer, so the file stops growing; the
            // recorder stays active until stop or cancel.
            recorder.stop2();
        } catch (Exception e) {
            e.printStackTrace();
            errorListener.onError(1);
        }
    }
    
    /**
     * Codes: 0 too short, 1 failure while stopping or pausing, 2 failure to start, 3 short audio
     * read or failed write in the encoder. Any other code gets the not-finalized message.
     */
    public String getErrorMessage(int error) {
        int message_id;
        switch (error) {
            case 0:
                message_id = R.string.audio_recording_error_startdelay;
                break;
            case 2:
                message_id = R.string.permission_record_audio_blocked_title;
                break;
            case 3:
                message_id = R.string.audio_recording_error_runtime;
                break;
            default:
                message_id = R.string.audio_recording_error_notfinalized;
                break;
        }
        return context.getString(message_id);
    }
    
    public long getMaxLength() {
        return this.maxLength;
    }
    
    public void setMaxLength(long max) {
        this.maxLength = max;
    }
    
    public void setMinLength(long min) {
        this.minLength = min;
    }
    
    public int getRecorderState() {
        return recorder.getState();
    }
    
    public boolean isRecording() {
        return recorder.isActive();
    }
    
    private void upload() {
        MediaUploadHelper.checkCanSendAudio(this.context, outputUri, authToken, serverUrl, new RecordingResultCallback() {
            @Override
            public void onResult(JSONObject json) {
                // A reply whose flash is missing or null shows the not-finalized text; an empty
                // flash shows nothing.
                JSONObject show_dialog_json = json.optJSONObject("show_json_dialog");
                String flash = json.optString("flash");
                if(!json.has("flash") || json.isNull("flash")) flash = context.getString(R.string.audio_recording_error_notfinalized);
                
                if(!TextUtils.isEmpty(flash)) {
                    new StringBuilder().append(flash).append(" file: ").append(outputUri);
                    AppUtils.showMessage(context, flash);
                }
            }
        });
    }
    
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
    
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
