package tr.com.pelmelin.support.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import tr.com.pelmelin.support.storage.internal.DownloadRequest;
import tr.com.pelmelin.support.storage.internal.FileCopyTask;

/**
 * Static helpers for saving, copying and deleting files in app-private and external storage.
 */
public class StorageManager {

    /**
     * Passed to Context.getDir, which creates a private directory named "app_" plus this name.
     */
    private static final String DEFAULT_FOLDER = "data";

    /**
     * Checks if external storage is available for read and write
     */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * @param dir Parent directory to make in external storage
     * @return File object {@code null} on fail.
     */
    private static File makeExternalParentDirectory(String dir) {
        // Returns null when external storage is not mounted or the directory cannot be created.
        if (!isExternalStorageWritable()) {
            return null;
        }

        File parentDir = new File(Environment.getExternalStorageDirectory(), dir);
        if (!parentDir.exists()) {
            if (!parentDir.mkdirs()) {
                return null;
            }
        }
        return parentDir;
    }


    public static void copyToInternal(Context context, Uri sourceFileUri,
                                      WriteInternalStorageListener listener) {
        copyToInternal(context, sourceFileUri, DEFAULT_FOLDER, listener);
    }

    public static void copyToInternal(Context context, Uri sourceFileUri, String folderName, WriteInternalStorageListener listener) {
        // The file name is chosen on the calling thread before the copy task runs.
        new FileCopyTask(context, folderName, getFileName(), listener)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceFileUri);
    }

    public static void copyToInternal(Context context, Executor executor, Uri sourceFileUri, String folderName, WriteInternalStorageListener listener) {
        new FileCopyTask(context, folderName, getFileName(), listener)
                .executeOnExecutor(executor, sourceFileUri);
    }

    /**
     * @param bytes The data in bytes to save.
     * @return Saved file's {@code Uri}
     * @throws IOException If fails to create file in internal or something goes
     *                     wrong while saving it,
     */
    public static Uri saveToInternal(Context context, byte[] bytes) throws IOException {
        return saveToInternal(context, DEFAULT_FOLDER, bytes);
    }

    /**
     * @param foldername Folder name to save your file in internal storage.
     * @param bytes      The data in bytes to save.
     * @return based on folder name Saved file's {@code Uri} to internal storage.
     * @throws IOException
     */
    public static Uri saveToInternal(Context context, String foldername, byte[] bytes) throws IOException {
        // Using the application context ties the directory lookup to the app rather than to the
        // caller's context.
        ContextWrapper cW = new ContextWrapper(context.getApplicationContext());
        File directory = cW.getDir(foldername, Context.MODE_PRIVATE);
        File destFile = new File(directory, getFileName());

        FileOutputStream outStream = new FileOutputStream(destFile);
        try {
            outStream.write(bytes);
        } finally {
            outStream.close();
        }

        return Uri.fromFile(destFile);
    }

    /**
     * @param bytes    The data in bytes to save.
     * @param filename Files name with extension.
     * @return Saved file's {@code Uri}
     * @throws Exception If fails to create file(s) in external storage or
     *                   external storage is not writable.
     */
    public static Uri saveToExternal(byte[] bytes, String parentDir, String filename) throws Exception {
        File parent = makeExternalParentDirectory(parentDir);
        if (parent != null) {
            File destFile = new File(parent, filename);

            FileOutputStream fos = new FileOutputStream(destFile);
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }

            return Uri.fromFile(destFile);
        }
        // Reached only when the parent directory could not be obtained.
        throw new Exception("External storage is not writable.");
    }

    /**
     * Takes a plain file path, not a Uri string. Returns false when nothing was deleted.
     */
    public static boolean deleteFile(String delete) {
        File file = new File(delete);
        return (file.delete());
    }

    /**
     * Deletes all files in the default internal storage folder
     */
    public static void clearInternalStorage(Context context) {
        clearFolder(context, DEFAULT_FOLDER);
    }

    public static void clearFolder(Context context, String folderName) {
        ContextWrapper cW = new ContextWrapper(context);
        File directory = cW.getDir(folderName, Context.MODE_PRIVATE);
        // Only direct children are deleted. File.delete fails on a non-empty subdirectory, so that
        // subdirectory is kept.
        if (directory.isDirectory()) {
            for (File f : directory.listFiles()) {
                f.delete();
            }
        }
    }

    private static String getFileName() {
        // The name is the sum of wall-clock millis and nanoTime, with no extension. For example,
        // 1000 and 500 give "1500".
        return String.valueOf(System.currentTimeMillis() + System.nanoTime());
    }

    /**
     * AsyncTask.execute uses the serial executor, so downloads started here run one after another.
     */
    public static void saveToInternalSequentially(Context context, String url, ProgressListener listener) {

        DownloadRequest task = new DownloadRequest(context, listener);
        task.execute(url);
    }

    public static void saveToInternal(Context context, String url, ProgressListener listener) {

        DownloadRequest task = new DownloadRequest(context, listener);
        // Runs on the shared thread pool, so several downloads can run at once.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Only builds the path. The file itself is not created.
     */
    public static File getNewFile(Context context) {
        ContextWrapper cW = new ContextWrapper(context);
        File directory = cW.getDir(DEFAULT_FOLDER, Context.MODE_PRIVATE);
        String fileName = getFileName();
        return new File(directory, fileName);
    }

    public static String renameFile(Context context, Uri oldFileUrl) {
        ContextWrapper cW = new ContextWrapper(context.getApplicationContext());
        File directory = cW.getDir(DEFAULT_FOLDER, Context.MODE_PRIVATE);
        File oldFile = new File(oldFileUrl.getPath());
        String fileName = getFileName();
        File newFile = new File(directory, fileName);
        // The new path is returned whether or not the rename succeeded.
        oldFile.renameTo(newFile);
        return newFile.getPath();
    }

    public static boolean isFileInInternalStorage(Context context, Uri fileUri) {
        try {
            // A file counts as internal when it exists under the app's own data directory.
            File file = new File(fileUri.getPath());
            File dataDir = new File(context.getApplicationInfo().dataDir);
            return file.exists() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
        } catch (Exception e) {
            return false;
        }
    }
}
