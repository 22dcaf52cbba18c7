/*
 * Handles WebView navigation events for WebViewActivity. When the Logger is enabled, it logs page
 * starts, page finishes, overridden URLs and errors. onPageFinished clears back history when the
 * clearHistoryPending flag is set, or when a non-home page finishes right after the home page, and
 * then records in onHomePage whether the current page is home. Non-http URLs go to the system as
 * VIEW intents, and every SSL error cancels the load. A network-access-denied error reloads the
 * home page and reschedules the activity's resultCallback.
 */
package app.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalronex.conti.R;
import com.jalronex.conti.WebViewActivity;

import databinding.ActivityBinding;

import kotlin.Lazy;

import logging.Logger;

/**
 *Web 查看器客户端 impl
 */
public class WebViewClientImpl extends WebViewClient {

    private final WebViewActivity activity;
    
    public WebViewClientImpl(WebViewActivity activity){
        super();
        this.activity = activity;
    }
    @Override
    public void onPageFinished(WebView view, String url){
        Logger logger = Logger.INSTANCE;
        String log = "onPageFinished:" + url;
        boolean isDebug = logger.enabled;
        if (isDebug){
            logger.log('d',log);
        }

        WebSettings settings = view.getSettings();
        // If automatic image loading is off, it is switched on once any page finishes.
        if (!settings.getLoadsImagesAutomatically()) {
            settings.setLoadsImagesAutomatically(true);
        }
        // Exact string match, so a URL that differs from homeUrl only by a trailing slash or a
        // query counts as not home.
        boolean isHomePage = url.equals(activity.homeUrl);
        // 需要重置时，或从主页跳到其他页面时，清除历史记录
        if (!activity.clearHistoryPending) {
            if (!isHomePage) {
                if (activity.onHomePage) {
                    activity.clearHistoryPending = false;
                    view.clearHistory();
                }
            }
        } else {
            activity.clearHistoryPending = false;
            view.clearHistory();
        }
        // Updated after the checks, so those checks compare against the previously finished page.
        activity.onHomePage = isHomePage;
    }

    @Override
    public void onPageStarted(WebView view, String url,Bitmap favicon){
        Logger logger = Logger.INSTANCE;
        String log = "onPageStarted:" + url;
        boolean isDebug = logger.enabled;
        if (isDebug){
            logger.log('d',log);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
        // No branch proceeds past an SSL error; every one cancels the load.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        Logger logger = Logger.INSTANCE;
        String log = "shouldOverrideUrlLoading:" + url;
        boolean isDebug = logger.enabled;
        if (isDebug){
            logger.log('i',log);
        }

        // startsWith("http") matches both http and https; returning false lets the WebView load
        // the URL itself.
        if (url.startsWith("http")){
            return false;
        } else {
            view.stopLoading();
            // 非 http 链接交给系统处理
            try {
                // Other schemes are offered to the system. If parsing fails or no app handles the
                // intent, the exception is printed, and the URL is still consumed by returning
                // true.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                this.activity.startActivity(intent);
            }  catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
        super.onReceivedError(view, request, error);
        Logger logger = Logger.INSTANCE;
        String log = "onReceivedError：" + error.getErrorCode() + "," + error.getDescription();
        boolean isDebug = logger.enabled;
        if (isDebug){
            logger.log('e',log);
        }
        String description = error.getDescription().toString();

        // 网络访问被拒绝时回到主页，并在 5 秒后执行 resultCallback
        if (!TextUtils.isEmpty(description) && description.contains("ERR_NETWORK_ACCESS_DENIED")){
            ActivityBinding binding = activity.getBinding();
            // Set before the home page loads, so the next onPageFinished clears history and leaves
            // home with no back entries.
            activity.clearHistoryPending = true;
            binding.webView.loadUrl(activity.homeUrl);
            android.widget.Toast.makeText(activity,activity.getString(R.string.network_setting),android.widget.Toast.LENGTH_SHORT).show();
            Lazy handlerHolder = activity.handlerHolder;
            Handler handler = (Handler) handlerHolder.getValue();
            LoadUrlTask resultCallback = activity.resultCallback;
            // Removing the task before posting keeps at most one pending resultCallback on this
            // handler, so repeated errors restart the 5-second delay instead of stacking.
            handler.removeCallbacks(resultCallback);
            handler.postDelayed(resultCallback,5000L);
        }
    }
}
