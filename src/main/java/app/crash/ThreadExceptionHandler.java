/*
 * Coroutine exception handler that, on Android API 26 and 27 only, hands a coroutine's exception
 * to the thread's uncaught-exception pre-handler, found by reflection on Thread. findPreHandler
 * does the reflective lookup lazily and caches the result in _preHandler, a failed lookup
 * included, with `this` marking the not-yet-looked-up state. On other API levels, or when no
 * usable pre-handler exists, handleException does nothing. Any failure while forwarding is
 * rethrown unchanged.
 */
package app.crash;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

@SuppressWarnings("all")
public final class ThreadExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    // Holds `this` until the pre-handler lookup has run, then the resolved Method or null.
    private volatile Object _preHandler = this;

    public ThreadExceptionHandler() { super(CoroutineExceptionHandler.Key); }

    @Override
    public void handleException(CoroutineContext context, Throwable throwable) {
        try {
            int sdk = Build.VERSION.SDK_INT;
            // Only API 26-27: forward to the thread's uncaught exception pre-handler, if present.
            if (26 <= sdk && sdk < 28) {
                Method preHandler = findPreHandler();
                // The method is static, so it is invoked with a null receiver; a null or
                // non-handler result leaves nothing to call.
                Object invoke  = preHandler !=  null ? preHandler.invoke(null) : null;
                Thread.UncaughtExceptionHandler handler = invoke instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler )invoke :  null;
                if (handler !=  null) {
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        } catch (Throwable thrown) {
            // Reflection and handler failures, such as InvocationTargetException, propagate
            // without being wrapped or declared.
            throw sneakyThrow(thrown);
        }
    }

    public final Method findPreHandler() {
        Object value = _preHandler;
        // `this` is never a Method, so it can mark the unresolved state; a cached null instead
        // means the lookup already failed.
        if (value == this) {
            Method method;
            try {
                method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                // Only a public static method can be called with the null receiver that
                // handleException uses.
                if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
                } else {
                    method = null;
                }
            } catch (Throwable th) {
                method = null;
            }
            // Caching null too keeps later calls from repeating the reflection on devices without
            // the method.
            _preHandler = method;
            value= method;

        }

        return (Method) value;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
