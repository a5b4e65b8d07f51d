/*
 * Runs SubscriptionService against the licence server named by the player.server.urls system
 * property. It then points that property at a server that answers with an HTTP error, and at a
 * closed local port. This checks that hasAccess tells server errors from lost connectivity through
 * isServerDown and isNoInternet. The property is restored in finally, so later tests see the
 * original server.
 */
package com.brisarix.player.data.services

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket

/** The device check against the licence stand-in of stubs/serve.py, which always refuses. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionServiceTest {

    @Test
    fun deviceCheckIsRefusedAndTellsServerErrorsFromNoInternet() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // a list kept from an earlier run
        context.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE).edit()
            .putString("cached_playlists", """[{"id":"1","url":"http://old/list.m3u","name":"Old"}]""").commit()
        val service = SubscriptionService(context)
        assertFalse(service.hasAccess(forceRefresh = true))
        assertEquals(listOf("not_found", false), listOf(service.lastStatus!!["status"], service.lastStatus!!["active"]))
        assertFalse(service.isNoInternet || service.isServerDown)
        // the lists that the server gives (none) are what the next start reads
        assertEquals(false, service.fetchPlaylists()!!["has_m3u"])
        // A new instance reads the cache that fetchPlaylists has just overwritten with an empty
        // list.
        assertEquals(emptyList<Any>(), SubscriptionService(context).cachedPlaylists)

        val saved = System.getProperty("player.server.urls")
        // Binds a free loopback port and closes it at once, so connections to it are refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        try {
            // the provider stand-in answers api.php with an HTTP error
            System.setProperty("player.server.urls", System.getProperty("player.provider.url") + "/")
            assertFalse(service.hasAccess(forceRefresh = true))
            // An HTTP error counts as server down, not as no internet.
            assertTrue(service.isServerDown && !service.isNoInternet)

            System.setProperty("player.server.urls", "http://127.0.0.1:$closedPort/")
            assertFalse(service.hasAccess(forceRefresh = true))
            // A refused connection counts as no internet.
            assertTrue(service.isNoInternet)
        } finally {
            System.setProperty("player.server.urls", saved)
        }
    }
}
