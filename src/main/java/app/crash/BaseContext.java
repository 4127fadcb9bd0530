/*
 * Abstract main-thread coroutine dispatcher that also supports delays; each subclass must supply
 * an immediate variant of itself through getImmediate.
 */
package app.crash;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class BaseContext extends MainCoroutineDispatcher implements Delay {

    // Synthetic overload taking a default-constructor marker.
    public BaseContext(DefaultConstructorMarker marker) {
        this();
    }

    public BaseContext() {}

    public abstract BaseContext getImmediate();
}
