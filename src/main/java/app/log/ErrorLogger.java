/*
 * Writes the stack trace of a reflection failure to the Android error log under a fixed tag, and
 * exposes the shared PoolFactory instance as a static field.
 */
package app.log;

import android.util.Log;

public abstract class ErrorLogger {

    public static final PoolFactory factory = PoolFactory.INSTANCE;

    /**
     * 记录 ReflectiveOperationException 错误
     * @param exception 捕获的反射异常
     */
    public static void logError(ReflectiveOperationException exception) {
        Log.println(
                Log.ERROR,
                "unknown:" + "PoolFactory",
                "\n" + Log.getStackTraceString(exception)
        );
    }

}
