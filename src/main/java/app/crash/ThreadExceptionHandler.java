package app.crash;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import td.j0_2;

import zc.a_2;
import zc.g_2;

/**
 * Forwards a throwable to the thread's uncaught exception pre-handler on API 26 and 27 only, and
 * does nothing on other levels.
 */
@SuppressWarnings("all")
public final class ThreadExceptionHandler extends a_2 implements j0_2 {

    // Holds `this` until the pre-handler lookup has run, then the resolved Method or null.
    private volatile Object _preHandler = this;

    public ThreadExceptionHandler() { super(j0_2.r); }

    @Override
    public void x0(g_2 context, Throwable throwable) {
        try {
            int sdk = Build.VERSION.SDK_INT;
            // Only API 26-27: forward to the thread's uncaught exception pre-handler, if present.
            if (26 <= sdk && sdk < 28) {
                Method preHandler = findPreHandler();
                Object invoke  = preHandler !=  null ? preHandler.invoke(null) : null;
                // When the lookup fails or the call returns something other than a handler,
                // nothing is forwarded.
                Thread.UncaughtExceptionHandler handler = invoke instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler )invoke :  null;
                if (handler !=  null) {
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including checked reflection exceptions from invoke, is rethrown
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public final Method findPreHandler() {
        Object value = _preHandler;
        // `this` marks "not looked up yet", so a null result is also cached. Threads that race
        // here each repeat the lookup and store the same result.
        if (value == this) {
            Method method;
            try {
                method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                // Only a public static method is kept, because invoke(null) needs a static target.
                if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())) {
                } else {
                    method = null;
                }
            } catch (Throwable th) {
                method = null;
            }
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
