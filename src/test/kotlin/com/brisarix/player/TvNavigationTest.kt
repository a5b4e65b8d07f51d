/*
 * Runs MainActivity in a landscape television configuration, with tvMode applied before the
 * compose rule starts the activity. After the refused device check, the tests reach the dashboard
 * by calling SplashViewModel.onPlaylistSelected directly. They then drive the UI with focus
 * requests and D-pad key input. HomeViewModel's tab and EPG state are read through the activity's
 * ViewModelProvider, which gives the activity-scoped instances.
 */
package com.brisarix.player

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.data.models.M3ULink
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.presentation.viewmodels.SplashViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** TV Home through MainActivity behind the licence check: the Live TV tab opened with the remote, and catch-up. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvNavigationTest {
    /**
     * Order 0 makes television UI mode and non-touch mode take effect before the activity
     * launches.
     */
    @get:Rule(order = 0) val tv = TestSupport.tvMode
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each read asks the provider again; while the activity lives it returns
     * the same instance.
     */
    private val home get() = ViewModelProvider(compose.activity)[HomeViewModel::class.java]
    private val searchChannels get() = compose.activity.getString(R.string.search_channels_placeholder)

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Each poll first lets Compose settle, so done sees the latest composition.
     */
    private fun until(done: () -> Boolean) = TestSupport.waitFor { compose.waitForIdle(); done() }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /** Past the refused check a playlist is chosen as SplashViewModel.onPlaylistSelected does; the sync ends on the dashboard. */
    private fun dashboard() {
        until { shown(compose.activity.getString(R.string.error_not_activated)) }
        ViewModelProvider(compose.activity)[SplashViewModel::class.java]
            .onPlaylistSelected(M3ULink("1", TestSupport.xtreamPlaylistUrl(), "Demo"), DeviceStatusResponse("active"))
        until { shown("Watch Now") }
    }

    /** D-pad centre on the dashboard's Live TV header. */
    @OptIn(ExperimentalTestApi::class)
    private fun openLiveTv() {
        // Picks the outermost scrollable that supports scroll-to-key, one with no such ancestor,
        // because onNode needs exactly one match. It then scrolls to the item keyed live.
        compose.onNode(hasScrollToKeyAction() and !hasAnyAncestor(hasScrollToKeyAction())).performScrollToKey("live")
        // Focus plus DirectionCenter goes through the same key path a remote uses, rather than a
        // click.
        compose.onNodeWithText("Live TV").requestFocus().performKeyInput { pressKey(Key.DirectionCenter) }
        until { shown(searchChannels) && shown("Meadow News 24") }
    }

    @Test
    fun liveTvOpensFromTheDashboardAndBackReturnsToIt() {
        dashboard()
        openLiveTv()
        // Tab 1 is Live TV here and 0 is the dashboard, as the assertion after Back shows.
        assertEquals(1, home.selectedTab.value)
        assertTrue(shown("Pebble Sports One") && shown("Lantern Kids") && shown("Sports"))
        back()
        // The dashboard comes back where it was left, at its Live TV row.
        until { shown("Live TV") && !shown(searchChannels) }
        assertEquals(0, home.selectedTab.value)
    }

    @Test
    fun focusedArchiveChannelShowsItsGuideAndAPastProgrammePlaysFromTheArchive() {
        dashboard()
        openLiveTv()
        compose.onNodeWithText("Meadow News 24").requestFocus()
        // get_short_epg gives four programmes around now: the first has ended, the second is on air.
        until { home.epgList.value.size == 4 && home.epgList.value.take(2).all { shown(it.description) } && shown("Catch-up available") }
        // EPG timestamps are in seconds, hence the division of the millisecond clock.
        val past = home.epgList.value.first { it.stopTimestamp < System.currentTimeMillis() / 1000 }

        compose.onAllNodesWithText(past.description)[0].performClick()
        // Formats the start in the default time zone, as Date and SimpleDateFormat use it; the
        // expected timeshift URL ends with this start and channel 101.
        val start = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(past.startTimestamp * 1000))
        val expected = "${TestSupport.providerUrl}/timeshift/demo/demo123/60/$start/101.ts"
        // The player attaches asynchronously, so the view, its player or the media item may still
        // be null.
        until { compose.activity.findViewById<PlayerView>(R.id.player_view)?.player?.currentMediaItem != null }
        val played = compose.activity.findViewById<PlayerView>(R.id.player_view)!!.player!!.currentMediaItem!!
        assertEquals(expected, played.localConfiguration!!.uri.toString())
        // Also requests the URL over HTTP and expects 200, so the built address is one the
        // provider actually serves.
        assertEquals(200, (URL(expected).openConnection() as HttpURLConnection).responseCode)
    }
}
