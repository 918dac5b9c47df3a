/*
 * Builds file-list entries for installed apps so they can be served like files: the label becomes
 * the name, and the app's package file gives the path, the size and the apk extension.
 */
package com.peldera.tools

import android.content.Context
import android.content.pm.ApplicationInfo
import com.example.peldera.webtest.FIlejson
import java.io.File

class ToolAPP {
    /**
     * The installed apps as FIlejson entries; system apps are left out when hidesystem is true.
     */
    fun getAppList(context: Context, hidesystem: Boolean): ArrayList<FIlejson> {
        val manager = context.packageManager
        val list = ArrayList<FIlejson>()
        for (app in manager.getInstalledApplications(0)) {
            // Infix and binds tighter than !=, so flags are masked with FLAG_SYSTEM before the
            // comparison with zero.
            if (hidesystem && app.flags and ApplicationInfo.FLAG_SYSTEM != 0) continue
            val json = FIlejson()
            json.isfile = true
            json.filename = app.loadLabel(manager).toString()
            json.path = app.sourceDir
            json.size = File(app.sourceDir).length().toString()
            json.extensionname = "apk"
            list.add(json)
        }
        return list
    }
}
