/*
 * End-to-end tests of the web server over real HTTP on localhost: before each test port 8181 is
 * saved and sharing is switched on, and after it is switched off. Listings are parsed from JSON
 * into FIlejson with Gson, and files are made in Robolectric's external storage. Permission
 * switches and the "rootpath" and "hideapp" preferences change mid-test, showing the server reads
 * them per request.
 */
package com.peldera.anywhereshare

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Switch
import com.example.peldera.webtest.FIlejson
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL

/** Asks the server on port 8181, waiting for it to listen. */
fun fetch(path: String, tries: Int = 50, method: String = "GET"): HttpURLConnection {
    val connection = URL("http://localhost:8181$path").openConnection() as HttpURLConnection
    connection.requestMethod = method
    // Reading responseCode sends the request; a refused connection means the server is not
    // listening yet, so it waits 100 ms and retries on a fresh connection, up to 50 tries or about
    // 5 seconds.
    try {
        connection.responseCode
    } catch (e: ConnectException) {
        // On the last try the refusal is rethrown, which callers use to show the server is down.
        if (tries == 1) throw e
        Thread.sleep(100)
        return fetch(path, tries - 1, method)
    }
    return connection
}

fun HttpURLConnection.body() = inputStream.readBytes().toString(Charsets.UTF_8)

@RunWith(RobolectricTestRunner::class)
class WebserverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val root = Environment.getExternalStorageDirectory()
    private lateinit var activity: MainActivity

    // Sorting by filename makes the comparisons independent of the order the server lists in.
    private fun entries(path: String) = Gson().fromJson(fetch(path).body(), Array<FIlejson>::class.java).sortedBy { it.filename }

    private fun list(path: String) = entries(path).map { it.filename }

    private fun switch(id: Int, on: Boolean) {
        activity.findViewById<Switch>(id).isChecked = on
    }

    @Before
    fun start() {
        prefs.edit().putString("port", "8181").commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Checking the switch starts the server before each test; stop unchecks it so the port is
        // free for the next.
        switch(R.id.switchall, true)
    }

    @After
    fun stop() = switch(R.id.switchall, false)

    @Test
    fun pageOnRootAndIndex() {
        val page = fetch("/").body()
        assertTrue(page.contains("/filelist/root"))
        assertEquals(page, fetch("/index").body())
    }

    @Test
    fun listsRootAndFolderLeavingOutDotNamesWhenHidden() {
        File(root, "sub").mkdirs()
        File(root, "a.txt").writeText("abc")
        File(root, "sub/.secret").writeText("")
        File(root, "sub/b.png").writeText("")
        assertEquals(root.toString(), fetch("/getstartpath").body())
        val entries = entries("/filelist/root")
        assertEquals(listOf("a.txt", "sub"), entries.map { it.filename })
        // File entries carry the extension, the byte count as a string ("abc" gives "3") and the
        // absolute path.
        assertEquals(listOf(true, "txt", "3", File(root, "a.txt").path), entries[0].run { listOf(isfile, extensionname, size, path) })
        assertFalse(entries[1].isfile)
        // Folders below root are addressed by appending their absolute path to /filelist; dot
        // names show until the hide switch is on.
        assertEquals(listOf(".secret", "b.png"), list("/filelist$root/sub"))
        switch(R.id.switchhide, true)
        assertEquals(listOf("b.png"), list("/filelist$root/sub"))
    }

    @Test
    fun downloadSendsBytesAsAttachmentUnlessForbidden() {
        File(root, "a b.txt").writeText("hello")
        // The space is sent percent-encoded and decoded by the server; the reply header names the
        // file with the space form-encoded as +.
        val connection = fetch("/download$root/a%20b.txt")
        assertEquals("attachment; filename=a+b.txt", connection.getHeaderField("Content-Disposition"))
        assertEquals("hello", connection.body())
        switch(R.id.switchdown, true)
        // With the download switch on, the body is the reply used for forbidden requests instead
        // of the file.
        assertEquals("权限不够", fetch("/download$root/a%20b.txt").body())
        switch(R.id.switchdown, false)
    }

    @Test
    fun deleteRemovesFileUnlessForbidden() {
        val file = File(root, "gone.txt")
        file.writeText("x")
        switch(R.id.switchdelete, true)
        assertEquals("权限不够", fetch("/delete$file").body())
        assertTrue(file.exists())
        switch(R.id.switchdelete, false)
        assertEquals("删除成功", fetch("/delete$file").body())
        assertFalse(file.exists())
        assertEquals("删除失败", fetch("/delete$file").body())
    }

    @Test
    fun pathsOutsideRootAreRefusedButListedAppsDownload() {
        // Root narrowed to a subfolder: listing, downloading or deleting anything outside it is
        // refused, and the file stays.
        prefs.edit().putString("rootpath", "$root/shared").commit()
        val file = File(root, "shared.txt")
        file.writeText("x")
        assertEquals(listOf("权限不够", "权限不够", "权限不够"), listOf("/filelist$root", "/download$file", "/delete$file").map { fetch(it).body() })
        assertTrue(file.exists())
        // An installed app's package file lies outside root yet still downloads, so entries from
        // the app list can be fetched.
        assertNotEquals("权限不够", fetch("/download${app.applicationInfo.sourceDir}").body())
    }

    @Test
    fun sendtxtPutsTextOnClipboard() {
        // Everything after /sendtxt/, slashes included, becomes the text, with %20 decoded to a
        // space.
        assertEquals("收到", fetch("/sendtxt/hi/there%20you").body())
        // The clipboard copy and the toast are posted to the main thread, so the looper must run
        // before checking.
        shadowOf(Looper.getMainLooper()).idle()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("hi/there you", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("已复制到粘贴", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun unknownPathAndPostAnswer404() {
        assertEquals("404", fetch("/nothing").body())
        assertEquals("404", fetch("/upload", method = "POST").body())
        // This port 0 server is never started; dealPOST is called directly, giving "test" for
        // /upload and 404 for any other path.
        val server = Webserver(0, activity, Handler(Looper.getMainLooper()))
        assertEquals(listOf("test", "404"), listOf("/upload", "/x").map { String(server.dealPOST(it, mapOf()).data.readBytes()) })
    }

    /** Stands in for the phone's media provider, which Robolectric lacks: two image paths. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Whatever projection is asked for, its columns come back with two rows, matching the
         * single DATA column queryGallery requests.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
                MatrixCursor(projection).apply { addRow(arrayOf("/p/a.jpg")); addRow(arrayOf("/p/b.jpg")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun pictureListsGalleryPaths() {
        // Registers Gallery under the media authority so the images query reaches it.
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        assertEquals("{\"Arry\":[\"/p/a.jpg\",\"/p/b.jpg\"]}", fetch("/picture").body())
    }

    @Test
    fun applistLeavesOutSystemAppsWhileHideapp() {
        for ((name, flags) in listOf("sys.app" to ApplicationInfo.FLAG_SYSTEM, "user.app" to 0)) {
            val info = PackageInfo()
            info.packageName = name
            info.applicationInfo = ApplicationInfo()
            info.applicationInfo.packageName = name
            info.applicationInfo.flags = flags
            info.applicationInfo.sourceDir = "/data/app/$name.apk"
            shadowOf(app.packageManager).installPackage(info)
        }
        // hideapp "true" must leave out the system app and "false" keep it; the user app shows
        // either way.
        for ((hideapp, system) in listOf("true" to false, "false" to true)) {
            prefs.edit().putString("hideapp", hideapp).commit()
            val names = list("/getapplist")
            assertTrue(names.toString(), names.contains("user.app"))
            assertEquals(system, names.contains("sys.app"))
        }
    }
}
