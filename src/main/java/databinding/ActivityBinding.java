package databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.core.titlebar.TitleBar;
import com.jalronex.conti.NoRefreshWebView;

/**
 * The binding of the web screen: its title bar, WebView and progress bar.
 */
public abstract class ActivityBinding extends ViewDataBinding {
    public final ProgressBar progressBar;
    public final TitleBar toolbar;
    public final NoRefreshWebView webView;
    // The title bar also takes the back action.
    public final TitleBar listenerHost;

    /**
     * Views come in progress bar, title bar, WebView order.
     */
    protected ActivityBinding(View root, ProgressBar progressBar, TitleBar toolbar, NoRefreshWebView webView) {
        super(root);
        this.progressBar = progressBar;
        this.toolbar = toolbar;
        this.webView = webView;
        // Same object as toolbar, so a listener set through either reaches the one back control.
        this.listenerHost = toolbar;
    }
}
