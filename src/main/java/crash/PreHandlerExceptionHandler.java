/*
 * Coroutine exception handler that acts only on Android API levels 26 and 27. There it forwards
 * each exception, on the current thread, to the uncaught-exception pre-handler returned by a
 * getter on Thread that it finds by reflection. The reflective lookup result, a Method or null, is
 * cached in a volatile field. On every other API level, handleException does nothing.
 */
package crash;

import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    // Holds this instance until the pre-handler lookup has run, then the method found or null.
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    private Method findPreHandler() {
        Object result = _preHandler;
        if (result != this) return (Method)result;

        Method mh = null;
        try {
            Method preHandler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is kept, because it is later invoked with a null
            // receiver.
            if (Modifier.isPublic(preHandler.getModifiers()) && Modifier.isStatic(preHandler.getModifiers())) {
                mh = preHandler;
            }
        } catch (Throwable th) {
            mh = null;
        }
        _preHandler = mh;
        return mh;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Object handler = null;
            Method preHandler = findPreHandler();
            if (preHandler != null)
                try {
                    handler = preHandler.invoke(null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    handler = null;
                }
            // If the invocation fails, or returns something that is not an
            // UncaughtExceptionHandler, there is nothing to call and the exception is not passed
            // anywhere.
            Thread.UncaughtExceptionHandler ueh = handler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler)handler : null;
            if (ueh != null)
                ueh.uncaughtException(Thread.currentThread(), exception);
        }
    }
}
