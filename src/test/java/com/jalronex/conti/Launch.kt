package com.jalronex.conti

import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app's start in Robolectric, its host here (see README): launches the activity that the
 * manifest names for the launcher, runs the main looper past the home-page load, prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The manifest's launcher intent, so this starts what the launcher would.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // One second of looper time runs the home-page load before the screen is printed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val binding = activity.binding
        println("Started ${intent.component?.className}")
        // Title bar child 0 is the back control and child 1 is the title.
        println("Title bar: back control \"${(binding.toolbar.getChildAt(0) as TextView).text}\", title \"${(binding.toolbar.getChildAt(1) as TextView).text}\"")
        println("WebView URL: ${shadowOf(binding.webView).lastLoadedUrl}")
        println("Progress bar shows: ${binding.progressBar.visibility == View.VISIBLE} (progress ${binding.progressBar.progress})")
    }
}
