/*
 * Edits the values stored as strings in the "settings" preferences: a hide switch, the root path
 * and the server port. On creation the fields are filled from the preferences, using defaults when
 * nothing is saved. Values are written back only in onBackPressed, where an empty path is first
 * replaced by the external storage root and a bad port by 8080.
 */
package com.peldera.anywhereshare

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.EditText
import android.widget.Switch

class SettingsAcitivity : AppCompatActivity() {
    val TAG="Settingsmy"
    var SDroot=Environment.getExternalStorageDirectory().toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val share = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // When nothing is saved, "true" is used, so the switch starts checked on the first run.
        var hideapp=share.getString("hideapp","true")
        Log.d(TAG,hideapp)
        if(hideapp=="true"){
            findViewById<Switch>(R.id.switch1).setChecked(true)
        }else{
            findViewById<Switch>(R.id.switch1).setChecked(false)
        }
        SDroot=Environment.getExternalStorageDirectory().toString()
        findViewById<EditText>(R.id.edtpath).setText(share.getString("rootpath",SDroot))
        findViewById<EditText>(R.id.edtport).setText(share.getString("port","8080"))
    }

    override fun onBackPressed() {
        val share = getSharedPreferences("settings", Context.MODE_PRIVATE)
        var edit=share.edit()
        var path=findViewById<EditText>(R.id.edtpath).getText().toString()
        var port=findViewById<EditText>(R.id.edtport).getText().toString()
        // An empty path falls back to external storage; an empty or out-of-range port to 8080.
        if(path==""){
            path=SDroot
        }
        // toIntOrNull returns null for non-numeric text, and null is outside the range, so both
        // "abc" and "70000" become "8080".
        if(port.toIntOrNull() !in 1..65535){
            port="8080"
        }
        if(findViewById<Switch>(R.id.switch1).isChecked()){
            edit.putString("hideapp","true")
        }else{
            edit.putString("hideapp","false")
        }
        edit.putString("rootpath",path)
        edit.putString("port",port)
        // commit writes synchronously, so the new port is already stored when MainActivity reads
        // it on the next switch-on.
        edit.commit()
        super.onBackPressed()
    }
}
