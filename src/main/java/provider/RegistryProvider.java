package provider;

import android.content.ComponentCallbacks2;

import mobi.valremex.app.CoreApplication;

import registry.TrimmableRegistry;

/**
 * Frees the API client's in-memory caches (answers and decoded images) once the app is in the
 * background and the system asks for memory.
 */
public class RegistryProvider implements TrimmableRegistry {
    private static RegistryProvider instance;

    public static synchronized RegistryProvider getInstance() {
        if (instance == null) {
            instance = new RegistryProvider();
        }
        return instance;
    }

    @Override
    public void trim(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            CoreApplication.getInstance().clearCaches();
        }
    }
}
