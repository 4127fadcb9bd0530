/*
 * uploadFile packs one upload into a start intent under a random identifier. onStartCommand wraps
 * that intent in a FileUploadProgress, adds it to the shared list, announces it as pending and
 * queues it on a single-thread executor. There, upload runs the subclass hook, posts the file and
 * records the outcome. The list, whose entries only the upload thread changes, is what bound
 * clients read. Each finished upload calls stopSelf with its own startId.
 */
package tr.com.pelmelin.support.uploadmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tr.com.pelmelin.support.uploadmanager.internal.FileUploadRequest;

/**
 * Uploads one file per start as a multipart POST to the URL it is given, one after another on a
 * background thread. Each upload is announced by local broadcast (pending, started, progress,
 * completed or error, with its identifier and the caller's echo bundle) and kept in the progress
 * list that bound clients read. Subclasses react through onBeforeUpload, onUploadCompleted and
 * onUploadError.
 */
public abstract class FileUploadService extends Service {
    private static final String NAME = "tr.com.pelmelin.support.uploadmanager.FileUploadService";
    public static final String ACTION_UPLOAD_PENDING = NAME + "#ACTION_UPLOAD_PENDING";
    public static final String ACTION_UPLOAD_STARTED = NAME + "#EXTRA_UPLOAD_STARTED";
    public static final String ACTION_UPLOAD_PROGRESS = NAME + ".ACTION_UPLOAD_PROGRESS";
    public static final String ACTION_UPLOAD_COMPLETED = NAME + ".ACTION_UPLOAD_COMPLETED";
    public static final String ACTION_UPLOAD_ERROR = NAME + ".ACTION_UPLOAD_ERROR";
    public static final String EXTRA_UPLOAD_IDENTIFIER = NAME + ".EXTRA_UPLOAD_IDENTIFIER";
    public static final String EXTRA_BROADCAST_ECHO = NAME + ".EXTRA_BROADCAST_ECHO";
    public static final String EXTRA_UPLOAD_PROGRESS = NAME + ".EXTRA_UPLOAD_PROGRESS";
    public static final String EXTRA_UPLOAD_COMPLETED = NAME + ".EXTRA_UPLOAD_COMPLETED";
    public static final String EXTRA_UPLOAD_ERROR = NAME + ".EXTRA_UPLOAD_ERROR";
    public static final String EXTRA_FILE_URI = NAME + ".EXTRA_FILE_URI";
    public static final String EXTRA_POST_PARAMS = NAME + ".EXTRA_POST_PARAMS";
    public static final String EXTRA_HEADERS = NAME + ".EXTRA_HEADERS";
    public static final String EXTRA_MEDIA_TYPE = NAME + ".EXTRA_MEDIA_TYPE";
    public static final String EXTRA_URL = NAME + ".EXTRA_URL";
    public static final String EXTRA_FILE_KEY = NAME + ".EXTRA_FILE_KEY";
    public static final String EXTRA_TIMEOUT = NAME + ".EXTRA_TIMEOUT";

    /**
     * Values of FileUploadProgress.state. An upload moves from PENDING to UPLOADING, then to
     * COMPLETED or FAILED. It can also go straight from PENDING to FAILED when onBeforeUpload
     * throws.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Nothing here removes entries, so every upload since the service was created stays listed.
     * Copy-on-write lets clients iterate while the main thread adds.
     */
    private final List<FileUploadProgress> progressList = new CopyOnWriteArrayList<>();
    /**
     * A single thread, so queued uploads run one at a time in the order they were started.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final FileUploadBinder binder = new FileUploadBinder();

    public static String uploadFile(Context context, Uri fileUri, String mediaType, String url, String fileKey,
                                    Bundle postParams, Bundle headers, Bundle echo, Class<? extends FileUploadService> service) {
        return uploadFile(context, fileUri, mediaType, url, fileKey, postParams, headers, echo, FileUploadRequest.DEFAULT_TIMEOUT_MILLIS, service);
    }

    /**
     * Starts the service with one upload and returns its identifier.
     */
    public static String uploadFile(Context context, Uri fileUri, String mediaType, String url, String fileKey,
                                    Bundle postParams, Bundle headers, Bundle echo, long timeoutMillis,
                                    Class<? extends FileUploadService> service) {
        // Returned to the caller and sent with every broadcast, so receivers can match broadcasts
        // to the upload they started.
        String identifier = UUID.randomUUID().toString();
        // A null postParams becomes an empty Bundle, while headers and echo go in as given, so
        // getEcho can return null.
        Intent intent = new Intent(context, service)
                .putExtra(EXTRA_UPLOAD_IDENTIFIER, identifier)
                .putExtra(EXTRA_FILE_URI, fileUri)
                .putExtra(EXTRA_MEDIA_TYPE, mediaType)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_FILE_KEY, fileKey)
                .putExtra(EXTRA_POST_PARAMS, postParams != null ? postParams : new Bundle())
                .putExtra(EXTRA_HEADERS, headers)
                .putExtra(EXTRA_BROADCAST_ECHO, echo)
                .putExtra(EXTRA_TIMEOUT, timeoutMillis);
        context.startService(intent);
        return identifier;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing to upload, so this start is released at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Registered and announced on the calling thread before it is queued, so clients see it as
        // pending while earlier uploads still run.
        FileUploadProgress progress = new FileUploadProgress(intent);
        progressList.add(progress);
        broadcast(ACTION_UPLOAD_PENDING, progress, null);
        executor.execute(() -> {
            upload(progress);
            // stopSelf(startId) stops the service only when startId is the latest start, so the
            // service stays alive while later uploads wait.
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    private void upload(FileUploadProgress progress) {
        Intent intent = progress.getIntent();
        try {
            // Runs before the state changes. The request is built after this call, so extras
            // changed here are used.
            onBeforeUpload(intent);
            progress.state = STATE_UPLOADING;
            broadcast(ACTION_UPLOAD_STARTED, progress, null);
            FileUploadRequest request = new FileUploadRequest(
                    intent.getParcelableExtra(EXTRA_FILE_URI),
                    intent.getStringExtra(EXTRA_MEDIA_TYPE),
                    intent.getStringExtra(EXTRA_URL),
                    intent.getStringExtra(EXTRA_FILE_KEY),
                    intent.getBundleExtra(EXTRA_POST_PARAMS),
                    intent.getBundleExtra(EXTRA_HEADERS),
                    intent.getLongExtra(EXTRA_TIMEOUT, FileUploadRequest.DEFAULT_TIMEOUT_MILLIS),
                    percent -> {
                        // Stored first, then broadcast with the percent as EXTRA_UPLOAD_PROGRESS.
                        progress.progress = percent;
                        broadcast(ACTION_UPLOAD_PROGRESS, progress, new Intent().putExtra(EXTRA_UPLOAD_PROGRESS, percent));
                    });
            String result = request.post(this);
            progress.state = STATE_COMPLETED;
            // Set to 100 on success whatever percent was last reported.
            progress.progress = 100;
            onUploadCompleted(progress.getIdentifier(), result, progress.getEcho());
            broadcast(ACTION_UPLOAD_COMPLETED, progress, new Intent().putExtra(EXTRA_UPLOAD_COMPLETED, result));
        } catch (Exception e) {
            progress.state = STATE_FAILED;
            onUploadError(progress.getIdentifier(), e, progress.getEcho());
            // The exception travels as a Serializable extra.
            broadcast(ACTION_UPLOAD_ERROR, progress, new Intent().putExtra(EXTRA_UPLOAD_ERROR, e));
        }
    }

    /**
     * Every broadcast carries the identifier and echo, and extras adds the value specific to the
     * action.
     */
    private void broadcast(String action, FileUploadProgress progress, Intent extras) {
        Intent intent = new Intent(action)
                .putExtra(EXTRA_UPLOAD_IDENTIFIER, progress.getIdentifier())
                .putExtra(EXTRA_BROADCAST_ECHO, progress.getEcho());
        if (extras != null) {
            intent.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Runs on the upload thread before the file is sent; may change the intent's extras.
     */
    public void onBeforeUpload(Intent intent) {
    }

    /**
     * The server's answer body; runs on the upload thread.
     */
    public void onUploadCompleted(String identifier, String response, Bundle echo) {
    }

    /**
     * Transport error or a status outside 200-299; runs on the upload thread.
     */
    public void onUploadError(String identifier, Exception exception, Bundle echo) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // shutdown refuses new tasks but lets already queued uploads run on.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Hands out the live list, not a copy, so clients see state and progress change in place.
     */
    public class FileUploadBinder extends Binder {
        public List<FileUploadProgress> getProgressList() {
            return progressList;
        }
    }

    /**
     * One upload: its start intent, state (STATE_*) and last percent.
     */
    public static class FileUploadProgress {
        private final Intent intent;
        /**
         * Volatile because the upload thread writes these fields and binder clients read them from
         * other threads.
         */
        volatile int state = STATE_PENDING;
        volatile int progress;

        public FileUploadProgress(Intent intent) {
            this.intent = intent;
        }

        /**
         * Read from the start intent on every call, so a change made in onBeforeUpload shows here
         * too.
         */
        public String getIdentifier() {
            return intent.getStringExtra(EXTRA_UPLOAD_IDENTIFIER);
        }

        public Intent getIntent() {
            return intent;
        }

        public Bundle getEcho() {
            return intent.getBundleExtra(EXTRA_BROADCAST_ECHO);
        }

        public int getState() {
            return state;
        }

        public int getProgress() {
            return progress;
        }
    }
}
