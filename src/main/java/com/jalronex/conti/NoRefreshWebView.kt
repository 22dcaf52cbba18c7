package com.jalronex.conti

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The screen's WebView. */
class NoRefreshWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
