/*
 * Calls XtreamService, XtreamDataSyncer and M3UService against the provider named by the
 * player.provider.url system property. runBlocking bridges each suspend call into a plain JUnit
 * test. Expected names, ids and counts come from that provider's catalogue. The sync test fills an
 * in-memory Room database. It then runs a second sync against a local socket server that sends a
 * truncated body, and expects an IOException.
 */
package com.brisarix.player.data.services

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.brisarix.player.data.api.RetrofitClient
import com.brisarix.player.data.local.db.AppDatabase
import com.brisarix.player.utils.XtreamCredentials
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** The provider jobs against the stand-in of stubs/serve.py (its catalogue: stubs/catalogue.json). */
@RunWith(RobolectricTestRunner::class)
class ProviderTest {
    /**
     * checkNotNull fails at construction, with this message, when the property is absent.
     */
    private val base = checkNotNull(System.getProperty("player.provider.url")) { "player.provider.url is set in pom.xml" }
    private val user = "demo"
    private val pass = "demo123"
    private val xs = XtreamService()
    /**
     * This is a getter, so each read takes the current clock in seconds.
     */
    private val nowSeconds get() = System.currentTimeMillis() / 1000

    @Test
    fun loginAcceptsTheAccountAndRefusesWrongPasswordAndExpiry() = runBlocking {
        val info = xs.authenticate(base, user, pass)["user_info"] as Map<*, *>
        assertEquals("Active", info["status"])
        assertTrue(info["exp_date"].toString().toLong() > nowSeconds)

        // assertThrows takes a non-suspending block, so each call needs its own runBlocking.
        val wrong = assertThrows(XtreamSubscriptionException::class.java) { runBlocking { xs.authenticate(base, user, "wrong") } }
        // A wrong password carries no expiry, while the expired account below carries one in the
        // past.
        assertNull(wrong.expiry)
        val expired = assertThrows(XtreamSubscriptionException::class.java) { runBlocking { xs.authenticate(base, "lapsed", "lapsed123") } }
        assertTrue(expired.expiry!!.toLong() < nowSeconds)
    }

    @Test
    fun contentCallsFilterByCategoryAndReadInfoAndEpg() = runBlocking {
        assertEquals(listOf("10", "11", "12"), xs.fetchVodCategories(base, user, pass).map { (it as Map<*, *>)["category_id"] })
        val action = xs.fetchVodStreamsByCategory(base, user, pass, "10").map { it as Map<*, *> }
        // JSON numbers come back as Double, hence 201.0 rather than 201.
        assertEquals(listOf(201.0, 202.0), action.map { it["stream_id"] })
        assertEquals(setOf("10"), action.map { it["category_id"] }.toSet())
        // Bad credentials give an empty list here rather than an exception.
        assertTrue(xs.fetchLiveStreams(base, user, "wrong").isEmpty())

        assertEquals("The Copper Orchard", (xs.fetchMovieInfo(base, user, pass, "201")["info"] as Map<*, *>)["name"])
        val episodes = xs.fetchSeriesInfo(base, user, pass, "301")["episodes"] as Map<*, *>
        assertEquals(setOf("1", "2"), episodes.keys)
        assertEquals("3021", ((episodes["2"] as List<*>)[0] as Map<*, *>)["id"])

        val epg = xs.fetchShortEpg(base, user, pass, "101")
        assertEquals(4, epg.size)
        // Each programme becomes a closed range of seconds. Exactly one range contains now, at
        // least one has ended and one is yet to start.
        val spans = epg.map { (it["start_timestamp"] as Number).toLong()..(it["stop_timestamp"] as Number).toLong() }
        assertEquals(1, spans.count { nowSeconds in it })
        assertTrue(spans.any { it.last < nowSeconds } && spans.any { it.first > nowSeconds })
        assertEquals(setOf("101", "102", "103", "104", "105"), xs.fetchAllEpg(base, user, pass).keys)

        // a password with URL characters reaches the provider as it is
        val symbols = "p&ss#1%"
        // The password holds &, # and %, which must be percent-encoded to arrive unchanged. The
        // category count, the movie name and the four EPG entries show that it did.
        assertEquals(3, xs.fetchVodCategories(base, "symbols", symbols).size)
        assertEquals("The Copper Orchard", (xs.fetchMovieInfo(base, "symbols", symbols, "201")["info"] as Map<*, *>)["name"])
        assertEquals(4, xs.fetchShortEpg(base, "symbols", symbols, "101").size)
    }

    @Test
    fun syncFillsRoomWithEveryTypeAndPlayableUrls() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        // Records every progress value the syncer reports; the last one must be 1.0.
        val steps = mutableListOf<Float>()
        XtreamDataSyncer(context, database = db).syncAllData(XtreamCredentials(base, user, pass), base) { _, p -> steps += p }

        val dao = db.accountDataDao()
        // Three summed counts, one per content type stored for this username.
        assertEquals(5 + 4 + 2, dao.getAccountChannelCount(user))
        assertEquals(listOf("Kids", "News", "Sports"), dao.getCategories(user, "live").map { it.name })
        val news = dao.getChannelsByCategory(user, "live", "News").first { it.id == "101" }
        // Comparing pairs checks the live stream URL and the archive flag in one assertion.
        assertEquals("$base/live/$user/$pass/101.ts" to 1, news.streamUrl to news.tvArchive)
        val movie = dao.getChannelsByCategory(user, "movie", "Action").first { it.id == "201" }
        assertEquals("$base/movie/$user/$pass/201.mkv", movie.streamUrl)
        // Fetches the movie URL through the app's own OkHttp client and expects 200.
        RetrofitClient.okHttpClient.newCall(Request.Builder().url(movie.streamUrl!!).build()).execute().use { assertEquals(200, it.code) }
        assertEquals(1.0f, steps.last())

        // a provider whose connection drops partway through the live list fails the sync
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            // runCatching ends the loop quietly once server.use closes the socket and accept
            // throws.
            runCatching { while (true) server.accept().use { socket ->
                val request = socket.getInputStream().bufferedReader()
                val line = request.readLine()
                // Reads and drops the request headers up to the blank line.
                while (!request.readLine().isNullOrEmpty()) Unit
                // The live list stops mid-object and Connection: close ends the stream, so the
                // parser meets end of input; every other call gets an empty array.
                val body = if ("get_live_streams" in line) """[{"stream_id":1,"name":"One"},{"stream_id":2,"na""" else "[]"
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n$body".toByteArray())
            } }
        }
        val dropping = "http://127.0.0.1:${server.localPort}"
        // Closing the listener after the assertion stops the accept thread.
        server.use {
            assertThrows(IOException::class.java) { runBlocking { XtreamDataSyncer(context, database = db).syncAllData(XtreamCredentials(dropping, "u", "p"), dropping) { _, _ -> } } }
        }
        db.close()
    }

    @Test
    fun plainPlaylistParsesIntoLiveMoviesAndEpisodes() = runBlocking {
        // Parses the plain M3U playlist, with no Xtream API calls.
        val items = M3UService.getInstance().fetchAndParse("$base/m3u/$user/$pass/playlist.m3u")
        // groupingBy with eachCount gives one count per type.
        assertEquals(mapOf("live" to 5, "movie" to 4, "series" to 7), items.groupingBy { it.type }.eachCount())
        val news = items.first { it.name == "Meadow News 24" }
        assertEquals(listOf("News", "$base/live/$user/$pass/101.ts"), listOf(news.categoryId, news.streamUrl))
        // A wrong password in the playlist path makes fetchAndParse throw an IOException.
        assertThrows(IOException::class.java) { runBlocking { M3UService.getInstance().fetchAndParse("$base/m3u/$user/wrong/playlist.m3u") } }
        // Unit makes the runBlocking block, and so the test method, return Unit; JUnit rejects
        // test methods that return a value.
        Unit
    }
}
