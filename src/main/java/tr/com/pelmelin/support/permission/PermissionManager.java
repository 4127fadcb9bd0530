/*
 * Requests Android runtime permissions for callers and reports the outcome through a three-way
 * callback. Each public request method picks a request code and a set of permission strings,
 * sometimes chosen by SDK level, and passes them to checkPermission, which drops empty entries and
 * permissions already held. If any remain, requestPermission stores the listener in mListeners
 * under the request code and starts the system request. The host activity must then forward its
 * result to onRequestPermissionsResult, which takes out that listener and chooses between granted,
 * denied and blocked. If none remain, the listener is told at once that permission was granted.
 */
package tr.com.pelmelin.support.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import permissions.PermissionHelper;

import androidx.core.content.ContextCompat;

/**
 * Callers reach it through getInstance, so the listener map filled when a request starts is the
 * same one read when its result arrives.
 */
public class PermissionManager {

    /**
     * These request codes are the keys of mListeners and come back in onRequestPermissionsResult.
     * Two pending requests with the same code share one slot, because SparseArray.put replaces the
     * stored listener; onlyCameraPermission and cameraAndStoragePermission both use CAMERA.
     */
    private static final int GET_ACCOUNTS = 2;
    private static final int ACCESS_FINE_LOCATION = 3;
    private static final int PHONE_STATE = 5;
    private static final int WRITE_EXTERNAL_STORAGE = 6;
    private static final int ACCESS_COARSE_LOCATION = 7;
    private static final int RECORD_AUDIO = 8;
    private static final int VIDEO_CALL = 9;
    private static final int POST_NOTIFICATIONS = 10;
    private static final int READ_MEDIA_IMAGES = 11;
    private static final int READ_MEDIA_AUDIO = 13;
    private static final int CAMERA = 0;
    private static final int READ_EXTERNAL_STORAGE = 1;
    private static final int VIDEO = 4;
    private static final int READ_MEDIA_VIDEO = 12;
    /**
     * ACCESS_LOCATION is the only code isAccessLocation matches, and it switches the result
     * handler to its location rules.
     */
    private static final int ACCESS_LOCATION = 14;

    private static PermissionManager mInstance;
    /**
     * Holds at most one listener per request code, from requestPermission until the matching
     * result removes it.
     */
    private SparseArray<PermissionListener> mListeners = new SparseArray<>();


    private PermissionManager() {

    }

    /**
     * Creates the instance on the first call; every later call returns that same object, so its
     * mListeners persists between calls.
     */
    public static PermissionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }
        return mInstance;
    }

    @Deprecated
    public void cameraPermission(Activity activity, PermissionListener listener) {
        cameraAndStoragePermission(activity, listener);
    }

    public void onlyCameraPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, CAMERA, listener, Manifest.permission.CAMERA);
    }

    public void cameraAndStoragePermission(Activity activity, PermissionListener listener) {
        checkPermission(activity,
                CAMERA,
                listener,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void checkCameraPermissions(Activity activity, PermissionListener listener) {
        // On Android 11 (R) and above only CAMERA is requested; below it WRITE_EXTERNAL_STORAGE is
        // requested as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            onlyCameraPermission(activity, listener);
        } else {
            cameraAndStoragePermission(activity, listener);
        }
    }

    public void checkGalleryPermissions(Activity activity, PermissionListener listener) {
        // From Android 13 (TIRAMISU) READ_MEDIA_IMAGES is requested, otherwise
        // READ_EXTERNAL_STORAGE.
        final String readMediaImages = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        // On R and above this is an empty string, which checkPermission skips, so only the read
        // permission is requested.
        final String writeEx = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? "" : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        checkPermission(activity,
                PermissionManager.READ_MEDIA_IMAGES,
                listener,
                readMediaImages, writeEx);
    }

    @Deprecated
    public void accessLocationPermission(Activity activity, PermissionListener listener) {
        accessFineLocationPermission(activity, listener);
    }

    public void accessFineLocationPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, ACCESS_FINE_LOCATION, listener, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void accessCoarseLocationPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, ACCESS_COARSE_LOCATION, listener, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public void accessAllLocationPermission(Activity activity, PermissionListener listener) {
        // Both location permissions share the ACCESS_LOCATION code, so their result goes through
        // the location branch of onRequestPermissionsResult.
        checkPermission(activity, ACCESS_LOCATION, listener,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void writeExternalStoragePermission(Activity activity, PermissionListener listener) {
        checkPermission(activity,
                WRITE_EXTERNAL_STORAGE,
                listener,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Deprecated
    public void readWriteExternalStoragePermission(Activity activity, PermissionListener listener) {
        writeExternalStoragePermission(activity, listener);
    }

    public void readExternalStoragePermission(Activity activity, PermissionListener listener) {
        checkPermission(activity,
                READ_EXTERNAL_STORAGE,
                listener,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void readAudioPermission(Activity activity, PermissionListener listener) {
        // Uses the same SDK split as checkGalleryPermissions, with READ_MEDIA_AUDIO in place of
        // the image permission.
        checkPermission(activity, READ_MEDIA_AUDIO, listener, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                Manifest.permission.READ_MEDIA_AUDIO :
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void readVideoPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, READ_MEDIA_VIDEO, listener, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                Manifest.permission.READ_MEDIA_VIDEO :
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void recordAudioPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, RECORD_AUDIO, listener, Manifest.permission.RECORD_AUDIO);
    }

    public void videoCallPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, VIDEO_CALL, listener,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
    }

    public void videoPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, VIDEO, listener,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    public void phoneStatePermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, PHONE_STATE, listener, Manifest.permission.READ_PHONE_STATE);
    }

    public void getAccountsPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, GET_ACCOUNTS, listener, Manifest.permission.GET_ACCOUNTS);
    }

    public void postNotificationsPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, POST_NOTIFICATIONS, listener, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Must be called from the host activity's permission result callback with the same arguments.
     * A request code with no stored listener is ignored.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String permissions[], int[] grantResults) {
        PermissionListener listener = mListeners.get(requestCode);
        if (listener != null) {
            // The entry is removed before any callback runs, so a listener that starts a new
            // request with the same code keeps its new entry.
            mListeners.remove(requestCode);
            // An empty result means the request was interrupted
            if (grantResults.length > 0) {

                boolean granted = true;
                boolean blocked = false;

                // permissions[i] and grantResults[i] describe the same permission. For codes other
                // than ACCESS_LOCATION, a denial where shouldShowRationale is true ends the scan
                // as blocked. A denial without it marks the request denied but keeps scanning, so
                // a later rationale denial still makes it blocked.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (PermissionHelper.shouldShowRationale(activity, permissions[i])) {
                            if (!isAccessLocation(requestCode)) {
                                granted = false;
                                blocked = true;

                                break;
                            } else {
                                // For ACCESS_LOCATION the scan continues past this case, and a
                                // grant ends it. Results [GRANTED, DENIED] break at index 0 and
                                // call onPermissionGranted. [DENIED with rationale, GRANTED] has
                                // already set blocked and calls onPermissionBlocked. [DENIED
                                // without rationale, GRANTED] calls onPermissionDenied.
                                granted = false;
                                blocked = true;
                            }
                        } else {
                            granted = false;
                        }
                    } else if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        // For the combined location request one granted permission is enough
                        if (isAccessLocation(requestCode)){
                            break;
                        }
                    }
                }
                // Blocked outranks the other two outcomes; granted stays true only when no entry
                // before the loop ended was denied.
                if (blocked) {
                    listener.onPermissionBlocked();
                } else if (granted) {
                    listener.onPermissionGranted();
                } else {
                    listener.onPermissionDenied();
                }
            } else {
                listener.onPermissionDenied();
            }
        }
    }

    /**
     * Returns true only for the ACCESS_LOCATION code, 14.
     */
    public boolean isAccessLocation(int requestCode) {
        boolean isAccessLocation;
        if(requestCode == ACCESS_LOCATION){
            isAccessLocation = true;
        }else{
            isAccessLocation = false;
        }
        return isAccessLocation;
    }

    public boolean hasPermission(Context context, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        // The value 0 is PackageManager.PERMISSION_GRANTED, so any other result, such as
        // PERMISSION_DENIED, gives false.
        boolean hasPermission = (permissionCheck == 0);
        return hasPermission;
    }

    private void requestPermission(Activity activity, int requestCode, PermissionListener listener, String[] permissions) {
        // The listener is stored before the request starts so the result callback can find it. A
        // null listener is stored too; get then returns null and the result is ignored.
        mListeners.put(requestCode, listener);
        PermissionHelper.requestPermissions(activity, permissions, requestCode);
    }

    private void checkPermission(Activity activity,
                                 int requestCode,
                                 PermissionListener listener,
                                 String... permissions) {
        // With no activity nothing is requested and the listener is never called.
        if (activity == null) {
            return;
        }
        List<String> requestNeeded = new ArrayList<>();
        boolean hasShowRationale = false;
        // An exception while checking ends the scan without notice. Permissions collected before
        // it are still requested; later ones are neither checked nor requested.
        try {
            for (String permission : permissions) {
                // Empty strings, such as the one checkGalleryPermissions passes on R and above,
                // are skipped here. Only permissions not yet held are collected, so when some of a
                // set are held, only the rest is requested.
                if (!permission.isEmpty() && !hasPermission(activity, permission)) {
                    requestNeeded.add(permission);
                    if (PermissionHelper.shouldShowRationale(activity, permission)) {
                        hasShowRationale = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (requestNeeded.size() > 0) {
            if (hasShowRationale) {
                Arrays.toString(permissions);
            }
            // For example, videoCallPermission with CAMERA already held requests only RECORD_AUDIO
            // and READ_PHONE_STATE, under the VIDEO_CALL code.
            requestPermission(activity, requestCode, listener, requestNeeded.toArray(new String[0]));
        } else if (listener != null) {
            listener.onPermissionGranted();
        }
    }

    /**
     * For each result that finds a stored listener, onRequestPermissionsResult calls exactly one
     * of these three methods.
     */
    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionBlocked();
    }
}
