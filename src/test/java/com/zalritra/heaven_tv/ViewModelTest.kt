/*
 * Robolectric tests of the three view models, taken from a launched PlayerActivity: each call
 * starts work whose result lands in a LiveData value or in errorResponse, which waitFor polls
 * while advancing the loopers. Requests reach StubServer, where the uploads made here build the
 * recent lists it returns.
 */
package com.zalritra.heaven_tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalritra.heaven_tv.persistence.type_converter.table.ResumeContent
import com.zalritra.heaven_tv.view_model.MyAccountViewModel
import com.zalritra.heaven_tv.view_model.RecentViewModel
import com.zalritra.heaven_tv.view_model.ResumeViewModel
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

/** The view models as the app builds them: through Hilt, for the player screen. */
@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    private lateinit var stub: StubServer
    private val activity by lazy { launch(playItem("m1")) }
    private val account by lazy { model<MyAccountViewModel>() }
    private val recent by lazy { model<RecentViewModel>() }
    private val resume by lazy { model<ResumeViewModel>() }

    /**
     * Gives the same instance of a class on every call for this activity.
     */
    private inline fun <reified T : ViewModel> model() = ViewModelProvider(activity)[T::class.java]

    @Before
    fun startStub() {
        stub = StubServer().start()
    }

    @After
    fun stopStub() = stub.stop()

    /**
     * Polls until the value is non-null and returns it, failing with the activity's waitFor
     * timeout.
     */
    private fun <T> waitFor(value: () -> T?): T {
        activity.waitFor { value() != null }
        return value()!!
    }

    /**
     * A one-minute, incomplete watch time for user 7.
     */
    private fun upload(videoId: String, type: String) =
        resume.updateWatchMovieTime("7", videoId, 60_000, "", "", false, type, "00:01:00")

    private fun recentTitles(type: String): List<String?> {
        recent.getRecentAndMovieSeries(1, type, "7")
        return waitFor { recent.allRecentMovieSeriesResponse.value }.map { it.title }
    }

    @Test
    fun accountIsTheUsersOrTheErrorBodysMessage() {
        account.getMyAccount("7", "tv-1")
        val user = waitFor { account.myAccountResponse.value }
        assertEquals("Aye Aye", user.name)
        // The expectation counts days from today the same way, so it holds on any run date.
        assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 1, 31)).toInt(), user.remainingDays)
        account.getMyAccount("99", "tv-1")
        // A 404 for an unknown user reaches errorResponse with the error body's message.
        assertEquals("User 99 not found", waitFor { account.errorResponse.value })
    }

    @Test
    fun updatedEpisodesAndRecentTitlesComeOnePageAtATime() {
        recent.getUpdateEpisode(1)
        // Newest updated episode first.
        assertEquals(listOf("Night Shift - Episode 3", "Night Shift - Episode 2"), waitFor { recent.allUpdateEpisodeResponse.value }.map { it.title })
        listOf("m1" to "movie", "s1" to "tvseries", "m3" to "movie", "m2" to "movie").forEachIndexed { i, (id, type) ->
            upload(id, type)
            // Each upload is awaited, so the server keeps them in this order.
            activity.waitFor { stub.uploads.size == i + 1 }
        }
        // Movie uploads m1, m3, m2 come back newest first, one per video, with a page of two: m2
        // then m3, and m1 falls on page two.
        assertEquals(listOf("Late Hours", "Trailer"), recentTitles("movie"))
    }

    @Test
    fun clearingForgetsTheWatchedListAndDeleteAllTheResumePoints() {
        upload("m1", "movie")
        // The upload lands before the clear, so the clear cannot overtake it.
        waitFor { resume.addLastWatchTimeResponse.value }
        resume.clearWatchedList("7")
        assertTrue(waitFor { resume.clearWatchedListResponse.value }.status!!)
        // Clearing leaves user 7 no recent movies.
        assertEquals(emptyList<String>(), recentTitles("movie"))

        val dao = resumeDao()
        runBlocking { dao.insertResume(ResumeContent(videoId = "e1", currentPosition = 1_000)) }
        resume.deleteAllResume()
        // deleteAllResume empties the table seen through a separate handle.
        activity.waitFor { runBlocking { dao.getResume("e1") } == null }
    }

    @Test
    fun refusedUploadsAndAMissingServerReachTheErrorStream() {
        upload("", "movie")
        // A 200 reply whose status is false still arrives on errorResponse with its message.
        assertEquals("video_id is required", waitFor { resume.errorResponse.value })
        stub.stop()
        recent.getUpdateEpisode(1)
        // With the server stopped the call throws, and the exception's message reaches
        // errorResponse.
        assertTrue(waitFor { recent.errorResponse.value }.startsWith("Failed to connect"))
    }
}
