package app.chat.media;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import mobi.valremex.app.CoreApplication;

/**
 * Keeps the device's generated id (gen_id1) in a small file of the app's own storage, so device
 * updates can send it again. The file lives and dies with the app's data.
 */
public abstract class DialingToneStorage {

    public static final String FILE_NAME = "dialing_tone";

    /**
     * Writes the stored generated id once it is known and no file holds it yet.
     */
    public static void ensureDialingTone(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) return;
        String generatedId = CoreApplication.getInstance().getDeviceIdData().getGeneratedId1();
        if (generatedId == null) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(generatedId.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The saved id, or the stored generated id when no file exists yet (null when neither).
     */
    public static String readSavedTone(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int read = in.read(data);
                return new String(data, 0, Math.max(read, 0), StandardCharsets.UTF_8);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return CoreApplication.getInstance().getDeviceIdData().getGeneratedId1();
    }
}
