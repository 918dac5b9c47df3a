/*
 * Runs the main screen, which starts and stops a Webserver with one switch and changes sharing
 * options through Settings with the others. Turning the service on reads the saved port, builds
 * the server with this activity and a handler, starts it on a new thread and shows the address
 * built from the Wi-Fi IPv4 address and that port. The handler runs on the UI thread and copies
 * Settings().clip to the clipboard when it receives message 1. The code button parses that address
 * label to build a QR image URL, and the menu opens the settings and about screens.
 */
package com.peldera.anywhereshare

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.peldera.tools.ToolToast

class MainActivity : AppCompatActivity() {
    var TAG="Mainac"
    var context=this
    // Set by the switch listener: turning off assumes an earlier on-toggle set it, and !! throws
    // otherwise. Stopped in onDestroy; a recreated screen restores the switch and starts it again.
    var webserver: Webserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Handler() binds to the looper of the thread that creates it, here the UI thread, so the
        // clipboard write and toast in handleMessage run there even when the message is sent from
        // the server thread.
        val handler = object : Handler() {
            //消息1：将Settings中的内容复制到剪贴板
            override fun handleMessage(msg: Message) {
                when(msg.what){
                    1->{
                        Clipboard().settext(context,Settings().clip)
                        ToolToast().showtoast(context,"已复制到粘贴")
                    }
                }
            }
        }
        findViewById<Switch>(R.id.switchall).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                val share = getSharedPreferences("settings", Context.MODE_PRIVATE)
                val strport = share.getString("port", "8080")
                // The settings screen saves only a valid port number.
                val intport = strport.toInt()
                webserver = Webserver(intport,context,handler)
                 ToolToast().showtoast(context,"服务开启")
                // start is called off the UI thread, so the listener returns at once and the label
                // updates below run before the server finishes starting.
                Thread(Runnable {
                    webserver!!.start()
                }).start()
                findViewById<TextView>(R.id.textView9).setText("访问地址:"+"http://${getIP()}:$intport")
                findViewById<Switch>(R.id.switchall).setText("已开启")
            }else{
                ToolToast().showtoast(context,"服务关闭")
                webserver!!.stop()
                findViewById<Switch>(R.id.switchall).setText("已关闭")
            }

        }
        findViewById<Switch>(R.id.switchdown).setOnCheckedChangeListener { buttonView, isChecked ->
            var sets=Settings()
            if(isChecked){
                sets.setBandown(true)
            }else{
                sets.setBandown(false)
            }
        }
        findViewById<Switch>(R.id.switchdelete).setOnCheckedChangeListener { buttonView, isChecked ->
            var sets=Settings()
            if(isChecked){
                sets.setBandelete(true)
            }else{
                sets.setBandelete(false)
            }
        }
        findViewById<Button>(R.id.btcode).setOnClickListener {
           // Passes the text after "地址:" in the address label as the QR service's text parameter,
           // so it depends on the label format written when the service is switched on.
           findViewById<WebView>(R.id.web).loadUrl("http://qr.liantu.com/api.php?&w=200&text="+findViewById<TextView>(R.id.textView9).text.toString().split("地址:")[1])
        }
        findViewById<Switch>(R.id.switchhide).setOnCheckedChangeListener { buttonView, isChecked ->
            var sets=Settings()
            if(isChecked){
                sets.setHidefile(true)
            }else{
                sets.setHidefile(false)
            }
        }
    }
    override fun onDestroy() {
        webserver?.stop()
        super.onDestroy()
    }

    /**
     * Reads the address of the current Wi-Fi connection, as the int that WifiManager reports, and
     * formats it as dotted text.
     */
    fun getIP(): String {

        val wifiService = getSystemService(WIFI_SERVICE) as WifiManager

        val wifiinfo = wifiService.connectionInfo

        return intToIp(wifiinfo.ipAddress)
    }

    private fun intToIp(i: Int): String {

        return (i and 0xFF).toString() + "." + (i shr 8 and 0xFF) + "." + (i shr 16 and 0xFF) + "." + (i shr 24 and 0xFF)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.barmenu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id=item!!.itemId
        when(id){
            R.id.navigation_settings->{
                var intent=Intent()
                intent.setClass(this,SettingsAcitivity::class.java)
                startActivity(intent)
            }
            R.id.navigation_about->{
                var intent=Intent()
                intent.setClass(this,Aboutactivity::class.java)
                startActivity(intent)
            }
        }
        // The super result is returned for every item, including the two that were handled above.
        return super.onOptionsItemSelected(item)
    }
}
