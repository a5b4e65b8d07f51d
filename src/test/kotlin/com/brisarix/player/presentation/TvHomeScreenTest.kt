/*
 * Drives the TV home shell end to end in Robolectric on a 960x540 landscape television
 * configuration. Each test syncs a fresh HomeViewModel through TestSupport, renders TvHomeScreen
 * over it, and then clicks, types and presses back as a user would. The test keeps its own record
 * of opened items, playlist-switch requests and the movie list the screen receives, so assertions
 * can check both the callbacks and the view model's flows. Wherever a change arrives
 * asynchronously from the provider or from the view model's own jobs, tests poll for up to 20
 * seconds.
 */
package com.brisarix.player.presentation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.brisarix.player.TestSupport
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.screens.TvHomeScreen
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel.SortOption
import com.brisarix.player.presentation.viewmodels.SettingsViewModel
import com.brisarix.player.ui.theme.PrincePlayerTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The TV shell behind the licence check: a HomeViewModel synced against the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvHomeScreenTest {
    /**
     * Each test calls show() once, and that call is the single setContent for the test's activity.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Records every onChannelSelected call in order, as the channel and its start position in
     * milliseconds; 0 is the position expected for a fresh start.
     */
    private val opened = mutableListOf<Pair<ChannelModel, Long>>()
    /**
     * Counts onChangePlaylist calls; the Switch nav item is expected to raise it without leaving
     * the home tab.
     */
    private var playlistChanges = 0
    /**
     * Holds the movie list as it was last composed, written from inside setContent, so a test can
     * poll what the screen actually received rather than only the flow.
     */
    private var filteredMovies: List<ChannelModel> = emptyList()

    /**
     * Returns the already-synced view model so tests can read uiState and drive it directly;
     * waitForIdle lets the first composition and its effects settle before any lookup.
     */
    private fun show(): HomeViewModel {
        val vm = TestSupport.syncedHomeViewModel()
        compose.setContent {
            PrincePlayerTheme {
                TvHomeScreen(vm, onChannelSelected = { ch, pos -> opened += ch to pos }, onChangePlaylist = { playlistChanges++ })
                // Collecting here keeps the flow subscribed for as long as the screen is shown,
                // and each recomposition copies the newest list into filteredMovies.
                filteredMovies = vm.filteredMovies.collectAsState().value
            }
        }
        compose.waitForIdle()
        return vm
    }

    /**
     * Casts without a check, so it throws if the state is not Success; the synced view model is
     * expected to be in Success before any test reads it.
     */
    private fun success(vm: HomeViewModel) = vm.uiState.value as HomeUiState.Success
    /**
     * Nav bar items are looked up by content description, so the label must match exactly and
     * belong to a single node.
     */
    private fun nav(label: String) = compose.onNodeWithContentDescription(label).performClick()
    /**
     * Polls for up to 20 seconds until any node shows the text, for content that lands after an
     * asynchronous refresh.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun dashboardShowsHeroAndRowsAndOpensItems() {
        val vm = show()
        val movie = success(vm).movies.first()
        compose.onNodeWithText("Watch Now").assertExists()
        compose.onNodeWithText("Movies").assertExists()
        assertTrue(compose.onAllNodesWithText(movie.name).fetchSemanticsNodes().isNotEmpty())
        TestSupport.screenshot(compose.activity, "tv-dashboard")

        // Watch Now on the hero opens the first movie, then the poster described by the second
        // movie's name opens that movie; both are expected at position 0 and in click order.
        compose.onNodeWithText("Watch Now").performClick()
        compose.onAllNodesWithContentDescription(success(vm).movies[1].name)[0].performClick()
        assertEquals(listOf(movie to 0L, success(vm).movies[1] to 0L), opened)
    }

    @Test
    fun continueWatchingResumesAtTheSavedPosition() {
        val vm = show()
        val movie = success(vm).movies.last()
        // At 90 s into a 600 s movie, 15 percent watched, the movie stays in the history, so the
        // Continue Watching row appears and RESUME starts playback at 90_000 ms.
        vm.saveWatchProgress(movie, 90_000L, 600_000L)
        waitForText("Continue Watching")
        compose.onNodeWithText("RESUME").performClick()
        assertEquals(movie.id to 90_000L, opened.single().let { it.first.id to it.second })
    }

    @Test
    fun navBarSwitchesTabsAndBackReturnsToHome() {
        val vm = show()
        // The Settings item maps to tab index 5, and back from there returns to tab 0 instead of
        // finishing the activity.
        nav("Settings")
        assertEquals(5, vm.selectedTab.value)
        compose.onNodeWithText("Device ID").assertExists()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        assertEquals(0, vm.selectedTab.value)
        compose.onNodeWithText("Watch Now").assertExists()

        // Switch only reports through the callback; the tab index stays at 0.
        nav("Switch")
        assertEquals(1, playlistChanges)
        assertEquals(0, vm.selectedTab.value)
    }

    @Test
    fun searchFindsAnItem() {
        val vm = show()
        nav("Search")
        // Search is tab 4; the test types the first eight characters of the series name and waits
        // for a result node carrying the full name.
        assertEquals(4, vm.selectedTab.value)
        val series = success(vm).series.first()
        compose.onNode(hasSetTextAction()).performTextInput(series.name.take(8))
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription(series.name).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(series.name).performClick()
        assertEquals(series.id, opened.single().first.id)
    }

    @Test
    fun favouriteAppearsUnderFavorites() {
        val vm = show()
        val channel = success(vm).live.first()
        nav("Favorites")
        // The empty message has to show before the toggle, so the row that appears later proves
        // toggleFavorite added the channel.
        compose.onNodeWithText("No favorites yet").assertExists()
        vm.toggleFavorite(channel)
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription(channel.name).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription(channel.name).performClick()
        assertEquals(channel to 0L, opened.single())
    }

    @Test
    fun infoShowsProviderExpiryAndConnections() {
        val vm = show()
        // Waits until subscriptionInfo carries max_cons, which arrives with a refresh after the
        // first Success state.
        TestSupport.waitFor { success(vm).subscriptionInfo?.get("max_cons") != null }
        val expiry = success(vm).subscriptionInfo!!["xtream_expiry"].toString()
        // The expiry must look like yyyy-MM-dd, so the same string can then be found on the Info
        // tab.
        assertTrue(expiry, Regex("\\d{4}-\\d{2}-\\d{2}").matches(expiry))
        nav("Info")
        compose.onNodeWithText("Provider Expiry").assertExists()
        compose.onNodeWithText(expiry).assertExists()
        compose.onNodeWithText("0 / 2").assertExists()
        compose.onNodeWithText("demo").assertExists()
    }

    @Test
    fun sortAppliesToTheCurrentTab() {
        val vm = show()
        // Tab 2 shows movies, and there the sort menu opens from a content-described button.
        vm.setSelectedTab(2)
        compose.onNodeWithContentDescription("Sort Options").performClick()
        compose.onNodeWithText("Name Z to A").performClick()
        assertEquals(SortOption.Z_A, vm.movieSortOption.value)
        val names = success(vm).movies.map { it.name }
        // Z to A sorts by name descending; the size check stops a partial list from matching.
        compose.waitUntil(20_000) { filteredMovies.size == names.size && filteredMovies.map { it.name } == names.sortedDescending() }

        vm.setSelectedTab(3)
        // On the series tab (3) the sort opens from the nav item instead. Choosing a series sort
        // leaves the movie sort at Z_A, so each tab keeps its own option.
        nav("Sort")
        compose.onNodeWithText("Highest Rating").performClick()
        assertEquals(SortOption.HIGHEST_RATING, vm.seriesSortOption.value)
        assertEquals(SortOption.Z_A, vm.movieSortOption.value)
    }

    @Test
    fun settingsOfferThePlaylistsAndSaveTheLanguages() {
        val vm = show()
        nav("Settings")
        // The account panel shows the provider's connections once the shell's login refresh lands.
        waitForText("0 / 2")
        // The licence stand-in lists no playlists, so the dialog that would call
        // SettingsViewModel.selectPlaylist (a wipe and a process restart) offers none.
        compose.onNodeWithText("Change Playlist").performClick()
        compose.onNodeWithText("No playlists available").assertExists()
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Select Playlist").assertDoesNotExist()

        compose.onNodeWithText("Language, Audio & Subtitles").performClick()
        compose.waitForIdle()
        // Both lists repeat the same labels, so the index picks the node: English at 1 sets audio
        // and العربية at 2 sets subtitles, as the checks below require.
        compose.onAllNodesWithText("English")[1].performClick()
        compose.onAllNodesWithText("العربية")[2].performClick()
        // viewModel()'s factory keeps the first Application of the JVM, so read the prefs the view model wrote.
        val prefs = UserPreferencesRepository(ViewModelProvider(compose.activity)[SettingsViewModel::class.java].getApplication())
        assertEquals("en", prefs.getPreferredAudioLanguage())
        assertEquals("ar", prefs.getPreferredSubtitleLanguage())
        // Picking languages leaves the shell on the Settings tab.
        assertEquals(5, vm.selectedTab.value)
    }
}
