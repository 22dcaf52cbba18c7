/*
 * Supplies a new Handler bound to the main looper each time it is invoked.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

public final class MainHandlerFactory implements Function0<Object> {
    @Override
     public Object invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
