/*
 * A singleton that registers itself with the application for component callbacks on first use,
 * then forwards each memory trim level to every registered TrimmableRegistry. A low-memory call is
 * turned into the strongest trim level.
 */
package registry;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import mobi.valremex.app.CoreApplication;

/**
 * Passes the application's memory trim calls on to the registered registries.
 */
public class RegistryManager implements ComponentCallbacks2 {
    private static RegistryManager instance;

    /**
     * A copy-on-write set, so registries can be added while onTrimMemory iterates, and registering
     * the same registry twice keeps a single entry.
     */
    public final Set<TrimmableRegistry> registries = new CopyOnWriteArraySet<>();

    public static synchronized RegistryManager getInstance() {
        if (instance == null) {
            instance = new RegistryManager();
            // Registration runs only when the instance is created, so the callbacks are hooked up
            // once.
            CoreApplication.getInstance().registerComponentCallbacks(instance);
        }
        return instance;
    }

    public void register(TrimmableRegistry registry) {
        registries.add(registry);
    }

    @Override
    public void onTrimMemory(int level) {
        for (TrimmableRegistry registry : registries) {
            registry.trim(level);
        }
    }

    @Override
    public void onLowMemory() {
        // TRIM_MEMORY_COMPLETE is above TRIM_MEMORY_BACKGROUND, so RegistryProvider clears its
        // caches on this path too.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
