/*
 * Turns folder listings, picture paths and app entries into JSON with Gson for the web side.
 * Folder entries are built as FIlejson objects, while picture paths are wrapped in a Filejsonall
 * under its Arry field.
 */
package com.peldera.tools

import com.example.peldera.webtest.FIlejson
import com.example.peldera.webtest.Filejsonall
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class Filejsonpack {
    /**
     * The entries of the folder path; "alls" (every entry) is the only type asked for.
     * Names starting with "." are left out when hide is true.
     */
    fun packjson(path: String, type: String, hide: Boolean): String {
        val list = ArrayList<FIlejson>()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // A missing or unreadable folder makes listFiles return null, which becomes an empty array
        // and so the JSON [].
        for (file in File(path).listFiles() ?: arrayOf()) {
            if (hide && file.name.startsWith(".")) continue
            val json = FIlejson()
            json.isfile = file.isFile
            json.filename = file.name
            json.path = file.absolutePath
            json.size = file.length().toString()
            json.time = format.format(Date(file.lastModified()))
            // Files with no extension leave extensionname unset.
            if (file.extension != "") json.extensionname = file.extension
            list.add(json)
        }
        return Gson().toJson(list)
    }

    fun packpicturejson(paths: ArrayList<String>): String {
        val all = Filejsonall()
        all.Arry = paths
        return Gson().toJson(all)
    }

    fun packappjson(apps: ArrayList<FIlejson>): String {
        return Gson().toJson(apps)
    }
}
