package appbinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import com.core.titlebar.TitleBar;
import com.jalronex.conti.NoRefreshWebView;
import com.jalronex.conti.R;

import databinding.ActivityBinding;

/**
 * The binding of layout webview_activity.
 */
public class WebviewActivityBinding extends ActivityBinding {
    // View id to binding slot; slot 0 is the root.
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 3 come after the root at 0.
        viewsWithIds.put(R.id.titleBar, 1);
        viewsWithIds.put(R.id.webView, 2);
        viewsWithIds.put(R.id.progressBar, 3);
    }

    /**
     * The mapper test expects 0 right after binding.
     */
    public long dirtyFlags;

    /**
     * Argument order is progress bar, title bar, WebView, not the slot order.
     */
    public WebviewActivityBinding(View root, ProgressBar progressBar, TitleBar titleBar, NoRefreshWebView webView) {
        super(root, progressBar, titleBar, webView);
    }

    // The layout binds no expressions: executing only clears the dirty flags.
    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }
}
