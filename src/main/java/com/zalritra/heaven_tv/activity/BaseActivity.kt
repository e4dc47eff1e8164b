/*
 * Activity base class whose descriptionDialog shows a title and a message with one OK button; the
 * null listener means OK only dismisses it.
 */
package com.zalritra.heaven_tv.activity

import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    fun descriptionDialog(title: String?, description: String?) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(description)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
