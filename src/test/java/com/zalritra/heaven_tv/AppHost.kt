/*
 * Plays one catalogue title against StubServer under Robolectric, prints what the screen shows,
 * then backs out and prints the saved resume row; the title property movie, series or live picks
 * m1, s1 or c1, and any other value throws.
 */
package com.zalritra.heaven_tv

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.mmovie.tv.R
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

/**
 * Starts the app as Robolectric, its host here, does, beside the stub server:
 * `mvn -q test -Dtest=AppHost -Dtitle=movie` (or series, live). Not a test: it only prints.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun run() {
        val stub = StubServer().start()
        val title = mapOf("movie" to "m1", "series" to "s1", "live" to "c1").getValue(System.getProperty("title", "movie"))
        val activity = launch(playItem(title))
        val until = SystemClock.uptimeMillis() + 10_000
        // A fixed 10 000 ms of clock at 10 ms a round is about 1 000 rounds, well inside waitFor's
        // 6 000.
        activity.waitFor { SystemClock.uptimeMillis() >= until }
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        activity.advance(1_000)
        fun text(id: Int) = activity.findViewById<TextView>(id).text
        println("title: ${text(R.id.movie_title)}, live label shown: ${activity.findViewById<View>(R.id.exo_live).isShown}")
        println("position: ${text(R.id.exo_position)} of ${text(R.id.exo_duration)}, toast: ${ShadowToast.getTextOfLatestToast()}")
        // This back hides the controls DPAD_CENTER showed; the next two, sent with no delay
        // between, close the screen.
        activity.press(KeyEvent.KEYCODE_BACK)
        activity.advance(1_000)
        repeat(2) { activity.press(KeyEvent.KEYCODE_BACK) }
        println("finishing: ${activity.isFinishing}")
        val dao = resumeDao()
        activity.advance(1_000)
        // Gives the save begun by finishing time to reach the database before the row is read.
        Thread.sleep(500)
        println("resume row: ${runBlocking { dao.getResume(activity.player.currentMediaItem!!.mediaId) }}")
        stub.stop()
    }
}
