/*
 * Robolectric tests of WebViewActivity's browsing. Each test drives the WebView's chrome and view
 * clients, taken from its shadow, by calling their callbacks directly. It then reads the results
 * from the binding's views, the shadow's loads, history and back calls, the activity's fields,
 * toasts and the log. Delayed work runs only when idle advances the main looper's clock, so timing
 * is checked by stepping that clock.
 */
package com.jalronex.conti

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import logging.Logger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BrowsingTest {
    /**
     * JUnit makes a new instance per test method, so every test starts with its own created,
     * started and resumed activity.
     */
    private val controller = Robolectric.buildActivity(WebViewActivity::class.java).setup()
    /**
     * These are getters, so after controller.recreate() they resolve to the new activity, binding
     * and WebView.
     */
    private val activity get() = controller.get()
    private val binding get() = activity.binding
    private val webView get() = binding.webView
    private val chrome get() = shadowOf(webView).webChromeClient
    private val client get() = shadowOf(webView).webViewClient

    /**
     * Logger.INSTANCE is one object for the whole JVM; the logging test turns it off, and without
     * this reset later tests would run with logging off.
     */
    @After
    fun enableLog() {
        Logger.INSTANCE.enabled = true
    }

    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    /**
     * Reports a connection error for the fixed main-frame Request; only the description text
     * varies, and the denied and refused cases show the activity reacting differently to it.
     */
    private fun error(description: String) = client.onReceivedError(webView, Request, object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_CONNECT
        override fun getDescription() = description
    })

    @Test
    fun progressShowsUntilDoneAndTitleGoesToTheTitleBar() {
        // At 40 the bar shows with that progress, and at 100 it is gone; the title lands in child
        // 1 of the TitleBar, which adds the back button first.
        chrome.onProgressChanged(webView, 40)
        assertEquals(40, binding.progressBar.progress)
        assertEquals(View.VISIBLE, binding.progressBar.visibility)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, binding.progressBar.visibility)
        chrome.onReceivedTitle(webView, "Page title")
        assertEquals("Page title", (binding.toolbar.getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun backGoesBackInTheWebViewElseFinishes() {
        // With history, the back button (child 0) calls goBack once and the activity stays; with
        // none, a full back key press finishes it, and the goBack count stays at 1.
        shadowOf(webView).setCanGoBack(true)
        binding.toolbar.getChildAt(0).performClick()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(webView).setCanGoBack(false)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webLinksStayAndOtherSchemesGoToAnApp() {
        // http and https return false and start nothing; a tel: link returns true and is handed on
        // as ACTION_VIEW with the same Uri.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://content.example/next"))
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://content.example/next"))
        assertNull(shadowOf(activity).nextStartedActivity)

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("tel:123"), started.data)

        // No app handles market: the failure is caught and the load still stops.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"))
    }

    @Test
    fun sslErrorCancelsTheLoad() {
        var cancelled = false
        val handler = object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }

            // Proceeding fails the test, and the SslError passed is null, so the cancel cannot
            // depend on reading it.
            override fun proceed() = throw AssertionError("proceeded")
        }
        client.onReceivedSslError(webView, handler, null)
        assertTrue(cancelled)
    }

    @Test
    fun pageFinishedTurnsImagesOnAndClearsHistoryAfterResetOrLeavingHome() {
        // Images are turned off so the finish can be seen turning them on. A non-home page clears
        // nothing, home only sets onHomePage, and the first page finished after home clears
        // history.
        webView.settings.loadsImagesAutomatically = false
        client.onPageFinished(webView, "https://content.example/a")
        assertTrue(webView.settings.loadsImagesAutomatically)
        assertFalse(shadowOf(webView).wasClearHistoryCalled())
        assertFalse(activity.onHomePage)

        client.onPageFinished(webView, activity.homeUrl)
        assertTrue(activity.onHomePage)
        assertFalse(shadowOf(webView).wasClearHistoryCalled())

        client.onPageFinished(webView, "https://content.example/a")
        assertTrue(shadowOf(webView).wasClearHistoryCalled())
        assertFalse(activity.onHomePage)
    }

    @Test
    fun pageFinishedAfterResetClearsHistoryOnce() {
        // A pending reset clears history on the next finished page, even home, and the flag drops
        // so this happens once.
        activity.clearHistoryPending = true
        client.onPageFinished(webView, activity.homeUrl)
        assertTrue(shadowOf(webView).wasClearHistoryCalled())
        assertFalse(activity.clearHistoryPending)
    }

    @Test
    fun networkDeniedLoadsHomeTellsTheUserAndRetriesOnceAfterFiveSeconds() {
        // Lets start-up work already queued run first, so lastLoadedUrl afterwards shows only the
        // error's effects.
        idle(300)
        webView.loadUrl("https://content.example/a")
        error("net::ERR_NETWORK_ACCESS_DENIED")
        assertTrue(activity.clearHistoryPending)
        assertEquals(activity.homeUrl, shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getString(R.string.network_setting), ShadowToast.getTextOfLatestToast())

        // The first error comes at 0 and the second at 3000 ms. At 5500 ms nothing new has loaded;
        // at 8000 ms, 5000 ms after the second error, the retry loads app/home.html. A repeated
        // error restarts the wait instead of adding a retry.
        idle(3000)
        error("net::ERR_NETWORK_ACCESS_DENIED")
        idle(2500)
        assertEquals(activity.homeUrl, shadowOf(webView).lastLoadedUrl)
        idle(2500)
        assertEquals("https://content.example/app/home.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun destroyDropsThePendingRetry() {
        idle(300)
        error("net::ERR_NETWORK_ACCESS_DENIED")
        val webView = webView
        // Destroying before the wait ends drops the retry: 6000 ms later the last load is still
        // home.
        controller.pause().stop().destroy()
        idle(6000)
        assertEquals(activity.homeUrl, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun otherErrorsChangeNothing() {
        idle(300)
        // A refused connection leaves no pending reset, no reload and no toast, even after 6000
        // ms.
        error("net::ERR_CONNECTION_REFUSED")
        idle(6000)
        assertFalse(activity.clearHistoryPending)
        assertEquals(activity.homeUrl, shadowOf(webView).lastLoadedUrl)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun fullScreenVideoIsShownOnceAndHidden() {
        val video = View(activity)
        var hidden = 0
        // The view attaches once the looper runs, and the requested orientation becomes SENSOR.
        chrome.onShowCustomView(video) { hidden++ }
        idle(0)
        assertTrue(video.isAttachedToWindow)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)

        var secondEnded = false
        // A second show while one is up is refused at once: its own callback runs, and customView
        // stays the first view.
        chrome.onShowCustomView(View(activity)) { secondEnded = true }
        assertTrue(secondEnded)
        assertEquals(video, activity.customView)

        // Hiding detaches the view, clears customView, calls its callback exactly once and
        // requests PORTRAIT.
        chrome.onHideCustomView()
        idle(0)
        assertFalse(video.isAttachedToWindow)
        assertNull(activity.customView)
        assertEquals(1, hidden)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun hideWithNothingShownDoesNothing() {
        chrome.onHideCustomView()
        // With nothing shown, the orientation stays UNSPECIFIED rather than becoming PORTRAIT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun landscapeIsFullScreenAndPortraitIsNot() {
        val config = Configuration(activity.resources.configuration)
        config.orientation = Configuration.ORIENTATION_LANDSCAPE
        // Landscape sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN; portrait reverses
        // both.
        controller.configurationChange(config)
        var flags = activity.window.attributes.flags
        assertTrue(flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(flags and WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN == 0)

        config.orientation = Configuration.ORIENTATION_PORTRAIT
        controller.configurationChange(config)
        flags = activity.window.attributes.flags
        assertTrue(flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0)
        assertTrue(flags and WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN != 0)
    }

    @Test
    fun touchOutsideTheFocusedFieldClearsFocusAndHidesTheKeyboard() {
        // The 200 by 100 field goes into the WebView's parent, and the looper runs so it is laid
        // out before its position is read.
        val field = EditText(activity)
        (webView.parent as ViewGroup).addView(field, FrameLayout.LayoutParams(200, 100))
        shadowOf(activity.mainLooper).idle()
        field.requestFocus()
        shadowOf(activity).setCurrentFocus(field)
        val ime = activity.getSystemService(InputMethodManager::class.java)!!
        ime.showSoftInput(field, 0)
        val location = IntArray(2)
        field.getLocationInWindow(location)

        // 50 px in from the corner is inside the field, so focus and keyboard stay; 300 px down is
        // past its 100 px height, so focus clears and the keyboard hides.
        touch(location[0] + 50f, location[1] + 50f)
        assertTrue(field.hasFocus())
        assertTrue(shadowOf(ime).isSoftInputVisible)

        touch(location[0] + 50f, location[1] + 300f)
        assertFalse(field.hasFocus())
        assertFalse(shadowOf(ime).isSoftInputVisible)
    }

    private fun touch(x: Float, y: Float) {
        // Only ACTION_DOWN is sent, so the activity must act on the down event alone.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
    }

    @Test
    fun historyIsSavedAndRestoredWithoutLoadingHomeAgain() {
        // Both entries survive recreate with b current, and after 1000 ms the last load is still
        // b, so the restored history replaces the home load.
        shadowOf(webView).pushEntryToHistory("https://content.example/a")
        shadowOf(webView).pushEntryToHistory("https://content.example/b")
        controller.recreate()
        idle(1000)
        val restored = webView.copyBackForwardList()
        assertEquals(2, restored.size)
        assertEquals("https://content.example/b", restored.currentItem?.url)
        assertEquals("https://content.example/b", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun loggerWritesAtItsLevelOnlyWhileEnabled() {
        // Entries appear in call order with their own priorities, the direct log call included;
        // once enabled is false, neither a companion call nor a progress change writes anything.
        ShadowLog.clear()
        Logger.debug { "d" }
        Logger.warn { "w" }
        Logger.error { "e" }
        Logger.INSTANCE.log('i', "i")
        assertEquals(listOf(Log.DEBUG, Log.WARN, Log.ERROR, Log.INFO), ShadowLog.getLogs().map { it.type })
        assertEquals(listOf("d", "w", "e", "i"), ShadowLog.getLogs().map { it.msg })

        ShadowLog.clear()
        Logger.INSTANCE.enabled = false
        Logger.debug { "d" }
        chrome.onProgressChanged(webView, 10)
        assertTrue(ShadowLog.getLogs().isEmpty())
    }

    private object Request : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse("https://content.example/a")
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
