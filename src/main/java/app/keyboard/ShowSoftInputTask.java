package app.keyboard;

import content.SystemServices;
import insets.ViewInsetsRegistry;
import insets.WindowInsetsControllers;
import insets.WindowInsetsHelper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.util.WeakHashMap;

/**
 * Shows the soft keyboard for view. With forceShow set it first tries a window insets helper and
 * uses InputMethodManager only when no helper is found.
 */
public final class ShowSoftInputTask implements Runnable{

     public final View view;
    public final  boolean forceShow;

    public ShowSoftInputTask(View view) {
            this.view = view;
            forceShow = false;
        }

        @Override
        public final void run() {
            if (forceShow) {
                // static registry read; the value is not used
                WeakHashMap<?, ?> viewMap = ViewInsetsRegistry.viewMap;
                WindowInsetsHelper windowInsetsController;
                if (Build.VERSION.SDK_INT < 30) {
                    // walk the context wrappers up to the hosting activity's window
                    windowInsetsController = null;
                    Context context = view.getContext();
                    // The walk stops at the first Activity even if its window is null, or when the
                    // context is no longer a wrapper; in both cases the helper stays null.
                    while (context instanceof ContextWrapper) {
                        if (context instanceof Activity) {
                            Window window = ((Activity) context).getWindow();
                            if (window != null) {
                                windowInsetsController = new WindowInsetsHelper(window, view);
                            }
                            break;
                        }
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                } else {
                    windowInsetsController = WindowInsetsControllers.getInsetsController(view);
                }

                if (windowInsetsController != null) {
                    // im显示
                    windowInsetsController.impl.showIme();
                    return;
                }
            }
            // Reached when forceShow is false or no helper was found. SHOW_IMPLICIT marks the
            // request as not explicitly made by the user.
            SystemServices.getSystemService(view.getContext(), InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }

}
