/*
 * Shows text briefly as a short toast on the given context.
 */
package com.peldera.tools

import android.content.Context
import android.widget.Toast

class ToolToast {
    fun showtoast(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
