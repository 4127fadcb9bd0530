/*
 * Builds the shared Volley request queue and the bitmap-caching image loader lazily, each once,
 * under the instance lock. It also keeps the text answers that ApiClient2 asks to cache in a
 * concurrent map. Each cached answer's key combines method, URL and params sorted by key. clear
 * empties the answer map, the bitmaps and Volley's disk cache.
 */
package network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns the app's Volley request queue and image loader, and the cached answers of the API
 * requests made with useCache (kept in memory, keyed by method, URL and params).
 */
public class CacheHelper {
    public final Context context;
    public final String tag;
    /**
     * Concurrent because request reads it on its calling thread while answers are written on the
     * main thread.
     */
    public final Map<String, String> cacheMap = new ConcurrentHashMap<>();
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;
    public LruCache<String, Bitmap> bitmapCache;

    public CacheHelper(Context context, String tag) {
        // Keeps the application context when there is one, so a passed activity is not held.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.tag = tag;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // What Volley.newRequestQueue builds, without its legacy Apache HTTP branch.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // An eighth of the heap for decoded images.
            bitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are in bytes, matching the byte limit above; a 256 MB heap allows 32
                    // MB of bitmaps.
                    return value.getByteCount();
                }
            };
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return bitmapCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmapCache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Volley's own disk cache entry for a cache key (normally the URL).
     */
    public Cache.Entry getCacheEntry(String key) {
        // Null when absent; API answers are not here, because ApiCall turns Volley caching off.
        return getRequestQueue().getCache().get(key);
    }

    public Map getCacheMap() {
        return cacheMap;
    }

    public String getCachedString(String url, Map params, int method) {
        return cacheMap.get(cacheKey(url, params, method));
    }

    public void putCachedString(String url, Map params, int method, String body) {
        cacheMap.put(cacheKey(url, params, method), body);
    }

    public String cacheKey(String url, Map params, int method) {
        return method + " " + url + " " + (params == null ? "{}" : new TreeMap<Object, Object>(params).toString());
    }

    public void log(String message) {
        Log.d(tag, message);
    }

    /**
     * The queue and the image loader stay in use; bitmapCache is null until getImageLoader has
     * run.
     */
    public synchronized void clear() {
        cacheMap.clear();
        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
        if (requestQueue != null) {
            requestQueue.getCache().clear();
        }
    }
}
