/*
 * Mounts TvLiveTvScreen, TvMoviesScreenContent or TvSeriesScreenContent alone over a synced
 * HomeViewModel on a 960x540 television configuration. The tests exercise category lists,
 * searches, D-pad focus and Continue Watching. show() hands each composable the view model and a
 * callback that appends to opened, and until() polls only after letting Compose go idle, so every
 * check reads a settled tree. Tests that resume playback save progress straight through the view
 * model, then click the screen's Continue Watching category.
 */
package com.brisarix.player.presentation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.requestFocus
import com.brisarix.player.TestSupport
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.screens.TvLiveTvScreen
import com.brisarix.player.presentation.screens.TvMoviesScreenContent
import com.brisarix.player.presentation.screens.TvSeriesScreenContent
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.PrincePlayerTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The TV Live, Movies and Series tabs over a catalogue synced from the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TvTabsTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Holds the channel and start position of each open, in order; lastOpened consumes entries
     * from the end.
     */
    private val opened = mutableListOf<Pair<ChannelModel, Long>>()

    /**
     * The tab parameter lets a test choose which screen to mount, or switch between several
     * through state, while keeping the same capture callback.
     */
    private fun show(vm: HomeViewModel, tab: @Composable (HomeViewModel, (ChannelModel, Long) -> Unit) -> Unit) =
        compose.setContent { PrincePlayerTheme { tab(vm) { channel, position -> opened += channel to position } } }

    /**
     * True when at least one node shows the text, so a label that repeats does not fail the
     * lookup.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Calling waitForIdle inside the poll lets recomposition catch up with flow changes before
     * each check.
     */
    private fun until(done: () -> Boolean) = TestSupport.waitFor { compose.waitForIdle(); done() }

    /**
     * Clicks the first match, since one name can appear in more than one place on screen.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text)[0].performClick()

    /**
     * Removes the entry it returns, so two opens in one test are each checked on their own; it
     * throws if nothing was opened.
     */
    private fun lastOpened() = opened.removeAt(opened.lastIndex).let { it.first.id to it.second }

    /** D-pad focus as on a television: out of touch mode, where clickables take focus. */
    private fun focus(text: String) {
        // Runs before requestFocus so the window has already left touch mode when the node asks
        // for focus.
        compose.activity.window.decorView.requestFocusFromTouch()
        compose.onNodeWithText(text).requestFocus()
    }

    @Test
    fun liveListsCategoriesAndChannelsAndPlaysOne() {
        show(TestSupport.syncedHomeViewModel()) { vm, open -> TvLiveTvScreen(vm, open) }
        until { shown("Meadow News 24") && shown("Lantern Kids") }
        assertTrue(shown("News") && shown("Sports") && shown("Kids") && shown("Favorites"))
        TestSupport.screenshot(compose.activity, "tv-live")
        // a long press on a category moves the focus over to the channels
        compose.activity.window.decorView.requestFocusFromTouch()
        compose.onNodeWithText("Kids").performTouchInput { longClick() }
        // Focus has reached the channel list once some node is both focused and shows LIVE.
        until { compose.onAllNodes(isFocused() and hasText("LIVE")).fetchSemanticsNodes().isNotEmpty() }
        click("Pebble Sports One")
        assertEquals("103" to 0L, opened.single().let { it.first.id to it.second })
        // A live channel's stream URL ends with the live path, the two account segments and the
        // channel id with a .ts extension.
        assertTrue(opened.single().first.streamUrl!!.endsWith("/live/demo/demo123/103.ts"))
    }

    @Test
    fun liveSidebarSearchNarrowsTheChannels() {
        show(TestSupport.syncedHomeViewModel()) { vm, open -> TvLiveTvScreen(vm, open) }
        until { shown("Meadow News 24") }
        click("Search channels…")
        // Typing in the sidebar field narrows the list: the Harbor channel stays, while the News
        // and Kids channels go.
        compose.onNode(hasSetTextAction()).performTextInput("Harbor")
        until { !shown("Meadow News 24") }
        assertTrue(shown("Harbor Report") && !shown("Lantern Kids"))
    }

    @Test
    fun pastProgrammeOfAChannelWithoutArchiveDoesNotPlay() {
        val vm = TestSupport.syncedHomeViewModel()
        show(vm) { model, open -> TvLiveTvScreen(model, open) }
        until { shown("Harbor Report") }
        focus("Harbor Report")
        // Focusing a channel loads its guide into epgList, and the first entry is found on screen
        // by its description.
        until { vm.epgList.value.isNotEmpty() && shown(vm.epgList.value.first().description) }
        // Harbor Report has no archive, so no catch-up hint shows and clicking a past programme
        // opens nothing.
        assertTrue(!shown("Catch-up available"))
        click(vm.epgList.value.first().description)
        assertTrue(opened.isEmpty())
    }

    @Test
    fun moviesPostersOpenAndContinueWatchingPostersResume() {
        val vm = TestSupport.syncedHomeViewModel()
        show(vm) { model, open -> TvMoviesScreenContent(model, open) }
        until { shown("The Copper Orchard") && shown("Paper Lanterns") && shown("Comedy") }
        TestSupport.screenshot(compose.activity, "tv-movies")
        click("Salt and Sparrow")
        assertEquals("203" to 0L, lastOpened())

        // Saved at 120 s of 6,000 s, about 2 percent, which the watch history keeps.
        vm.saveWatchProgress(vm.filteredMovies.value.first { it.id == "203" }, 120_000L, 6_000_000L)
        click("Continue Watching")
        // Selecting Continue Watching narrows the grid to history items, so an unwatched title
        // disappears.
        until { vm.watchHistory.value.isNotEmpty() && !shown("The Copper Orchard") }
        click("Salt and Sparrow")
        assertEquals("203" to 120_000L, lastOpened())
    }

    @Test
    fun seriesPostersOpenAndContinueWatchingPostersResume() {
        val vm = TestSupport.syncedHomeViewModel()
        show(vm) { model, open -> TvSeriesScreenContent(model, open) }
        until { shown("Northwind Station") && shown("Glass Tide") && shown("Science Fiction") }
        TestSupport.screenshot(compose.activity, "tv-series")
        click("Glass Tide")
        assertEquals("302" to 0L, lastOpened())

        // An episode is keyed as the series id, _ep_ and the episode id, and the history shows the
        // episode's own name.
        val episode = vm.filteredSeries.value.first { it.id == "302" }.copy(id = "302_ep_3112", name = "Glass Tide S01E02")
        vm.saveWatchProgress(episode, 300_000L, 2_400_000L)
        click("Continue Watching")
        until { shown("Glass Tide S01E02") && !shown("Northwind Station") }
        click("Glass Tide S01E02")
        assertEquals("302_ep_3112" to 300_000L, lastOpened())
    }

    /** The plain playlist's rows carry their category names, which the view model filters on. */
    @Test
    fun aCategoryFiltersEachTab() {
        // Compose state chooses the mounted screen, so changing it recomposes in place with the
        // same view model and callback.
        val tab = mutableIntStateOf(0)
        show(TestSupport.syncedHomeViewModel(TestSupport.plainPlaylistUrl())) { vm, open ->
            when (tab.intValue) {
                0 -> TvLiveTvScreen(vm, open)
                1 -> TvMoviesScreenContent(vm, open)
                else -> TvSeriesScreenContent(vm, open)
            }
        }
        until { shown("Meadow News 24") }
        click("Sports")
        until { shown("Pebble Sports One") && !shown("Meadow News 24") }
        assertTrue(shown("Kite Sports Extra") && !shown("Lantern Kids"))

        tab.intValue = 1
        until { shown("Comedy") }
        click("Comedy")
        until { shown("Salt and Sparrow") && !shown("The Copper Orchard") }

        tab.intValue = 2
        until { shown("Science Fiction") }
        click("Science Fiction")
        // Series rows here are episodes named by season and episode, and the filter keeps only
        // those in the chosen category.
        until { !shown("Northwind Station S01 E01") }
        assertTrue(shown("Glass Tide S01 E01"))
    }
}
