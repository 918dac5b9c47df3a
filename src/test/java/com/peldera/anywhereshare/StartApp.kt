/*
 * Keeps a Robolectric main screen alive as a hand-driven server: the loop pumps the main looper so
 * work posted by requests, such as clipboard copies and toasts, runs between sleeps.
 */
package com.peldera.anywhereshare

import android.os.Looper
import android.widget.Switch
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app under Robolectric, turns sharing on and serves for -Dseconds (default 60),
 * printing the address and each new toast: mvn test -Dtest=StartApp -Dseconds=600
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<Switch>(R.id.switchall).performClick()
        println(activity.findViewById<TextView>(R.id.textView9).text)
        var shown: Any? = null
        val end = System.currentTimeMillis() + 1000 * System.getProperty("seconds", "60").toLong()
        while (System.currentTimeMillis() < end) {
            // Without idling, work posted to the main thread would stay queued.
            shadowOf(Looper.getMainLooper()).idle()
            // Toasts are compared by object, so each new toast prints once even when its text
            // repeats.
            if (ShadowToast.getLatestToast() != shown) {
                shown = ShadowToast.getLatestToast()
                println(ShadowToast.getTextOfLatestToast())
            }
            Thread.sleep(100)
        }
    }
}
