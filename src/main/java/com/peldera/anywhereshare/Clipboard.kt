/*
 * Puts plain text on the system clipboard as the primary clip, labelled "text", replacing whatever
 * was there.
 */
package com.peldera.anywhereshare

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

class Clipboard {
    fun settext(context: Context, text: String) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
