/*
 * Robolectric tests of the page's file chooser, driven through onShowFileChooser with chosen
 * accept types. Image types open a three-choice dialog; camera and gallery first request a
 * permission, then start an activity for result. Any other type starts a document picker at once.
 * Each path must give the page's callback exactly one answer, collected in answers, and leave
 * filePathCallback null.
 */
package com.jalronex.conti

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.webkit.WebChromeClient
import androidx.core.content.FileProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class FileUploadTest {
    private val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
    private val webView = activity.binding.webView
    private val chrome = shadowOf(webView).webChromeClient
    /**
     * Holds every array or null passed to the callback, so a second answer would show as a second
     * entry.
     */
    private val answers = mutableListOf<Array<Uri>?>()
    private val picked = Uri.parse("content://media/external/images/1")

    /**
     * A vararg of nullable types lets a test pass no type or a null one.
     */
    private fun choose(vararg types: String?) =
        chrome.onShowFileChooser(webView, { answers.add(it) }, Params(arrayOf(*types)))

    private fun dialog(): AlertDialog {
        choose("image/*")
        // Runs the looper so the dialog fragment is shown before the latest dialog is read.
        shadowOf(activity.mainLooper).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Item 0 is the camera, 1 the gallery and 2 cancel.
     */
    private fun pick(item: Int) = shadowOf(dialog()).clickOnItem(item)

    private fun grant(permission: String, requestCode: Int, granted: Boolean) {
        // A granted result is also recorded in the shadow app so later checks pass; the result
        // then goes straight to the activity under the given code.
        if (granted) shadowOf(activity.application).grantPermissions(permission)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(requestCode, arrayOf(permission), intArrayOf(result))
    }

    private fun addCameraApp() {
        // FileProvider keeps its roots for the JVM; each test has its own files dir.
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as MutableMap<*, *>).clear()
        // Without a registered capture app, the camera path ends with No camera app found.
        val info = ResolveInfo()
        info.activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), info)
    }

    private fun answerLast(resultCode: Int, data: Intent?) {
        // Returns a result for the latest activity started for result, as if that app had
        // finished.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, resultCode, data)
    }

    private fun assertAnsweredOnce(expected: Array<Uri>?) {
        assertEquals(1, answers.size)
        assertArrayEquals(expected, answers[0])
        assertNull(activity.filePathCallback)
    }

    @Test
    fun imageRequestShowsThreeChoicesAndCancelAnswersNull() {
        val dialog = dialog()
        val list = dialog.listView
        // The choices come back in order from the list adapter; Cancel answers null.
        assertEquals(listOf("Take a photo", "Choose from gallery", "Cancel"), (0 until list.count).map { list.adapter.getItem(it).toString() })
        shadowOf(dialog).clickOnItem(2)
        assertAnsweredOnce(null)
    }

    @Test
    fun closingTheDialogOtherwiseCountsAsCancel() {
        // Closing the dialog any other way also goes through cancel and answers null once.
        dialog().cancel()
        shadowOf(activity.mainLooper).idle()
        assertAnsweredOnce(null)
    }

    @Test
    fun cameraAsksForPermissionThenAnswersWithThePhotoFile() {
        addCameraApp()
        pick(0)
        val request = shadowOf(activity).lastRequestedPermission
        // The camera asks for CAMERA with code 1001. Once granted, the capture intent carries a
        // .jpg output Uri from the fileprovider authority, and RESULT_OK with no data answers with
        // that Uri.
        assertEquals(1001, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)

        grant(Manifest.permission.CAMERA, 1001, true)
        val capture = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("com.jalronex.conti.fileprovider", output.authority)
        assertTrue(output.path!!.endsWith(".jpg"))
        answerLast(Activity.RESULT_OK, null)
        assertAnsweredOnce(arrayOf(output))
        assertNull(activity.cameraImageUri)
    }

    @Test
    fun cameraWithoutFileCancelledOrFailed() {
        addCameraApp()
        // Granting first makes pick(0) start the camera with no request; a cancel answers null,
        // and code 5 answers null with a Camera error: 5 toast.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        pick(0)
        answerLast(Activity.RESULT_CANCELED, null)
        assertAnsweredOnce(null)

        answers.clear()
        pick(0)
        answerLast(5, null)
        assertAnsweredOnce(null)
        assertEquals("Camera error: 5", ShadowToast.getTextOfLatestToast())

        // Without an output file the camera's own data Uri answers.
        answers.clear()
        pick(0)
        activity.cameraImageUri = null
        answerLast(Activity.RESULT_OK, Intent().setData(picked))
        assertAnsweredOnce(arrayOf(picked))
    }

    @Test
    fun cameraDeniedOrMissingAnswersNull() {
        pick(0)
        // A denied camera gives null and a permission toast; a grant with no camera app gives null
        // and a No camera app found toast.
        grant(Manifest.permission.CAMERA, 1001, false)
        assertAnsweredOnce(null)
        assertEquals("Camera permission required to take photos", ShadowToast.getTextOfLatestToast())

        answers.clear()
        pick(0)
        grant(Manifest.permission.CAMERA, 1001, true)
        assertAnsweredOnce(null)
        assertEquals("No camera app found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun galleryAsksForPermissionThenAnswersWithThePickedImage() {
        pick(1)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1002, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions)

        grant(Manifest.permission.READ_MEDIA_IMAGES, 1002, true)
        val open = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.action)
        assertEquals("image/*", open.type)
        answerLast(Activity.RESULT_OK, Intent().setData(picked))
        assertAnsweredOnce(arrayOf(picked))
    }

    @Test
    fun galleryWithNothingPickedOrDeniedAnswersNull() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        pick(1)
        answerLast(Activity.RESULT_CANCELED, null)
        assertAnsweredOnce(null)

        answers.clear()
        // The earlier grant still holds, so it is denied here to make pick(1) request again.
        shadowOf(activity.application).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        pick(1)
        grant(Manifest.permission.READ_MEDIA_IMAGES, 1002, false)
        assertAnsweredOnce(null)
        assertEquals("Storage permission required to access gallery", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherTypesOpenTheVideoDocumentPicker() {
        choose("video/mp4")
        val open = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.action)
        assertEquals("video/*", open.type)
        answerLast(Activity.RESULT_OK, Intent().setData(picked))
        assertAnsweredOnce(arrayOf(picked))
    }

    @Test
    fun documentWithoutUriOrNotOkAnswersNull() {
        // RESULT_OK without a data Uri answers null, as does a cancel.
        choose("application/pdf")
        answerLast(Activity.RESULT_OK, Intent())
        assertAnsweredOnce(null)

        answers.clear()
        choose("application/pdf")
        answerLast(Activity.RESULT_CANCELED, null)
        assertAnsweredOnce(null)
    }

    @Test
    fun emptyTypesThrowAndANullTypeLeavesTheCallback() {
        try {
            // No accept types throws NoSuchElementException; a single null type returns true yet
            // leaves a pending callback unanswered.
            choose()
            throw AssertionError("no exception")
        } catch (expected: NoSuchElementException) {
        }
        val pending = android.webkit.ValueCallback<Array<Uri>> { }
        activity.filePathCallback = pending
        assertTrue(choose(null))
        assertSame(pending, activity.filePathCallback)
    }

    private class Params(private val types: Array<String?>) : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = types
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }
}
