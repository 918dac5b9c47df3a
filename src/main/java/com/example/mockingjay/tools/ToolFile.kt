/*
 * Stateless file helpers: read a bundled asset as text, open a path as a byte stream, delete a
 * path, and list gallery image paths from the media store.
 */
package com.example.mockingjay.tools

import android.app.Activity
import android.content.Context
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class ToolFile {
    fun readAssetsValue(context: Context, name: String): String {
        return context.assets.open(name).bufferedReader().use { it.readText() }
    }

    fun readdata(path: String): InputStream {
        return FileInputStream(path)
    }

    fun deleteFile(path: String): Boolean {
        return File(path).delete()
    }

    /**
     * The paths (column DATA) of the gallery's images.
     */
    fun queryGallery(activity: Activity): ArrayList<String> {
        val paths = ArrayList<String>()
        // A null cursor, when the query cannot run, returns the still-empty list.
        val cursor = activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA), null, null, null) ?: return paths
        // use closes the cursor even when reading a row throws.
        cursor.use {
            while (it.moveToNext()) {
                paths.add(it.getString(0))
            }
        }
        return paths
    }
}
