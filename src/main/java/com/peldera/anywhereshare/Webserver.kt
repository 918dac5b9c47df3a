/*
 * Runs an embedded NanoHTTPD server that lets a browser list, download, delete and share files and
 * text on the device. serve sends GET requests to dealGET. dealGET reads the "settings"
 * preferences, splits the URI on "/" and picks an action from its first segment. Paths from the
 * remaining segments must pass inroot before they are listed or deleted. Downloads also accept
 * gallery pictures and app files outside the root.
 */
package com.peldera.anywhereshare

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import android.os.Handler
import android.util.Log

import com.example.mockingjay.tools.ToolFile
import com.peldera.tools.Filejsonpack
import com.peldera.tools.ToolAPP
import com.peldera.tools.ToolString

import fi.iki.elonen.NanoHTTPD
import java.io.File

/**
 * The context is used for preferences, asset reads and gallery queries, and the handler gets
 * notified from request threads.
 */
class Webserver(port: Int,contexts:Context,handlers:Handler) : NanoHTTPD(port) {
    var ToolString: ToolString = ToolString()
    var ToolFile:ToolFile=ToolFile()
    val TAG="Webserver"
    var context: Context
    var handler :Handler
    /**
     * Every getapplist request overwrites this from the hideapp preference, so it only reflects
     * the last such request.
     */
    var hidesystem=true

    init {
        context=contexts
        handler=handlers
    }

    override fun serve(session: IHTTPSession): Response? {
        //在这里是入口，通过不同的请求，将不同的响应包抛给客户端
        //session为客户端发来的请求信息包，重点关注方法和URI
        //当有请求到达时，通过方法处理函数进行处理，并返回
        var method = session.method.toString()
        var uri = session.uri
        var response:Response?=null

        // Requests for the browser icon get a null response and never reach dealGET.
        if(uri.contains("favicon.ico"))
            return response
        if (method=="GET")
            run {
                Log.d(TAG,"接受到GET请求")
                response=dealGET(uri)
            }
        else if(method=="POST")
        {
            Log.d(TAG,"接受到POST请求")
            // POST bodies are not parsed here, and every POST gets the text 404.
            response=newFixedLengthResponse("404")
            return response
        }
        return response
    }


    fun dealGET(uri:String):Response{
        // Preferences are read on each request, so a change to rootpath or hideapp applies to the
        // next request without restarting the server.
        val share: SharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

        val SDroot = Environment.getExternalStorageDirectory().toString()

        //获取数据
        var rootpath = share.getString("rootpath",SDroot)
        var hideapp = share.getString("hideapp","true")

        var response:Response=newFixedLengthResponse("404")
        var list=ToolString.splitstr(uri,"/")
        // The segment after the first "/" chooses the action. The segments from index 2 on carry
        // the path or text for it.
        var main=list[1]

        Log.d(TAG,uri)
        if(uri=="/") {
            Log.d(TAG,"--主页请求")
            response = newFixedLengthResponse(ToolFile.readAssetsValue(context, "index.html"))
        }
        else when(main)
        {
        "index"->{
            Log.d(TAG,"--主页请求")
            response = newFixedLengthResponse(ToolFile.readAssetsValue(context, "index.html"))
        }

        "filelist"->{
            Log.d(TAG,"文件请求")
            var sets= Settings()
            // The keyword "root" lists the configured root path directly, without the inroot
            // check.
            if(list[2]=="root")
            {
                Log.d(TAG,"----根目录请求")
                var path=rootpath
                var jsonstr=Filejsonpack().packjson(path,"alls",sets.hidefile)
                response= newFixedLengthResponse(jsonstr)
            }
            else
            {
                Log.d(TAG,"----子目录录请求")
                var path=ToolString.pathmakeup(list,2,0)
                if(!inroot(path,rootpath))
                    return newFixedLengthResponse("权限不够")
                var jsonstr=Filejsonpack().packjson(path,"alls",sets.hidefile)
                response= newFixedLengthResponse(jsonstr)
            }
        }

        "sendtxt"->{
            // The text travels in the URI path and is rebuilt from the same segments as a file
            // path.
            var text=ToolString.pathmakeup(list,2,0)
            text=text.substring(1)
            var msg = handler.obtainMessage(1)
            // The clip is stored before the message is sent, so the handler finds the new text
            // when it handles message 1.
            Settings().setClip(text)
            handler.sendMessage(msg)
            response=newFixedLengthResponse("收到")
        }

        "download"->{
            var sets= Settings()
            // The ban flag is checked before any path work, so a banned download never touches the
            // file system.
            if(sets.bandown)
            {
                response=newFixedLengthResponse("权限不够")
                return response
            }
            var path=ToolString.pathmakeup(list,2,0)
            //根目录之外只给出图片和应用列表里的文件
            if(!inroot(path,rootpath)&&!ToolFile.queryGallery(context as Activity).contains(path)&&ToolAPP().getAppList(context,hideapp=="true").none{it.path==path})
                return newFixedLengthResponse("权限不够")
            var ins=ToolFile.readdata(path)
            response=newChunkedResponse(Response.Status.OK,"application/octet-stream",ins)
            var filename=ToolString.getfileNameWithPath(path)

            // URLEncoder encodes the name as form data, so a space in the file name becomes '+'.
            response.addHeader("Content-Disposition", "attachment; filename="+java.net.URLEncoder.encode(filename, "UTF-8"))
        }
        "picture"->{
            Log.d(TAG,"图片请求")
            var path=ToolFile.queryGallery(context as Activity)
            var jsonstr=Filejsonpack().packpicturejson(path)
            response=newFixedLengthResponse(jsonstr)
        }
        "getstartpath"->{
            response=newFixedLengthResponse(rootpath)
        }
        "getapplist"->{
            // hideapp is stored as a string, so any value other than "true" includes system apps.
            if(hideapp=="true")
                hidesystem=true
            else
                hidesystem=false
            var apps=ToolAPP().getAppList(context,hidesystem)
            var jsonstr=Filejsonpack().packappjson(apps)
            response=newFixedLengthResponse(jsonstr)
        }


        "delete"->{
            var sets= Settings()
            if(sets.bandelete)
            {
                response=newFixedLengthResponse("权限不够")
                return response
            }

            Log.d(TAG,"--删除文件请求")
            var path=ToolString.pathmakeup(list,2,0)
            if(!inroot(path,rootpath))
                return newFixedLengthResponse("权限不够")
            if(ToolFile.deleteFile(path))
            response=newFixedLengthResponse("删除成功")
            else
            response=newFixedLengthResponse("删除失败")
        }


        else->
        {
            response=newFixedLengthResponse("404")
        }
        }
        return response
    }


    //路径是否在根目录之内
    fun inroot(path:String,rootpath:String):Boolean{
        // Both paths are made canonical, which resolves ".." segments. A trailing "/" stops
        // sibling names from matching as prefixes. With root "/sdcard/", "/sdcard/a.txt" becomes
        // "/sdcard/a.txt/" and passes, "/sdcardx/b" becomes "/sdcardx/b/" and fails, and "/sdcard"
        // itself passes.
        return (File(path).canonicalPath+"/").startsWith(File(rootpath).canonicalPath.trimEnd('/')+"/")
    }

    fun dealPOST(uri:String,parms:Map<String,String>):Response{
        var response:Response=newFixedLengthResponse("404")
        var list=ToolString.splitstr(uri,"/")
        var main=list[1]
        // An upload action only logs the parameter count and answers with a fixed test body; any
        // other action gets 404.
        when(main)
        {
            "upload"->{
                Log.d(TAG,parms.size.toString())
                response= newFixedLengthResponse(Response.Status.OK,"dasd","test")
            }
            else->{response=newFixedLengthResponse("404") }
        }

        return response
    }




}
