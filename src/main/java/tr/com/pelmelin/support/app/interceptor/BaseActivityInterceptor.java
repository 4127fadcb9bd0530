package tr.com.pelmelin.support.app.interceptor;

import android.app.Activity;
import android.os.Bundle;

/**
 * A helper attached to an activity; the host forwards its onCreate and onDestroy to it.
 */
public abstract class BaseActivityInterceptor<T extends Activity> {
    private final T activity;

    public BaseActivityInterceptor(T activity) {
        this.activity = activity;
    }

    public T getActivity() {
        return activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }
}
