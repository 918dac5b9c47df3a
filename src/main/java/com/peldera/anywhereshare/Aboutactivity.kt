/*
 * Shows the about screen, where a button takes whatever text is typed into a field and sends it as
 * a view intent to any app that can open it. If no installed app accepts the intent, the exception
 * is caught and a short toast says it cannot be opened, so the screen does not crash.
 */
package com.peldera.anywhereshare

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import com.peldera.tools.ToolToast

class Aboutactivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<Button>(R.id.btopenweb).setOnClickListener {
            // Uri.parse does no checking; if no app handles the resulting ACTION_VIEW intent,
            // a toast says so.
            val uri: Uri = Uri.parse(findViewById<EditText>(R.id.editText).text.toString())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ToolToast().showtoast(this,"无法打开")
            }
        }
    }
}
