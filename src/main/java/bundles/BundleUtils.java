package bundles;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Bundle helpers: typed parcelable lists, and measuring how large a bundle is once parcelled.
 */
public abstract class BundleUtils {

    /**
     * Null when the bundle or the key is missing.
     */
    @SuppressWarnings("deprecation")
    public static <T extends Parcelable> ArrayList<T> getParcelableList(Bundle bundle, String key, Class<T> type) {
        if (bundle == null) return null;
        if (Build.VERSION.SDK_INT >= 33) {
            return bundle.getParcelableArrayList(key, type);
        }
        return bundle.getParcelableArrayList(key);
    }

    /**
     * A parcel holding the bundle; the caller reads its size.
     */
    public static Parcel obtainParcel(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        return parcel;
    }

    /**
     * The parcel's data size in KB; the parcel is recycled afterwards.
     */
    public static float calculateSizeKb(Parcel parcel) {
        float sizeKb = parcel.dataSize() / 1024f;
        parcel.recycle();
        return sizeKb;
    }
}
