/*
 * Delivers the outcome of a picker or camera activity to the WebView file callback stored on
 * WebViewActivity, then clears that callback. The kind chosen at construction selects how the
 * result is read: 0 for the gallery picker, 1 for camera capture, and any other value for a
 * document picker. Every branch hands the callback either a one-element Uri array or null, and
 * calls it only when it is non-null. Branches 0 and 1 show a short toast when no image is obtained
 * or the user cancels; the default branch answers without a toast.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.jalronex.conti.WebViewActivity;

import kotlin.Unit;

/**
 *文件选择结果处理程序
 */
public final class FileChooserResultHandler implements ActivityResultCallback<ActivityResult> {
    /**
     * Selects which result format onActivityResult expects.
     */
    public final int kind;
    public final WebViewActivity activity;
    public FileChooserResultHandler(WebViewActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (kind) {
            /*
            0 - 相册选择结果
            1 - 拍照结果
            其余 - 文档选择结果
             */
            case 0:
                {
                    // Any code but RESULT_OK is treated as a cancel and delivers null.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        Uri imageUri;
                        // The picked image is the result Intent's data; a missing Intent and a
                        // missing Uri are both handled like no selection.
                        if (intent != null && (imageUri = intent.getData()) != null) {
                            android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                            if (valueCallback != null) {
                                valueCallback.onReceiveValue(new android.net.Uri[]{imageUri});
                            }
                        } else {
                            Toast.makeText(activity, "No image selected", Toast.LENGTH_SHORT).show();
                            android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                            if (valueCallback != null) {
                                valueCallback.onReceiveValue(null);
                            }
                        }
                    } else {
                        Toast.makeText(activity, "Selection cancelled", Toast.LENGTH_SHORT).show();
                        android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                    // Cleared on every path of this branch, so this handler uses the callback at
                    // most once.
                    activity.filePathCallback = null;
                }
                break;
            case 1:
                {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // A prepared cameraImageUri takes priority; the Uri in the result Intent
                        // is consulted only when cameraImageUri is null.
                        Uri cameraUri = activity.cameraImageUri;
                        if (cameraUri != null) {
                            android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                            if (valueCallback != null) {
                                valueCallback.onReceiveValue(new android.net.Uri[]{cameraUri});
                            }
                        } else {
                            // Fallback when no target Uri was prepared: take the Uri from the
                            // result Intent, if there is one.
                            Intent intent = result.getData();
                            final Uri imageUri = intent != null ? intent.getData() : null;
                            if (imageUri != null) {
                                android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                                if (valueCallback != null) {
                                    valueCallback.onReceiveValue(new android.net.Uri[]{imageUri});
                                }
                            } else {
                                Toast.makeText(activity, "Photo capture failed, no image obtained", Toast.LENGTH_SHORT).show();
                                android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                                if (valueCallback != null) {
                                    valueCallback.onReceiveValue(null);
                                }
                            }
                        }
                    } else {
                        // Any result code other than RESULT_OK counts as a cancelled capture, and
                        // the page receives null.
                        Toast.makeText(activity, "Photo capture cancelled", Toast.LENGTH_SHORT).show();
                        android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                    // Cleared after every camera outcome, whether a Uri was delivered or null.
                    activity.filePathCallback = null;
                }
                break;
            default:
                {
                    // Document picker result: only RESULT_OK with a non-null Intent and Uri
                    // delivers a file.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri uri = intent.getData();
                            if (uri != null) {
                                android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                                // unit is non-null only when a callback existed and received the
                                // Uri; in that case the field is cleared and the method returns
                                // early. With no callback, control falls through to the null
                                // delivery below, whose null check fails again, so nothing is
                                // sent.
                                Unit unit;
                                if (valueCallback != null) {
                                    valueCallback.onReceiveValue(new android.net.Uri[]{uri});
                                    unit = Unit.INSTANCE;
                                } else {
                                    unit = null;
                                }
                                if (unit != null)
                                {
                                    activity.filePathCallback = null;
                                    return;
                                }
                            }
                        }
                        // Reached when the Intent or its Uri is missing, or when no callback was
                        // set; a waiting page receives null.
                        android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                    else {
                        android.webkit.ValueCallback valueCallback = activity.filePathCallback;
                        if (valueCallback != null) {
                            valueCallback.onReceiveValue(null);
                        }
                    }
                    // Clears the callback for every path that did not return early above.
                    activity.filePathCallback = null;
                }
                break;
        }
    }
}
