package com.zalritra.heaven_tv

import android.view.View
import android.widget.TextView
import com.mmovie.tv.R
import com.zalritra.heaven_tv.activity.PlayerActivity
import com.zalritra.heaven_tv.persistence.type_converter.table.ResumeContent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private lateinit var stub: StubServer
    private val dao by lazy { resumeDao() }

    @Before
    fun startStub() {
        stub = StubServer().start()
    }

    @After
    fun stopStub() = stub.stop()

    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PlayerActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun movieStartsFromItsResumePoint() {
        runBlocking { dao.insertResume(ResumeContent(videoId = "m1", currentPosition = 1_200_000)) }
        val activity = launch(playItem("m1"))
        activity.waitFor { activity.player.isPlaying }
        assertEquals("River Road", activity.text(R.id.movie_title))
        assertTrue(activity.player.currentPosition in 1_200_000..1_210_000)
        assertEquals(playItem("m1").currentVideoLink, activity.player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(activity.shown(R.id.iv_logo) && activity.shown(R.id.img_info) && !activity.shown(R.id.exo_live))
    }
}
