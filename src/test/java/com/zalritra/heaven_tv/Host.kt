/*
 * Helpers shared by the tests and AppHost: build the play_movie extra from the catalogue, launch
 * PlayerActivity with it, save a user and open the resume table as the app does, and drive the
 * player's loopers. With Robolectric's paused main looper nothing posted runs until advance idles
 * it, so helpers that act on the screen end by advancing.
 */
package com.zalritra.heaven_tv

import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.room.Room
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mmovie.tv.R
import com.zalritra.heaven_tv.activity.PlayerActivity
import com.zalritra.heaven_tv.model.ServerItemVO
import com.zalritra.heaven_tv.model.UserVO
import com.zalritra.heaven_tv.model.VideoVO
import com.zalritra.heaven_tv.persistence.AppDatabase
import com.zalritra.heaven_tv.utils.PreferenceUtil
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// What the host and another screen do around PlayerActivity: used by the tests and by AppHost.

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * The same string AppModule gives Retrofit; StubServer.basePort reads its port, so the app and the
 * server meet.
 */
val baseUrl: String get() = app.getString(R.string.base_url)

/**
 * Read once, relative to the working directory, so the tests must run from the project root.
 */
private val titles = JsonParser.parseString(File("stubs/catalogue.json").readText()).asJsonObject["titles"].asJsonArray.map { it.asJsonObject }

/** The play_movie extra for a title of the stub's catalogue: a series' episodes, else two servers. */
fun playItem(id: String, episode: Int = 0): ServerItemVO {
    // An id not in the catalogue throws NoSuchElementException.
    val title = titles.first { it["id"].asString == id }
    // A series gives one link per episode, checked only at index episode; anything else gets two
    // links to the same playlist told apart by ?server=1 and ?server=2, the first checked.
    val links = title["episodes"]?.asJsonArray?.map { it as JsonObject }?.mapIndexed { i, e ->
        VideoVO(e["id"].asString, "${baseUrl}media/${e["id"].asString}.m3u8", e["label"].asString, title["season_id"].asString, i == episode)
    } ?: (1..2).map { VideoVO(fileUrl = "${baseUrl}media/$id.m3u8?server=$it", label = "Server $it", isChecked = it == 1) }
    // For a two-server title only episode 0 or 1 exists; a missing is_adult stays null.
    return ServerItemVO(ArrayList(links), title["type"].asString, episode, id, links[episode].fileUrl,
        title["title"].asString, title["description"].asString, title["is_adult"]?.asString)
}

/**
 * setup() runs create, start, resume and visible, so the screen is shown and playback has begun
 * loading when this returns.
 */
fun launch(item: ServerItemVO): PlayerActivity = Robolectric.buildActivity(
    PlayerActivity::class.java, PlayerActivity.newIntent(app).putExtra("play_movie", item)
).setup().get()

/**
 * commit writes at once, so the next launch finds the user; mode 0 is MODE_PRIVATE, as
 * PreferenceUtil.init opens it.
 */
fun saveUser(userId: String) = app.getSharedPreferences(PreferenceUtil.PREFERENCES, 0).edit()
    .putString(PreferenceUtil.USER, Gson().toJson(UserVO(userId = userId))).commit()

/**
 * A separate Room handle on the app's database file, so it sees the rows the activity writes.
 */
fun resumeDao() = Room.databaseBuilder(app, AppDatabase::class.java, AppDatabase.NAME).build().resumeDao()

/**
 * Fails when the view has no player or one that is not an ExoPlayer.
 */
val PlayerActivity.player get() = findViewById<PlayerView>(R.id.player_view).player as ExoPlayer

/** Runs what the main and playback loopers have due, then lets [ms] of the clock pass. */
fun PlayerActivity.advance(ms: Long = 0) {
    // Main looper first, which may post to playback; then the playback looper; then main again for
    // the callbacks playback posted back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    shadowOf(player.playbackLooper).idle()
    shadowOf(Looper.getMainLooper()).idle()
}

fun PlayerActivity.waitFor(condition: () -> Boolean) {
    // At most 6 000 rounds: 60 000 ms of clock and about 12 s of real sleep before the
    // AssertionError.
    repeat(6000) {
        if (condition()) return
        // Real time lets the server's and the player's loading threads progress; the clock alone
        // does not move them.
        Thread.sleep(2)
        advance(10)
    }
    throw AssertionError("timed out")
}

/**
 * A down and up pair, as a remote sends; advance() with 0 ms runs only what is already due, so
 * delayed effects need a later advance.
 */
fun PlayerActivity.press(keyCode: Int) {
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    advance()
}
