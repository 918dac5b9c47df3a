/*
 * Robolectric tests of the app's screens: the main menu's routes, the sharing switch that starts
 * and stops the web server, the QR button, the permission switches, and what the settings and
 * about screens save or open. Values go through the "settings" shared preferences, so a test that
 * stores a port there sets where the server listens, which fetch then reaches.
 */
package com.peldera.anywhereshare

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.support.v7.widget.Toolbar
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Same preference file the app reads, so tests can seed and check values.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun launcherOpensMainWhoseMenuOpensScreens() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val menu = activity.findViewById<Toolbar>(R.id.action_bar).menu
        // Each menu entry must start its own screen; nextStartedActivity pops the latest start, so
        // the pairs are checked one at a time.
        for ((item, screen) in listOf(R.id.navigation_settings to SettingsAcitivity::class.java, R.id.navigation_about to Aboutactivity::class.java)) {
            menu.performIdentifierAction(item, 0)
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun shareSwitchServesOnSavedPortUntilOff() {
        // Stored before the screen starts, so the server listens on 8181, the port fetch uses.
        prefs.edit().putString("port", "8181").commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<Switch>(R.id.switchall).performClick()
        // Recreating after the click checks that the switch label and the address line survive a
        // configuration change while the server keeps running.
        controller.recreate()
        val activity = controller.get()
        val all = activity.findViewById<Switch>(R.id.switchall)
        assertEquals("服务开启", ShadowToast.getTextOfLatestToast())
        assertEquals("已开启", all.text)
        val address = activity.findViewById<TextView>(R.id.textView9).text.toString()
        assertTrue(address, address.startsWith("访问地址:http://") && address.endsWith(":8181"))
        // An unknown path answers 404 in the body, showing the server is live on that port.
        assertEquals("404", fetch("/nothing").body())
        all.performClick()
        assertEquals("服务关闭", ShadowToast.getTextOfLatestToast())
        assertEquals("已关闭", all.text)
        // A single try, so a closed server shows at once as a refused connection rather than after
        // fetch's retries.
        assertThrows(ConnectException::class.java) { fetch("/", 1) }
    }

    @Test
    fun qrButtonLoadsAddressAfterLabel() {
        val activity = main()
        // The button must pass on only what follows the label, keeping the colons inside the URL,
        // as the text of the QR image request.
        activity.findViewById<TextView>(R.id.textView9).text = "访问地址:http://phone:8080"
        activity.findViewById<Button>(R.id.btcode).performClick()
        assertEquals("http://qr.liantu.com/api.php?&w=200&text=http://phone:8080",
                shadowOf(activity.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }

    @Test
    fun switchesSetSettings() {
        val activity = main()
        val ids = intArrayOf(R.id.switchdown, R.id.switchdelete, R.id.switchhide)
        for (on in listOf(true, false)) {
            // Setting isChecked fires each switch's listener, which must copy the state into
            // Settings at once.
            ids.forEach { activity.findViewById<Switch>(it).isChecked = on }
            assertEquals(listOf(on, on, on), listOf(Settings.bandown, Settings.bandelete, Settings.hidefile))
        }
    }

    @Test
    fun settingsScreenSavesOnBackWithEmptyPathAsStorage() {
        val activity = Robolectric.buildActivity(SettingsAcitivity::class.java).setup().get()
        val hide = activity.findViewById<Switch>(R.id.switch1)
        val path = activity.findViewById<EditText>(R.id.edtpath)
        val storage = Environment.getExternalStorageDirectory().toString()
        // With nothing saved, the screen shows hiding on, external storage as root and port 8080.
        assertTrue(hide.isChecked)
        assertEquals(storage, path.text.toString())
        assertEquals("8080", activity.findViewById<EditText>(R.id.edtport).text.toString())
        hide.isChecked = false
        path.setText("")
        activity.findViewById<EditText>(R.id.edtport).setText("9000")
        // Back press saves the fields; an emptied path field is saved as external storage rather
        // than blank.
        activity.onBackPressed()
        assertEquals(listOf("false", storage, "9000"), listOf("hideapp", "rootpath", "port").map { prefs.getString(it, null) })
        val again = Robolectric.buildActivity(SettingsAcitivity::class.java).setup().get()
        assertFalse(again.findViewById<Switch>(R.id.switch1).isChecked)
        // An emptied port field falls back to 8080 when saved.
        again.findViewById<EditText>(R.id.edtport).setText("")
        again.onBackPressed()
        assertEquals("8080", prefs.getString("port", null))
    }

    @Test
    fun aboutOpensTypedAddress() {
        val activity = Robolectric.buildActivity(Aboutactivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editText).setText("https://example.org/")
        activity.findViewById<Button>(R.id.btopenweb).performClick()
        // The button must hand the typed text unchanged to a view intent for another app to open.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/", intent.dataString)
    }
}
