package com.brisarix.player.data.services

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
        val service = SubscriptionService(ApplicationProvider.getApplicationContext())
        assertFalse(service.hasAccess(forceRefresh = true))
        assertEquals(listOf("not_found", false), listOf(service.lastStatus!!["status"], service.lastStatus!!["active"]))
        assertFalse(service.isNoInternet || service.isServerDown)

        val saved = System.getProperty("player.server.urls")
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        try {
            // the provider stand-in answers api.php with an HTTP error
            System.setProperty("player.server.urls", System.getProperty("player.provider.url") + "/")
            assertFalse(service.hasAccess(forceRefresh = true))
            assertTrue(service.isServerDown && !service.isNoInternet)

            System.setProperty("player.server.urls", "http://127.0.0.1:$closedPort/")
            assertFalse(service.hasAccess(forceRefresh = true))
            assertTrue(service.isNoInternet)
        } finally {
            System.setProperty("player.server.urls", saved)
        }
    }
}
