/*
 * An LRU memory cache for Volley's image loader that stores bitmaps by key and weighs each entry
 * in kilobytes, so the size limit is a kilobyte budget.
 */
package app.core2;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

import androidx.collection.LruCache;

public class BitmapMemoryCache extends LruCache implements ImageLoader.ImageCache {

    public BitmapMemoryCache() {
        this(defaultCacheSize());
    }

    public static int defaultCacheSize() {
        // Fractionally (1/8th) use the allocated memory size.
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(Object key, Object value) {
        return bitmapSizeKb((String) key, (Bitmap) value);
    }

    public int bitmapSizeKb(String key, Bitmap value) {
        // Size of the bitmap in kilobytes
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return (Bitmap) get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
