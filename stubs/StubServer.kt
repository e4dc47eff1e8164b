/*
 * Stand-in for the app's web API and for the media its links point at: the real server can't be had here.
 * It answers the paths of network.ApiService from catalogue.json and from the watch-time uploads it is sent
 * (kept in memory), and serves HLS playlists that repeat the one silent segment seg.aac.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.concurrent.CopyOnWriteArrayList

class StubServer(port: Int = basePort(), private val dir: File = File("stubs")) {
    private class Reply(val code: Int, val type: String, val body: ByteArray)

    private val gson = Gson()
    private val catalogue = JsonParser.parseString(File(dir, "catalogue.json").readText()).asJsonObject
    private val titles = catalogue["titles"].asJsonArray.map { it.asJsonObject }
    private val episodes = titles.flatMap { t ->
        t["episodes"]?.asJsonArray?.map { it.asJsonObject.apply { addProperty("title", "${t["title"].asString} - ${it.asJsonObject["label"].asString}") } }.orEmpty()
    }
    private val server = HttpServer.create(InetSocketAddress(port), 0)

    /** Every watch-time upload accepted, oldest first. */
    val uploads = CopyOnWriteArrayList<Map<String, String>>()

    init {
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val reply = if (path.startsWith("/media/")) media(path.removePrefix("/media/")) else api(path, params(exchange))
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun api(path: String, p: Map<String, String>): Reply = when (path) {
        "/api/account" -> users().find { it["user_id"].asString == p["user_id"] }?.let { user ->
            val expiry = LocalDate.parse(user["expire_date"].asString)
            json(user.deepCopy().apply { addProperty("remaining_days", maxOf(0, ChronoUnit.DAYS.between(LocalDate.now(), expiry))) })
        } ?: message(404, false, "User ${p["user_id"]} not found")
        "/api/updated_episodes" -> json(page(episodes.sortedByDescending { it["updated"].asString }
            .map { movie(it["id"].asString, it["title"].asString, "tvseries", null) }, p))
        "/api/watch_time" -> if (p["video_id"].isNullOrBlank()) message(200, false, "video_id is required")
            else { uploads.add(p); message(200, true, "Watch time saved") }
        "/api/recent" -> json(page(uploads.filter { it["user_id"] == p["user_id"] && it["type"] == p["type"] }
            .reversed().distinctBy { it["video_id"] }
            .map { u -> movie(u["video_id"], titles.find { it["id"].asString == u["video_id"] }?.get("title")?.asString, u["type"], u["last_watch_time"]) }, p))
        "/api/clear_watched" -> { uploads.removeAll { it["user_id"] == p["user_id"] }; message(200, true, "Watched list cleared") }
        else -> message(404, false, "No such path: $path")
    }

    /** A VOD playlist as long as the title or episode, or a live one for a channel, all of seg.aac. */
    private fun media(name: String): Reply {
        if (name == "seg.aac") return Reply(200, "audio/aac", File(dir, name).readBytes())
        val item = (titles + episodes).find { "${it["id"].asString}.m3u8" == name } ?: return message(404, false, "No media $name")
        val lines = mutableListOf("#EXTM3U", "#EXT-X-VERSION:3")
        if (item["type"]?.asString == "tv") {
            lines += listOf("#EXT-X-TARGETDURATION:10", "#EXT-X-MEDIA-SEQUENCE:0")
            repeat(3) { lines += listOf("#EXTINF:10.0,", "seg.aac") }
        } else {
            lines += "#EXT-X-TARGETDURATION:600"
            for (start in 0 until item["seconds"].asInt step 600) {
                lines += listOf("#EXTINF:${minOf(600, item["seconds"].asInt - start)}.0,", "seg.aac")
            }
            lines += "#EXT-X-ENDLIST"
        }
        return Reply(200, "application/vnd.apple.mpegurl", lines.joinToString("\n", postfix = "\n").toByteArray())
    }

    private fun users() = catalogue["users"].asJsonArray.map { it.asJsonObject }

    private fun <T> page(list: List<T>, p: Map<String, String>): List<T> {
        val size = catalogue["page_size"].asInt
        return list.drop(((p["page"]?.toInt() ?: 1) - 1) * size).take(size)
    }

    private fun movie(id: String?, title: String?, type: String?, lastWatchTime: String?) =
        mapOf("id" to id, "title" to title, "type" to type, "last_watch_time" to lastWatchTime)

    private fun json(body: Any) = Reply(200, "application/json", gson.toJson(body).toByteArray())

    private fun message(code: Int, status: Boolean, message: String) =
        Reply(code, "application/json", gson.toJson(mapOf("status" to status, "message" to message)).toByteArray())

    /** The query and the form body, decoded. */
    private fun params(exchange: HttpExchange) =
        listOfNotNull(exchange.requestURI.rawQuery, exchange.requestBody.readBytes().decodeToString())
            .flatMap { it.split("&") }.filter { "=" in it }
            .associate { decode(it.substringBefore("=")) to decode(it.substringAfter("=")) }

    private fun decode(text: String) = URLDecoder.decode(text, Charsets.UTF_8)

    companion object {
        /** The port of the app's base_url setting. */
        fun basePort(): Int = URI(Regex("base_url\">([^<]+)<").find(File("src/main/res/values/strings.xml").readText())!!.groupValues[1]).port
    }
}

/** Starts the stub alone: on the given port, else the one of base_url. */
fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: StubServer.basePort()
    StubServer(port).start()
    println("Stub API and media on http://localhost:$port/")
}
