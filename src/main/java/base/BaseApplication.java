package base;

import android.app.Activity;
import android.app.Application;

/**
 * Base of the app's Application class.
 */
public abstract class BaseApplication extends Application {

    /**
     * Called by the start and login screens when they hand over to the signed-in part of the app.
     * Nothing needs to happen here by default.
     */
    public void onActivityStarted(Activity activity) {
    }
}
