/*
 * Holds one listing entry as mutable fields: a file flag, name, path, size, extension,
 * modification time and thumbnail path.
 */
package com.example.peldera.webtest

class FIlejson {
    var isfile:Boolean=false
    var filename=""
    var path=""
    var size = " "//文件大小
    var extensionname=""//扩展名
    var time = " "//修改时间
    var thumbpath=" "//缩略图地址
    init {
        extensionname = "未知"
        thumbpath = " "

    }
}
