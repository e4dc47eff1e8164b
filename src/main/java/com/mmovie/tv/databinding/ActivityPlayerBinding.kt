/*
 * Binds the player screen layout: inflate builds it with no parent, then bind casts the root to
 * FrameLayout and finds the logo image and the player view by id, so a root of another type throws
 * ClassCastException.
 */
package com.mmovie.tv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.ui.PlayerView
import com.mmovie.tv.R

/** View binding of layout/activity_player.xml, as the generator writes it (no Gradle here). */
class ActivityPlayerBinding private constructor(
    val root: FrameLayout,
    val ivLogo: ImageView,
    val playerView: PlayerView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_player, null, false))

        @JvmStatic
        fun bind(view: View) = ActivityPlayerBinding(
            view as FrameLayout, view.findViewById(R.id.iv_logo), view.findViewById(R.id.player_view)
        )
    }
}
