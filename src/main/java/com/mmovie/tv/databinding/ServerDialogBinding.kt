/*
 * Binds the server dialog layout the same way: inflate with no parent, then bind casts the root to
 * LinearLayout and finds the title text and the server list by id, so another root type throws
 * ClassCastException.
 */
package com.mmovie.tv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mmovie.tv.R

/** View binding of layout/server_dialog.xml, as the generator writes it (no Gradle here). */
class ServerDialogBinding private constructor(
    val root: LinearLayout,
    val tvServer: TextView,
    val rvServer: RecyclerView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.server_dialog, null, false))

        @JvmStatic
        fun bind(view: View) = ServerDialogBinding(
            view as LinearLayout, view.findViewById(R.id.tv_server), view.findViewById(R.id.rv_server)
        )
    }
}
