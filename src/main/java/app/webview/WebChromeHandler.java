/*
 * Connects WebView browser-chrome events to WebViewActivity. Page progress drives the progress
 * bar, and page titles go to the toolbar. Fullscreen content is added to and removed from the
 * window manager. File-chooser requests become either an image picker dialog or a video document
 * picker. Shared state lives in activity fields: customView and customViewCallback for fullscreen,
 * and filePathCallback, which onShowFileChooser stores for the pickers to answer.
 */
package app.webview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.jalronex.conti.WebViewActivity;

import java.util.NoSuchElementException;

import databinding.ActivityBinding;

import dialog.ImagePickerDialog;

import logging.Logger;

/**
 *网页浏览器处理程序
 */
public class WebChromeHandler extends WebChromeClient {
    private final WebViewActivity activity;

    public WebChromeHandler(WebViewActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress){
        // Progress 100 hides the bar; any other value shows it again with that progress.
        Logger logger = Logger.INSTANCE;
        String log = "url:" + view.getUrl() + ", progress:" + newProgress;
        if (logger.enabled){
            logger.log('d', log);
        }
        ActivityBinding binding = activity.getBinding();
        ProgressBar proBar = binding.progressBar;
        // Example: progress 40 shows the bar at 40; progress 100 hides it until a later value
        // below 100 shows it again.
        if (newProgress == 100){
            proBar.setVisibility(View.GONE);//加载完网页进度条消失
        } else {
            proBar.setVisibility(View.VISIBLE);
            proBar.setProgress(newProgress);
        }
    }
    @Override
    public void onReceivedTitle(WebView view, String title){
        activity.getBinding().toolbar.setTitle(title);
    }

    @Override
    public void onHideCustomView() {
        // This guard makes a hide without a preceding show, or a second hide, do nothing.
        if (activity.customView==null) return;
        activity.customView.setVisibility(android.view.View.GONE);// 隐藏全屏视图
        // 从窗口管理器中移除视图
        WindowManager windowManager = activity.getWindow().getWindowManager();
        windowManager.removeView(activity.customView);
        activity.customView = null;
        // Any exception from the callback, including one from a null callback, is swallowed, so
        // the orientation below is still restored.
        try {
            android.webkit.WebChromeClient.CustomViewCallback callback = activity.customViewCallback;
            callback.onCustomViewHidden();
        } catch (Exception ex) {}
        // 恢复屏幕方向
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        // Only one fullscreen view is allowed at a time; a second request is refused by telling
        // WebView its view is already hidden.
        if (activity.customView != null) {
            // 已有全屏视图则直接结束
            customViewCallback.onCustomViewHidden();
            return;
        }
        // 保存全屏视图
        activity.customView = view;
        activity.customView.setVisibility(android.view.View.VISIBLE);
        activity.customViewCallback = customViewCallback;
        // 添加到窗口管理器
        WindowManager windowManager = activity.getWindow().getWindowManager();
        windowManager.addView(activity.customView, new WindowManager.LayoutParams());
        // 设置屏幕方向
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, android.webkit.ValueCallback<android.net.Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        // Logs each accepted MIME type; the loop has no effect on which picker is chosen.
        for (int xi = 0; xi < acceptTypes.length; xi++) {
            final String mimeType;
            try {
                mimeType = acceptTypes[xi];
            } catch (ArrayIndexOutOfBoundsException exc) {
                throw new NoSuchElementException(exc.getMessage());
            }
            Logger logger = Logger.INSTANCE;
            String log = "FileChooserParams mimeType:" + mimeType;
            if (logger.enabled) {
                logger.log('i', log);
            }
        }
        // An empty accept list throws instead of returning, so the callback is neither stored nor
        // answered.
        if (acceptTypes.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        // Only the first accepted type decides the picker. For example, accept types ["image/png",
        // "video/mp4"] open the image dialog.
        String mimeType = acceptTypes[0];
        // A null first type skips storing the callback and launching any picker, and the method
        // still returns true.
        if (mimeType != null) {
            // Stored before any picker opens, so the dialog actions and the result handling can
            // find it on the activity.
            activity.filePathCallback = filePathCallback;
            if (mimeType.startsWith("image")) {
                // 创建图片选择对话框
                ImagePickerDialog dialog = new ImagePickerDialog();
                // These kinds map to ChooserAction's camera, gallery and cancel branches.
                dialog.onCameraSelected = new ChooserAction(activity, 0);
                dialog.onGallerySelected = new ChooserAction(activity, 1);
                dialog.onCancelled = new ChooserAction(activity, 2);
                // 显示对话框
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                dialog.show(fragmentManager, "ImagePickerDialog");
            }
            else {
                 // Any first type that does not start with "image" opens a document picker
                 // filtered to video.
                 Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.setType("video/*");

                 intent.addCategory("android.intent.category.OPENABLE");

                activity.fileLauncher.launch(intent);
            }
        }
        // Returning true tells WebView that this client takes over the chooser and will answer
        // filePathCallback.
        return true;
    }
}
