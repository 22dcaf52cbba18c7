/*
 * Robolectric tests of smaller public parts: the keyboard task, ErrorLogger's tag and format, and
 * the bytes getDepsBlock returns, read back through a Parcel. They also cover the app and com.core
 * data binding mappers, including how those mappers reject views not inflated for the layout asked
 * for.
 */
package com.jalronex.conti

import android.os.Parcel
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.keyboard.ShowSoftInputTask
import app.log.ErrorLogger
import appbinding.CommonHolderSingleSelectedItemBinding
import appbinding.LoadingDialogFragmentBinding
import appbinding.WebviewActivityBinding
import com.facebook.soloader.b
import corebinding.LoadHolderBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import com.core.DataBinderMapperImpl as CoreMapper
import com.zensatia.kuzno.DataBinderMapperImpl as AppMapper

@RunWith(RobolectricTestRunner::class)
class PublicPiecesTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun inflate(layout: Int) = LayoutInflater.from(context).inflate(layout, null)

    /**
     * It is reified so the is check sees the real type. The AssertionError from fail is caught too
     * and fails the check for the types used here, with nothing thrown in its message.
     */
    private inline fun <reified T : Throwable> assertThrows(block: () -> Unit) {
        try {
            block()
            fail("nothing thrown")
        } catch (expected: Throwable) {
            assertTrue(expected.toString(), expected is T)
        }
    }

    @Test
    fun showSoftInputTaskShowsTheKeyboard() {
        val field = EditText(context)
        // Running the task directly, with no looper step, already makes the soft input visible.
        ShowSoftInputTask(field).run()
        assertTrue(shadowOf(context.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
    }

    @Test
    fun errorLoggerLogsTheStackTraceAtErrorLevel() {
        // There must be exactly one ERROR entry, and its message is a newline, the exception's
        // string and then its stack frames.
        ErrorLogger.logError(ClassNotFoundException("missing.Type"))
        val entry = ShadowLog.getLogsForTag("unknown:PoolFactory").single()
        assertEquals(Log.ERROR, entry.type)
        assertTrue(entry.msg.startsWith("\njava.lang.ClassNotFoundException: missing.Type\n\tat "))
    }

    @Test
    fun soSourceFingerprintsItsApkAppVersionAndNativeLibraryDir() {
        val apk = File.createTempFile("app", ".apk")
        // An APK with one library entry and an empty temp directory supply the paths and
        // modification times that the block must carry.
        ZipOutputStream(apk.outputStream()).use { it.putNextEntry(ZipEntry("lib/x86/libdemo.so")) }
        val libDir = Files.createTempDirectory("lib").toFile()
        val source = b(context, apk, "lib-main")
        context.applicationInfo.nativeLibraryDir = libDir.path
        source.makeUnpacker().use { assertEquals("ApkUnpacker", it.javaClass.simpleName) }

        // The expected layout is byte 2, the APK's canonical path and lastModified, int 1, then
        // byte 2 with the library directory's canonical path and lastModified.
        val parcel = unmarshall(source.getDepsBlock())
        assertEquals(2, parcel.readByte().toInt())
        assertEquals(apk.canonicalPath, parcel.readString())
        assertEquals(apk.canonicalFile.lastModified(), parcel.readLong())
        assertEquals(1, parcel.readInt())
        assertEquals(2, parcel.readByte().toInt())
        assertEquals(libDir.canonicalPath, parcel.readString())
        assertEquals(libDir.canonicalFile.lastModified(), parcel.readLong())

        // Both a missing directory and a null one turn the directory part's first byte into 1.
        context.applicationInfo.nativeLibraryDir = File(libDir, "gone").path
        assertEquals(1, lastByte(source.getDepsBlock()))
        context.applicationInfo.nativeLibraryDir = null
        assertEquals(1, lastByte(source.getDepsBlock()))
    }

    private fun unmarshall(bytes: ByteArray) = Parcel.obtain().apply {
        // unmarshall leaves the position at the end, so it is reset to 0.
        unmarshall(bytes, 0, bytes.size)
        setDataPosition(0)
    }

    private fun lastByte(bytes: ByteArray): Int {
        // Skips the APK fields in written order to reach the directory part's first byte.
        val parcel = unmarshall(bytes)
        parcel.readByte()
        parcel.readString()
        parcel.readLong()
        parcel.readInt()
        return parcel.readByte().toInt()
    }

    @Test
    fun appMapperBindsTheWebScreen() {
        // Each field of the binding is the same view as the id lookup; the binding sits under the
        // keyed tag, the plain tag stays null and nothing is left dirty.
        val root = inflate(R.layout.webview_activity)
        val binding = AppMapper().getDataBinder(root, R.layout.webview_activity) as WebviewActivityBinding
        assertSame(root.findViewById<View>(R.id.webView), binding.webView)
        assertSame(root.findViewById<View>(R.id.titleBar), binding.toolbar)
        assertSame(root.findViewById<View>(R.id.progressBar), binding.progressBar)
        assertSame(binding, root.getTag(2131230857))
        assertNull(root.tag)
        assertEquals(0L, binding.dirtyFlags)
    }

    @Test
    fun mappersBindEachOwnLayoutAndRejectWrongTags() {
        assertTrue(AppMapper().getDataBinder(inflate(R.layout.loading_dialogfragment), R.layout.loading_dialogfragment) is LoadingDialogFragmentBinding)
        assertTrue(AppMapper().getDataBinder(inflate(R.layout.common_holder_single_selected_item), R.layout.common_holder_single_selected_item) is CommonHolderSingleSelectedItemBinding)
        assertTrue(CoreMapper().getDataBinder(inflate(R.layout.load_holder), R.layout.load_holder) is LoadHolderBinding)

        val untagged = View(context)
        // For the web screen, an untagged view throws and another layout's view throws
        // IllegalArgumentException, while a layout the app mapper does not know gives null.
        assertThrows<RuntimeException> { AppMapper().getDataBinder(untagged, R.layout.webview_activity) }
        assertThrows<IllegalArgumentException> { AppMapper().getDataBinder(inflate(R.layout.loading_dialogfragment), R.layout.webview_activity) }
        assertNull(AppMapper().getDataBinder(untagged, R.layout.load_holder))
        // The array form gives null for an empty array or an inflated web screen, and it throws
        // for an untagged view.
        assertNull(AppMapper().getDataBinder(emptyArray(), R.layout.webview_activity))
        assertThrows<RuntimeException> { AppMapper().getDataBinder(arrayOf(untagged), R.layout.webview_activity) }
        assertNull(AppMapper().getDataBinder(arrayOf(inflate(R.layout.webview_activity)), R.layout.webview_activity))

        assertNull(CoreMapper().getDataBinder(untagged, R.layout.webview_activity))
        assertNull(CoreMapper().getDataBinder(arrayOf(untagged), R.layout.webview_activity))

        // Dependencies compare as ordered lists: base adapters then core for the app mapper, and
        // base adapters alone for core.
        assertEquals(
            listOf(androidx.databinding.library.baseAdapters.DataBinderMapperImpl::class.java, CoreMapper::class.java),
            AppMapper().collectDependencies().map { it.javaClass })
        assertEquals(
            listOf(androidx.databinding.library.baseAdapters.DataBinderMapperImpl::class.java),
            CoreMapper().collectDependencies().map { it.javaClass })
    }
}
