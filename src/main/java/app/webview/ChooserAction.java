/*
 * Carries out one choice from the image picker dialog against a WebViewActivity, selected by the
 * kind fixed at construction. Kind 0 opens the camera if camera permission is already granted, and
 * otherwise only requests it. Kind 1 launches an image document picker through the activity's
 * galleryLauncher, or requests the read permission that fits the Android version. Kind 2 answers
 * the pending WebView file callback with null and clears it. Any other kind only reports the
 * activity as fully drawn. Kinds 0 to 2 cast the target to WebViewActivity, so they need that
 * activity type.
 */
package app.webview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.ValueCallback;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.jalronex.conti.WebViewActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 *选择器动作
 */
public final class ChooserAction implements Function0<Object> {
    /**
     * Selects the branch taken by invoke; it cannot change after construction.
     */
    public final int kind;
    public final ComponentActivity target;

    public ChooserAction(AppCompatActivity componentActivity,int kind) {
        this.kind = kind;
        this.target = componentActivity;
    }

    @Override
    public Object invoke() {
        ComponentActivity componentActivity = target;
        /*
        0 - 拍照
        1 - 从相册选择
        2 - 取消选择
        其余 - 报告界面已完全绘制
         */
        switch (kind) {
            // Camera choice. When permission is missing, this call only asks for it, so openCamera
            // is not reached on the same invocation.
            case 0:
                {
                    WebViewActivity activity = (WebViewActivity) componentActivity;
                    // 检查相机权限
                    int checkSelfPermissionCompat = ActivityCompat.checkSelfPermission(activity, "android.permission.CAMERA");
                    if (checkSelfPermissionCompat != PackageManager.PERMISSION_GRANTED)
                    {
                        ActivityCompat.requestPermissions(
                                activity,
                                new String[]{"android.permission.CAMERA"},
                                1001
                        );
                    }
                    else
                    {
                        activity.openCamera();
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    WebViewActivity activity = (WebViewActivity) componentActivity;
                    boolean checkSelfPermissionCompat;
                    // From Android 13 (TIRAMISU) on, image access is gated by READ_MEDIA_IMAGES;
                    // earlier versions use READ_EXTERNAL_STORAGE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        checkSelfPermissionCompat = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED;
                    }
                    else
                        checkSelfPermissionCompat = ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                    if (checkSelfPermissionCompat)
                    {
                        // 已有权限，创建文档选择 Intent
                        android.content.Intent intent = new android.content.Intent("android.intent.action.OPEN_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType("image/*");
                        activity.galleryLauncher.launch(intent);
                    }
                    else
                    {
                        // 未获得权限，请求权限
                        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                new String[]{
                                        "android.permission.READ_MEDIA_IMAGES"} :
                                new String[]{
                                        "android.permission.READ_EXTERNAL_STORAGE"};
                        // The permission array repeats the version check above, so the permission
                        // requested is the same one that was just found missing.
                        ActivityCompat.requestPermissions(activity,
                                permissions,
                                1002
                        );
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    WebViewActivity activity = (WebViewActivity) componentActivity;
                    // Cancel choice: null tells the waiting page that nothing was picked, and
                    // clearing the field makes this a one-time answer.
                    ValueCallback valueCallback = activity.filePathCallback;
                    if (valueCallback != null)
                    {
                        valueCallback.onReceiveValue(null);
                    }
                    activity.filePathCallback = null;
                    return Unit.INSTANCE;
                }
            // Only this branch returns null instead of Unit.INSTANCE.
            default:
                componentActivity.reportFullyDrawn();
                return null;
        }
    }
}
