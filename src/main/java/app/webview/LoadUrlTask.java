/*
 * Loads the fixed home page into the activity's WebView. For any kind other than 0, it instead
 * schedules a kind-0 copy of itself on the main thread after 300 ms.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;

import com.jalronex.conti.WebViewActivity;

import databinding.ActivityBinding;

/**
 *加载url任务
 */
public final class LoadUrlTask implements Runnable {
    public final int kind;
    public final WebViewActivity activity;

    public LoadUrlTask(WebViewActivity activity , int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch(kind) {
            // 0 - 加载页面；其余 - 300 毫秒后在主线程执行一次加载任务
            case 0:
                ActivityBinding binding = activity.getBinding();
                binding.webView.loadUrl("https://content.example/app/home.html");
                break;
            default:
                // Posting to the main looper keeps the loadUrl call on the UI thread, even when
                // this task runs on another thread.
                new Handler(Looper.getMainLooper()).postDelayed(new LoadUrlTask(activity, 0), 300L);
                break;
        }
    }
}
