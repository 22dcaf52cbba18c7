/*
 * Shows the on-screen keyboard for one view when run. With forceShow set, it first looks for a
 * window insets controller and asks it to show the IME type. Below API 30 that controller comes
 * from the hosting activity's window; from API 30 it comes from the view itself. If no controller
 * is found, or forceShow is off, it falls back to InputMethodManager.showSoftInput with
 * SHOW_IMPLICIT.
 */
package app.keyboard;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public final class ShowSoftInputTask implements Runnable{

     public final View view;
    public final  boolean forceShow;

    /**
     * Leaves forceShow false, so run() goes straight to the InputMethodManager call.
     */
    public ShowSoftInputTask(View view) {
            this.view = view;
            forceShow = false;
        }

        @Override
        public final void run() {
            if (forceShow) {
                WindowInsetsControllerCompat windowInsetsController;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    // walk the context wrappers up to the hosting activity's window
                    windowInsetsController = null;
                    Context context = view.getContext();
                    // The loop stops at the first Activity in the wrapper chain; a base context
                    // that is not a ContextWrapper ends it with the controller still null.
                    while (context instanceof ContextWrapper) {
                        if (context instanceof Activity) {
                            Window window = ((Activity) context).getWindow();
                            if (window != null) {
                                windowInsetsController = new WindowInsetsControllerCompat(window, view);
                            }
                            // The loop breaks even when the activity has no window, which leaves
                            // the controller null so the fallback below runs.
                            break;
                        }
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                } else {
                    windowInsetsController = ViewCompat.getWindowInsetsController(view);
                }

                if (windowInsetsController != null) {
                    // im显示
                    windowInsetsController.show(WindowInsetsCompat.Type.ime());
                    // Returning here skips the InputMethodManager request, so only one show
                    // request is made per run.
                    return;
                }
            }
            ContextCompat.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

}
