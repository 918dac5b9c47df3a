/*
 * Splits paths into pieces, rebuilds a slash-led path from a slice of them, and takes the last
 * segment.
 */
package com.peldera.tools

class ToolString {
    fun splitstr(str: String, separator: String): ArrayList<String> {
        return ArrayList(str.split(separator))
    }

    /**
     * "/" before each piece from start on, leaving off the last cut pieces.
     */
    fun pathmakeup(list: ArrayList<String>, start: Int, cut: Int): String {
        var path = ""
        // For ["", "sdcard", "a", "b"] with start 1 and cut 1, i runs 1 to 2, giving "/sdcard/a";
        // an empty range gives "".
        for (i in start until list.size - cut) {
            path += "/" + list[i]
        }
        return path
    }

    fun getfileNameWithPath(path: String): String {
        // With no slash, lastIndexOf gives -1, so the whole string comes back.
        return path.substring(path.lastIndexOf("/") + 1)
    }
}
