/*
 * Robolectric tests of the player screen against StubServer: each launches PlayerActivity with a
 * catalogue title, polls the clock and loopers until playback reaches the wanted state, then
 * checks resume rows in Room, the uploads the server recorded, and the views and dialogs. Rows are
 * seeded with store before launch, because the activity reads them when it starts an item;
 * Robolectric gives each test fresh preferences and database.
 */
package com.zalritra.heaven_tv

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.mmovie.tv.R
import com.zalritra.heaven_tv.activity.PlayerActivity
import com.zalritra.heaven_tv.persistence.type_converter.table.ResumeContent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private lateinit var stub: StubServer
    /**
     * A second handle on the app's database file, built on first use.
     */
    private val dao by lazy { resumeDao() }

    @Before
    fun startStub() {
        stub = StubServer().start()
    }

    @After
    fun stopStub() = stub.stop()

    /**
     * runBlocking because the DAO calls suspend.
     */
    private fun resume(videoId: String) = runBlocking { dao.getResume(videoId) }

    /**
     * id stays 0, so each call adds a new row that getResume then prefers.
     */
    private fun store(videoId: String, position: Long) = runBlocking { dao.insertResume(ResumeContent(videoId = videoId, currentPosition = position)) }

    /**
     * Waits until the player is actually playing, i.e. loaded and started.
     */
    private fun playing(item: String, episode: Int = 0) = launch(playItem(item, episode)).apply { waitFor { player.isPlaying } }

    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun PlayerActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Runs what the click posted before returning.
     */
    private fun PlayerActivity.click(id: Int) = findViewById<View>(id).performClick().also { advance() }

    /**
     * Playback moves on before the check, so a 20 000 ms window is allowed: at(600_000) holds from
     * 600 000 to 619 999.
     */
    private fun PlayerActivity.at(from: Long) = player.currentPosition in from until from + 20_000

    @Test
    fun movieStartsFromItsResumePoint() {
        // 1 200 000 ms is twenty minutes in.
        store("m1", 1_200_000)
        val activity = playing("m1")
        assertEquals("River Road", activity.text(R.id.movie_title))
        assertTrue(activity.at(1_200_000))
        // The first server's link is the one played.
        assertEquals(playItem("m1").currentVideoLink, activity.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // A VOD title shows the logo and the info button and hides the live label.
        assertTrue(activity.shown(R.id.iv_logo) && activity.shown(R.id.img_info) && !activity.shown(R.id.exo_live))
    }

    @Test
    fun seriesNextAndPreviousStartEachEpisodeFromItsResumePoint() {
        store("e2", 600_000)
        store("e3", 300_000)
        // episode = 1 starts at index 1, e2, from its 600 000 seed.
        val activity = playing("s1", episode = 1)
        assertTrue(activity.player.currentMediaItemIndex == 1 && activity.at(600_000))
        assertEquals("Night Shift - Episode 2", activity.text(R.id.movie_title))
        activity.click(R.id.exo_next)
        activity.waitFor { activity.player.currentMediaItemIndex == 2 && activity.at(300_000) }
        assertEquals("Night Shift - Episode 3", activity.text(R.id.movie_title))
        activity.click(R.id.exo_prev)
        activity.waitFor { activity.player.currentMediaItemIndex == 1 && activity.at(600_000) }
        // Leaving e3 saved its position, which had moved past the 300 000 seed.
        assertTrue(resume("e3")!!.currentPosition!! >= 300_000)

        // With a user saved, pauses now upload; e1 is seeded so near its end that playback goes on
        // by itself to e2.
        saveUser("7")
        store("e1", 2_697_000)
        val ended = playing("s1")
        ended.waitFor { ended.player.currentMediaItemIndex == 1 }
        // Counting uploads first lets the wait see the one this pause sends.
        val sent = stub.uploads.size
        ended.click(R.id.exo_play_pause)
        // The row written on this pause is under a minute into e2, unlike its earlier 600 000
        // seed.
        ended.waitFor { stub.uploads.size > sent && resume("e2")!!.currentPosition!! < 60_000 }
        // e1's row still holds its seed after the automatic move, and the upload names e2.
        assertEquals(2_697_000L to "e2", resume("e1")!!.currentPosition to stub.uploads.last()["episode_id"])
    }

    @Test
    fun liveShowsItsLabelSavesNothingAndReloadsAfterAnError() {
        // Pausing a live channel writes no resume row.
        val live = playing("c1")
        assertTrue(live.shown(R.id.exo_live) && !live.shown(R.id.img_info))
        live.click(R.id.exo_play_pause)
        assertNull(resume("c1"))
        // A link to a playlist the server does not have, answered 404.
        val broken = launch(playItem("c1").apply { currentVideoLink = "${baseUrl}media/gone.m3u8" })
        broken.waitFor { ShadowToast.shownToastCount() == 1 }
        // The first error has been shown; the second toast may come only after at least 5 000 ms
        // of clock, the delayed reload.
        val failed = SystemClock.uptimeMillis()
        broken.waitFor { ShadowToast.shownToastCount() == 2 }
        assertTrue(SystemClock.uptimeMillis() - failed >= 5_000)
        // Neither live screen uploaded anything.
        assertTrue(stub.uploads.isEmpty())
    }

    @Test
    fun pauseReplacesTheKnownResumeRowAndUploadsTheWatchTime() {
        saveUser("7")
        // 5 700 000 ms is 95 minutes, hence last_watch_time 01:35:00 below, and near enough the
        // end for is_complete true.
        store("m1", 5_700_000)
        val rowId = resume("m1")!!.id
        val activity = playing("m1")
        activity.click(R.id.exo_play_pause)
        activity.waitFor { stub.uploads.isNotEmpty() && resume("m1")!!.currentPosition != 5_700_000L }
        // The row keeps its id, so the pause replaced it rather than adding one.
        assertEquals(ResumeContent(rowId, "m1", activity.player.currentPosition), resume("m1"))
        val expected = mapOf("user_id" to "7", "video_id" to "m1", "season_id" to "", "episode_id" to "",
            "is_complete" to "true", "type" to "movie", "last_watch_time" to "01:35:00")
        // watch_time varies with timing, so it is left out of the comparison.
        assertEquals(expected, stub.uploads.single() - "watch_time")
    }

    @Test
    fun adultAndShortTitlesUploadNothing() {
        // No user is saved here, so any upload carries user_id -1.
        for (title in listOf("m2", "m3", "m1")) {
            val activity = playing(title)
            activity.click(R.id.exo_play_pause)
            // Every title keeps a local resume row on pause, whatever it uploads.
            activity.waitFor { resume(title) != null }
        }
        // The extra launch only gives m1's upload time to arrive.
        playing("m1").waitFor { stub.uploads.isNotEmpty() }
        // Exactly one upload, m1's: m2 and m3 sent nothing.
        assertEquals(listOf("m1" to "-1"), stub.uploads.map { it["video_id"] to it["user_id"] })
    }

    /**
     * Opens the server dialog and returns its bound rows, which are the rows laid out on screen.
     */
    private fun PlayerActivity.servers(): List<CheckedTextView> {
        click(R.id.img_server)
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_server)
        return (0 until list.childCount).map { list.getChildAt(it) as CheckedTextView }
    }

    @Test
    fun serverDialogSwitchesTheLinkOrTheEpisodeAndClosesItself() {
        val movie = playing("m1")
        // Past 3 s, so there is a position to carry over to the other server.
        movie.waitFor { movie.player.currentPosition > 3_000 }
        val rows = movie.servers()
        assertEquals(listOf("Server 1" to true, "Server 2" to false), rows.map { it.text.toString() to it.isChecked })
        val position = movie.player.currentPosition
        rows[1].performClick()
        movie.waitFor { movie.player.isPlaying }
        assertEquals(playItem("m1").serverLink!![1].fileUrl, movie.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The new link starts no earlier than the old position, and the dialog has closed.
        assertTrue(movie.player.currentPosition >= position && !ShadowDialog.getLatestDialog().isShowing)

        store("e3", 300_000)
        val series = playing("s1")
        // For a series the rows are the episodes; row 2 is e3, which starts from its 300 000 seed.
        series.servers()[2].performClick()
        series.waitFor { series.player.currentMediaItemIndex == 2 && series.at(300_000) }
        series.servers()
        // Reopened and left alone, the dialog is gone within 15 000 ms of clock.
        series.advance(15_000)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun infoDialogShowsTheTitleAndTheDescription() {
        playing("m1").click(R.id.img_info)
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The info dialog carries the item's title and description.
        assertEquals("River Road" to "Two brothers drive home along the river.", dialog.title to dialog.message)
    }

    @Test
    fun keysShowAndHideTheControlsAndTwoQuickBacksSaveAndClose() {
        val activity = playing("m1")
        val view = activity.findViewById<PlayerView>(R.id.player_view)
        // Starts from hidden controls, so the center key is what shows them.
        view.hideController()
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        activity.advance(1_000)
        assertTrue(view.isControllerFullyVisible)
        // With the controls up, back only hides them.
        activity.press(KeyEvent.KEYCODE_BACK)
        activity.advance(1_000)
        assertFalse(view.isControllerFullyVisible)
        activity.press(KeyEvent.KEYCODE_BACK)
        activity.advance(2_500)
        // 2 500 ms after the previous back, this one counts as a first back and does not finish.
        activity.press(KeyEvent.KEYCODE_BACK)
        assertFalse(activity.isFinishing)
        // A second back right away finishes the screen.
        activity.press(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
        // Finishing saved m1's resume row.
        activity.waitFor { resume("m1") != null }
    }

    @Test
    fun theEndOfAnItemDeletesItsResumePoint() {
        // Seeded close to the end, so playback reaches STATE_ENDED and the row is deleted.
        store("m1", 5_997_000)
        val activity = launch(playItem("m1"))
        activity.waitFor { activity.player.playbackState == Player.STATE_ENDED }
        activity.waitFor { resume("m1") == null }
    }
}
