/*
 * Hosts a WebView page and connects its file chooser to the camera and the system document picker.
 * WebChromeHandler and WebViewClientImpl receive this activity. The chooser's ValueCallback is
 * held in filePathCallback, and whichever launcher or permission result ends the request delivers
 * the Uris and then clears the field. onCreate must call initWindow first, because it styles the
 * system bars, calls super.onCreate and inflates the binding. Back presses walk the WebView
 * history before finishing, the WebView's history is saved and restored with the activity state,
 * and taps outside a focused EditText close the soft keyboard.
 */
package com.jalronex.conti

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil

import app.webview.FileChooserResultHandler
import app.webview.LoadUrlTask
import app.webview.MainHandlerFactory
import app.webview.WebChromeHandler
import app.webview.WebViewClientImpl

import databinding.ActivityBinding

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import logging.Logger

import callbacks.ActivityCallbacks

import bridge.JsBridge

class WebViewActivity : AppCompatActivity(), ActivityCallbacks {
    lateinit var binding: ActivityBinding

    @JvmField
    val homeUrl = "about:blank"

    /**
     * The value is created on first access; onDestroy reads it, casts it to Handler and so assumes
     * MainHandlerFactory yields one.
     */
    @JvmField
    val handlerHolder: Lazy<Any> = lazy(MainHandlerFactory())
    @JvmField
    var onHomePage = false
    @JvmField
    var customView: View? = null
    @JvmField
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Pending WebView chooser callback. Each completion path here calls onReceiveValue once, with
     * Uris or with null for a cancel, then sets the field to null so no later result reaches a
     * stale callback.
     */
    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    @JvmField
    var clearHistoryPending = false
    /**
     * Set by openCamera before the capture intent is launched and read by cameraLauncher; null
     * means the camera's own returned data is used instead.
     */
    @JvmField
    var cameraImageUri: Uri? = null
    /**
     * All launchers are registered in field initializers because AndroidX requires
     * registerForActivityResult before the activity reaches STARTED.
     */
    @JvmField
    val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Logger.debug { "gallery launcher $it" }
            // parseResult returns null for a result other than RESULT_OK or for missing data, so a
            // cancelled picker ends up in the null branch below.
            val uris =
                WebChromeClient.FileChooserParams.parseResult(it.resultCode, it.data)


            if (uris == null) {
                filePathCallback?.onReceiveValue(null)
            } else {
                // 将获取到的 Uris 传回 WebView
                filePathCallback?.onReceiveValue(uris)
            }
            filePathCallback = null
        }
    val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        Logger.debug { "camera launcher:$it" }
        val callback = filePathCallback ?: return@registerForActivityResult

        if (it.resultCode == RESULT_OK) {
            // The EXTRA_OUTPUT Uri comes first, because a camera writing to that file usually
            // returns no data; it.data?.data covers the fallback in openCamera that cleared
            // cameraImageUri.
            val uri = cameraImageUri ?: it.data?.data

            // 添加空值检查
            if (uri != null) {
                callback.onReceiveValue(arrayOf(uri))
            } else {
                // 如果都没有 URI，返回空结果
                callback.onReceiveValue(null)
            }
        } else {
            // 检查用户是否取消操作
            if (it.resultCode == RESULT_CANCELED) {
                // 用户取消操作，返回空结果
                callback.onReceiveValue(null)
            } else {
                // 其他错误情况，也返回空结果并记录日志
                Logger.error { "Camera capture failed with resultCode: ${it.resultCode}" }
                callback.onReceiveValue(null)
                // 显示错误提示
                Toast.makeText(
                    this,
                    "Camera error: ${it.resultCode}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // 重置回调和URI
        filePathCallback = null
        cameraImageUri = null
    }

    /**
     * Only RESULT_OK opens the image picker; any other result cancels the pending chooser.
     */
    val storagePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            // 权限已授予，启动图库选择器
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            // CATEGORY_OPENABLE limits results to Uris that can be opened as streams, and the MIME
            // type keeps the list to images.
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            galleryLauncher.launch(intent)
        } else {
            // 权限被拒绝
            Toast.makeText(
                this,
                "Storage permission required to access gallery",
                Toast.LENGTH_SHORT
            ).show()
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }


    /**
     * For each permission in the result map it shows two toasts: the permission name, then true or
     * false.
     */
    val permissionsCallback =
        ActivityResultCallback<Map<String, Boolean>> { result ->
            for (item in result) {

                Toast.makeText(applicationContext, item.key, Toast.LENGTH_SHORT).show()
                Toast.makeText(applicationContext, item.value.toString(), Toast.LENGTH_SHORT)
                    .show()
            }
        }

    // Loads the home page again after a network-denied error.
    @JvmField
    val resultCallback = LoadUrlTask(this, 0)

    @JvmField
    val fileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        FileChooserResultHandler(this, 2)
    )

    /**
     * The window flags are set before the content view, so the first layout already draws behind
     * translucent-free, coloured system bars.
     */
    fun initWindow(savedInstanceState: Bundle?) {
        //需要设置这个flag才能调用setStatusBarColor来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) //必须清除透明状态栏的flag

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) //修改状态栏颜色，这里清空颜色

        window.statusBarColor = window.context.resources.getColor(R.color.background)
        //必须清除透明导航栏的flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.navigationBarColor = window.context.resources.getColor(R.color.background)

        // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content lay out under the status bar with
        // stable insets, and LIGHT_STATUS_BAR asks for dark status icons.
        val option =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26; on older devices only the status
        // bar flags are applied and a warning is logged.
        val option2 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //白色底部导航栏图标

            (option or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
        } else {
            Logger.warn {
                "Use SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR SDK must bigger than 26!!!"
            }
            option
        }
        window.decorView.systemUiVisibility = option2
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.webview_activity)
    }


    /**
     * Gives onSaveInstanceState a named path to the base implementation before the WebView state
     * is added.
     */
    fun superSaveState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds an ACTION_IMAGE_CAPTURE intent that writes to a FileProvider Uri. If the file or Uri
     * cannot be made, it retries without EXTRA_OUTPUT. If no camera app resolves, or anything else
     * throws, it cancels the pending chooser so the WebView is not left waiting.
     */
    fun openCamera() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                try {
                    // The prefix is JPEG_ plus the current local time as yyyyMMdd_HHmmss and an
                    // underscore; createTempFile appends random digits and .jpg. If
                    // getExternalFilesDir returns null, the default temp directory is used.
                    val photoFile = File.createTempFile(
                        "JPEG_${
                            SimpleDateFormat(
                                "yyyyMMdd_HHmmss",
                                Locale.getDefault()
                            ).format(
                                Date()
                            )
                        }_",
                        ".jpg",
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    )
                    // The authority is the package name plus .fileprovider; getUriForFile throws
                    // if no provider is declared for it or the file lies outside its paths, which
                    // lands in the fallback catch.
                    cameraImageUri = FileProvider.getUriForFile(
                        this,
                        "${packageName}.fileprovider",
                        photoFile
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                    // Both grants let the camera app write the photo into this content Uri.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    cameraLauncher.launch(takePictureIntent)
                } catch (ex: Exception) {
                    Logger.error { "Failed to specify output file, trying system default: ${ex.message}" }
                    cameraImageUri = null
                    // Without EXTRA_OUTPUT the camera returns its own result, which cameraLauncher
                    // reads from it.data?.data.
                    takePictureIntent.removeExtra(MediaStore.EXTRA_OUTPUT)
                    cameraLauncher.launch(takePictureIntent)
                }
            } else {
                Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show()
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.error { "Failed to start camera: ${e.message}" }
            Toast.makeText(this, "Failed to start camera: ${e.message}", Toast.LENGTH_LONG).show()
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }

    /**
     * On ACTION_DOWN, when an EditText has focus, the touch is tested against its window bounds.
     * With the field at (100,200), sized 300x50, a tap at (150,220) is inside and ignored; a tap
     * at (50,220) clears focus and hides the keyboard. The comparisons are strict, so a tap on an
     * edge counts as outside.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view: View? = currentFocus
            if (view != null && view is EditText) {
                val location = intArrayOf(0, 0)
                view.getLocationInWindow(location)
                val x: Int = location[0]
                val y: Int = location[1]
                // Despite its name, top holds the lower edge: y plus the height.
                val top: Int = y + view.height
                val right: Int = x + view.width
                //判断焦点位置坐标是否在空间内，如果位置发生变化，或者位置在EditText控件外，则收起键盘
                if (ev.x > x && ev.x < right && ev.y > y && ev.y < top) {
                    // 点击EditText的事件，忽略它。
                } else {
                    view.clearFocus()
                    val token = view.windowToken
                    // A detached view has no window token, and then the keyboard is not asked to
                    // hide.
                    if (token != null) {
                        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                            token,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    }
                }
            }
        }
        try {
            return super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // initWindow must run first: it calls super.onCreate and assigns binding, and every use
        // of binding below relies on it being set.
        initWindow(savedInstanceState)
        // Routes the listener host's event to the same back handling as the system back key.
        binding.listenerHost.setListener {
            onBackPressed()
        }
        val wb = binding.webView.settings
        wb.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
            domStorageEnabled = true
            // LOAD_NO_CACHE always fetches from the network, and MIXED_CONTENT_NEVER_ALLOW blocks
            // http subresources on https pages.
            cacheMode = WebSettings.LOAD_NO_CACHE
            loadsImagesAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // This switch is static, so it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(false)
        binding.webView.webChromeClient = WebChromeHandler(this)
        binding.webView.webViewClient = WebViewClientImpl(this)
        // Page scripts reach the JsBridge object as window.android.
        binding.webView.addJavascriptInterface(JsBridge(), "android")
        // Only a fresh start loads the home page after a 300 ms delay; on recreation
        // onRestoreInstanceState restores the saved WebView history instead.
        if (savedInstanceState == null) {
            Handler(Looper.getMainLooper()).postDelayed({
                binding.webView.loadUrl(homeUrl)
            }, 300)
        }
    }


    override fun onDestroy() {
        // Reading value creates the handler if it was never used; a null token removes every
        // pending callback and message.
        super.onDestroy()
        (handlerHolder.value as Handler).removeCallbacksAndMessages(null)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked. An empty array, as in an interrupted request, is
        // treated as a denial and cancels the chooser.
        when (requestCode) {
            1001 -> { // CAMERA_PERMISSION_REQUEST
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限已授予，启动相机
                    openCamera()
                } else {
                    // 权限被拒绝
                    Toast.makeText(
                        this,
                        "Camera permission required to take photos",
                        Toast.LENGTH_SHORT
                    ).show()
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }

            1002 -> { // STORAGE_PERMISSION_REQUEST
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限已授予，启动图库选择器
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    intent.type = "image/*"
                    // Same picker intent as in storagePermissionLauncher, so both grant paths open
                    // identical image selection.
                    galleryLauncher.launch(intent)
                } else {
                    // 权限被拒绝
                    Toast.makeText(
                        this,
                        "Storage permission required to access gallery",
                        Toast.LENGTH_SHORT
                    ).show()
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
        }
    }

    /**
     * Steps back through the WebView history first; the activity finishes only when no earlier
     * page remains.
     */
    override fun onBackPressed() {
        val wv = binding.webView
        if (wv.canGoBack()) {
            wv.goBack()
        } else {
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape hides the status bar and portrait forces it visible; any other orientation
        // leaves the flags unchanged.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            Configuration.ORIENTATION_PORTRAIT -> if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the back/forward list that onSaveInstanceState stored in the same Bundle.
        binding.webView.restoreState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        superSaveState(outState)
        // The base state is saved first, then the WebView writes its history into the same Bundle.
        binding.webView.saveState(outState)
    }


}
