/*
 * Forwards upload status broadcasts from the LocalBroadcastManager to a FileUploadListener while
 * the host activity lives. onCreate registers one receiver for five actions, and onDestroy
 * unregisters it. Each broadcast carries an upload identifier and an echo Bundle, which are passed
 * to the listener as received. Progress adds an int, completion a result string and error an
 * exception. The action and extra strings must match the sender's exactly, including the '#' in
 * the pending and started actions and the EXTRA_ spelling of the started action.
 */
package tr.com.pelmelin.support.uploadmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import tr.com.pelmelin.support.app.interceptor.BaseActivityInterceptor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FileUploadInterceptor extends BaseActivityInterceptor<Activity> {

    private final FileUploadListener mListener;
    /**
     * Created once per interceptor, so the instance that onDestroy unregisters is the one that
     * onCreate registered.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the five registered actions reach this receiver, so every delivered intent
            // matches one of the cases.
            switch (intent.getAction()) {
                case "tr.com.pelmelin.support.uploadmanager.FileUploadService#ACTION_UPLOAD_PENDING": {
                    String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                    // getBundleExtra returns null when the sender attached no echo, so listeners
                    // must accept a null Bundle.
                    Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                    mListener.onUploadPending(identifier, echoBundle);
                    break;
                }
                case "tr.com.pelmelin.support.uploadmanager.FileUploadService#EXTRA_UPLOAD_STARTED": {
                    String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                    Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                    mListener.onUploadStarted(identifier, echoBundle);
                    break;
                }
                case "tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_PROGRESS": {
                    String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                    // A broadcast without a progress extra reports 0.
                    int progress = intent.getIntExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_PROGRESS", 0);
                    Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                    mListener.onUploadProgress(identifier, progress, echoBundle);
                    break;
                }
                case "tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_COMPLETED": {
                    String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                    // Null when the sender attached no result string.
                    String uploadResult = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_COMPLETED");
                    Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                    mListener.onUploadCompleted(identifier, uploadResult, echoBundle);
                    break;
                }
                case "tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_ERROR": {
                    String identifier = intent.getStringExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_IDENTIFIER");
                    // A missing extra gives null, which the cast lets through. A Serializable that
                    // is not an Exception would throw ClassCastException here.
                    Exception exception = (Exception) intent.getSerializableExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_UPLOAD_ERROR");
                    Bundle echoBundle = intent.getBundleExtra("tr.com.pelmelin.support.uploadmanager.FileUploadService.EXTRA_BROADCAST_ECHO");
                    mListener.onUploadError(identifier, exception, echoBundle);
                    break;
                }
            }
        }
    };

    public FileUploadInterceptor(Activity activity, FileUploadListener listener) {
        super(activity);
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocalBroadcastManager helper = LocalBroadcastManager.getInstance(getActivity());
        // Each call adds another registration for the same receiver instance. This is why one
        // unregisterReceiver call in onDestroy removes all five.
        helper.registerReceiver(mBroadcastReceiver, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService#ACTION_UPLOAD_PENDING"));
        helper.registerReceiver(mBroadcastReceiver, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService#EXTRA_UPLOAD_STARTED"));
        helper.registerReceiver(mBroadcastReceiver, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_PROGRESS"));
        helper.registerReceiver(mBroadcastReceiver, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_COMPLETED"));
        helper.registerReceiver(mBroadcastReceiver, new IntentFilter("tr.com.pelmelin.support.uploadmanager.FileUploadService.ACTION_UPLOAD_ERROR"));
    }

    @Override
    public void onDestroy() {
        // getInstance returns the per-application singleton, the same manager onCreate registered
        // with.
        LocalBroadcastManager helper = LocalBroadcastManager.getInstance(getActivity());
        helper.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


    public interface FileUploadListener {

        void onUploadPending(String identifier, Bundle echo);
        void onUploadStarted(String identifier, Bundle echo);
        void onUploadProgress(String identifier, int progress, Bundle echo);
        void onUploadCompleted(String identifier, String result, Bundle echo);
        void onUploadError(String identifier, Exception exception, Bundle echo);

    }

}
