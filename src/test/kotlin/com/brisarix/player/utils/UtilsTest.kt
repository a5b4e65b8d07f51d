/*
 * Unit checks of the M3U parser, the QR code bitmap generator, the device ID and PIN, and the
 * Xtream URL parser. Each test feeds in plain strings or the Robolectric context and asserts only
 * on the returned values.
 */
package com.brisarix.player.utils

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun m3uParserReadsAttributesAndInfersTypes() {
        // Covers attribute parsing, type taken from the URL path, a quoted group title that
        // contains a comma, and a bare URL with no EXTINF line.
        val text = """
            #EXTM3U
            #EXTINF:-1 tvg-name="News HD" tvg-logo="http://h/n.png" group-title="News",News HD
            http://h/live/u/p/1.ts
            #EXTINF:-1 tvg-logo="http://h/m.png" group-title="Movies" rating="7.1" year="2001",Big Film
            http://h/movie/u/p/2.mkv
            #EXTINF:-1 group-title="Drama, Comedy",Show s01e02
            http://h/series/u/p/3.mp4
            http://h/plain/stream.m3u8
        """.trimIndent()
        val items = M3UParser.parse(text)
        // The type comes from the path segment (live, movie or series), and a URL with none of
        // them is treated as live.
        assertEquals(listOf("live", "movie", "series", "live"), items.map { it.type })
        assertEquals("News HD", items[0].name)
        assertEquals("http://h/n.png", items[0].logoUrl)
        // group-title becomes categoryId, and tvg-name and tvg-logo supply the name and logo.
        assertEquals("News", items[0].categoryId)
        assertEquals("7.1", items[1].rating)
        assertEquals("2001", items[1].year)
        assertEquals("http://h/movie/u/p/2.mkv", items[1].streamUrl)
        // The comma inside the quoted group title does not split the name off early.
        assertEquals("Drama, Comedy" to "Show s01e02", items[2].categoryId to items[2].name)
        // Without an EXTINF line, the name is the URL's last path segment and the category is
        // Uncategorized.
        assertEquals("stream.m3u8", items[3].name)
        assertEquals("Uncategorized", items[3].categoryId)
        // Whitespace-only text gives an empty list.
        assertTrue(M3UParser.parse("  \n ").isEmpty())
    }

    @Test
    fun qrCodeEncodesTextAndRefusesBlank() {
        val bitmap = QrCodeGenerator.generateQrCodeBitmap("https://tv-portal.example/add_m3u.php?mac=PP:01&pin=1234", 200)!!
        // The bitmap is square and at least the requested size; blank text gives null.
        assertTrue(bitmap.width >= 200 && bitmap.height == bitmap.width)
        assertNull(QrCodeGenerator.generateQrCodeBitmap(" "))
    }

    @Test
    fun deviceIdAndPinFollowTheirRules() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val id = DeviceService.getDeviceId(context)
        // The ID is PP followed by five colon-separated uppercase hex pairs, and a second call
        // returns the same value.
        assertTrue(id, Regex("PP(:[0-9A-F]{2}){5}").matches(id))
        assertEquals(id, DeviceService.getDeviceId(context))
        val pin = DeviceService.getDevicePin(context)
        assertTrue(pin, Regex("\\d{4}").matches(pin))
        // The PIN is the last four digits of the absolute hash code of the ID, left-padded with
        // zeros: a hash of 123 gives 0123 and one of 1234567 gives 4567.
        assertEquals(Math.abs(id.hashCode()).toString().takeLast(4).padStart(4, '0'), pin)
    }

    @Test
    fun xtreamUrlParserTellsXtreamFromPlainPlaylists() {
        // An Xtream URL yields the scheme, host and port as the base URL, plus the username and
        // password; the query's type is dropped.
        assertEquals(
            XtreamCredentials("http://provider.example:8080", "user", "pass"),
            XtreamUrlParser.parse("http://provider.example:8080/get.php?username=user&password=pass&type=m3u_plus")
        )
        // A path in front of player_api.php stays in the base URL.
        assertEquals("https://p.example/panel", XtreamUrlParser.parse("https://p.example/panel/player_api.php?username=a&password=b")!!.baseUrl)
        // A playlist URL without Xtream credentials, or text that is not a URL, gives null.
        assertNull(XtreamUrlParser.parse("http://provider.example/lists/channels.m3u"))
        assertNull(XtreamUrlParser.parse("not a url"))
    }
}
