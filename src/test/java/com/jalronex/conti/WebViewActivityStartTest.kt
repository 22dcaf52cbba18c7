/*
 * Checks that WebViewActivity, once set up by Robolectric, exposes a WebviewActivityBinding whose
 * WebView loads nothing at first and has loaded about:blank after the main looper advances 300 ms.
 */
package com.jalronex.conti

import appbinding.WebviewActivityBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebViewActivityStartTest {
    @Test
    fun startsWithTheMappersBindingAndLoadsHomeAfterTheDelay() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        // The cast throws ClassCastException if the binding is of another type.
        val binding = activity.binding as WebviewActivityBinding
        assertNull(shadowOf(binding.webView).lastLoadedUrl)
        // Runs the main-looper tasks due within 300 ms.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals("about:blank", shadowOf(binding.webView).lastLoadedUrl)
    }
}
