/*
 * Robolectric tests of SearchScreen, the phone MediaDetailScreen and TvMediaDetailScreen, each
 * working on a HomeViewModel synced against the test provider. phoneDetail starts
 * fetchMediaDetails, then composes the screen from the view model's mediaDetail and myList flows,
 * so details appear when the fetch ends and My List toggles redraw the button. Play and episode
 * callbacks append (url, episode) pairs to a list that tests compare. shown() is the non-throwing
 * text probe used in waits and negative checks. The TV tests switch to a television configuration
 * through qualifiers and compose TvMediaDetailScreen directly.
 */
package com.brisarix.player.presentation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.brisarix.player.TestSupport
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpisodeModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.presentation.screens.MediaDetailScreen
import com.brisarix.player.presentation.screens.SearchScreen
import com.brisarix.player.presentation.screens.TvMediaDetailScreen
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.PrincePlayerTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Search and media detail, phone and TV, behind the licence check after a sync against the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchAndDetailTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Fetching the matching nodes returns a Boolean instead of throwing, so it works inside
     * waitUntil and assertFalse; the substring match lets "Thaw" find the row "1. Thaw".
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Searches movies, then series; first throws if neither list has the name.
     */
    private fun HomeViewModel.item(name: String): ChannelModel =
        (uiState.value as HomeUiState.Success).let { it.movies + it.series }.first { it.name == name }

    /** The phone detail as the app's navigation joins it: details from the view model, My List toggled there. */
    private fun phoneDetail(vm: HomeViewModel, item: ChannelModel, progress: WatchProgressModel?, played: MutableList<Pair<String?, EpisodeModel?>>) {
        // The fetch starts before composing; the screen sees the detail once the flow emits it.
        vm.fetchMediaDetails(item)
        compose.setContent {
            PrincePlayerTheme {
                val detail by vm.mediaDetail.collectAsState()
                val myList by vm.myList.collectAsState()
                MediaDetailScreen(
                    channel = item, detail = detail, onBackClick = {},
                    onPlayClick = { url, ep -> played += url to ep },
                    onEpisodeClick = { played += it.streamUrl to it },
                    onMyListClick = { if (vm.isInMyList(item)) vm.removeFromMyList(item) else vm.addToMyList(item) },
                    isInMyList = remember(myList) { vm.isInMyList(item) }, watchProgress = progress
                )
            }
        }
    }

    @Test
    fun searchShowsMatchesFromThreeLettersAndATapCallsBack() {
        // Run only to sync the catalogue; SearchScreen gets no view model, so the data it searches
        // must already be there.
        TestSupport.syncedHomeViewModel()
        val picked = mutableListOf<ChannelModel>()
        compose.setContent { PrincePlayerTheme { SearchScreen(onBack = {}, onChannelSelected = { picked += it }) } }
        // The search field is the only node that accepts text input.
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("La")
        compose.waitForIdle()
        // With two letters no result appears.
        assertFalse(shown("Lantern"))
        // Appends a third letter; both expected titles contain the query rather than start with
        // it.
        field.performTextInput("n")
        compose.waitUntil(20_000) { shown("Paper Lanterns") && shown("Lantern Kids") }
        TestSupport.screenshot(compose.activity, "search")

        // Clear empties the field, so the next input is a new query and the earlier results go
        // away.
        compose.onNodeWithContentDescription("Clear").performClick()
        field.performTextInput("Glass")
        compose.waitUntil(20_000) { shown("Glass Tide") }
        assertFalse(shown("Lantern"))
        // Result tiles are found by their title as content description; the tap passes the series
        // to onChannelSelected.
        compose.onNodeWithContentDescription("Glass Tide").performClick()
        assertEquals(listOf("series"), picked.map { it.type })
    }

    @Test
    fun movieDetailShowsVodInfoPlaysAndTogglesMyList() {
        val vm = TestSupport.syncedHomeViewModel()
        val movie = vm.item("The Copper Orchard")
        // Removed first so the first My List tap always adds, whatever earlier tests stored.
        vm.removeFromMyList(movie)
        val played = mutableListOf<Pair<String?, EpisodeModel?>>()
        phoneDetail(vm, movie, null, played)
        // Director and plot come only from get_vod_info, not from the synced list.
        compose.waitUntil(20_000) { shown("Mira Holt") }
        // The plot text, like the director, comes from the detail fetch.
        assertTrue(shown("A courier races across a frozen orchard"))
        TestSupport.screenshot(compose.activity, "movie-detail")

        compose.onNodeWithText("Play").performClick()
        // The caller resolves (null, null) to the movie's own URL and its saved position.
        assertEquals(listOf<Pair<String?, EpisodeModel?>>(null to null), played)
        compose.onNodeWithText("My List").performClick()
        // Add and remove may finish later, so the test waits on the view model rather than
        // asserting at once.
        compose.waitUntil(5_000) { vm.isInMyList(movie) }
        compose.onNodeWithText("My List").performClick()
        compose.waitUntil(5_000) { !vm.isInMyList(movie) }
    }

    @Test
    fun seriesDetailListsSeasonsSwitchesAndPlaysEpisodes() {
        val vm = TestSupport.syncedHomeViewModel()
        val series = vm.item("Northwind Station")
        val played = mutableListOf<Pair<String?, EpisodeModel?>>()
        phoneDetail(vm, series, null, played)
        // Waits for the detail so seasons and episodes exist before scrolling.
        compose.waitUntil(20_000) { vm.mediaDetail.value != null }
        // The detail list is the one scrollable node; scrolling is needed because rows off screen
        // may not be composed.
        val list = compose.onNode(hasScrollAction())
        // Play with no progress starts the first episode.
        list.performScrollToNode(hasText("Play"))
        compose.onNodeWithText("Play").performClick()
        // With no progress, Play hands over the first episode of the first season.
        assertEquals("First Frost", played.single().second?.title)
        list.performScrollToNode(hasText("First Frost", substring = true))
        // Season 2 episodes are not in the list while season 1 is selected.
        assertFalse(shown("Thaw"))
        TestSupport.screenshot(compose.activity, "series-detail")

        // Tapping the current season label and then Season 2 switches the listed episodes.
        compose.onNodeWithText("Season 1").performClick()
        compose.onNodeWithText("Season 2").performClick()
        list.performScrollToNode(hasText("Thaw", substring = true))
        assertFalse(shown("First Frost"))
        // Episode rows are numbered within their season; onEpisodeClick records the episode's own
        // URL.
        compose.onNodeWithText("1. Thaw").performClick()
        val (url, ep) = played.last()
        assertEquals("Thaw", ep?.title)
        // The URL is the episode's own, with a different container extension from the season 1
        // files.
        assertTrue(url!!.endsWith("/series/demo/demo123/3021.mkv"))
    }

    @Test
    fun seriesDetailResumesTheEpisodeOfTheProgress() {
        val vm = TestSupport.syncedHomeViewModel()
        val series = vm.item("Northwind Station")
        val played = mutableListOf<Pair<String?, EpisodeModel?>>()
        // The progress channel id carries the episode id after "_ep_"; here 60 s of a 3 000 s
        // episode.
        val progress = WatchProgressModel(series.copy(id = "${series.id}_ep_3022"), 60_000L, 3_000_000L)
        phoneDetail(vm, series, progress, played)
        // The progress's season is selected and Play becomes Resume of that episode.
        compose.waitUntil(20_000) { vm.mediaDetail.value != null }
        val list = compose.onNode(hasScrollAction())
        list.performScrollToNode(hasText("Resume"))
        compose.onNodeWithText("Resume").performClick()
        // Resume hands over the episode named in the progress, not the first one.
        assertEquals("3022", played.single().second?.id)
        // scrollToNode fails if the row is absent, so this confirms the progress episode's season
        // is the one shown.
        list.performScrollToNode(hasText("Long Light", substring = true))
    }

    /**
     * A landscape television configuration, so the app takes its TV layout.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun tvSeriesDetailSwitchesSeasonsPlaysAndTogglesMyList() {
        val vm = TestSupport.syncedHomeViewModel()
        val series = vm.item("Northwind Station")
        // Cleared first so "+ My List" shows at the start.
        vm.removeFromMyList(series)
        vm.fetchMediaDetails(series)
        val played = mutableListOf<Pair<String?, EpisodeModel?>>()
        val episodes = mutableListOf<EpisodeModel>()
        // Progress on a season 1 episode, so the screen opens on season 1.
        val progress = WatchProgressModel(series.copy(id = "${series.id}_ep_3012"), 60_000L, 3_000_000L)
        compose.setContent {
            PrincePlayerTheme {
                val detail by vm.mediaDetail.collectAsState()
                val myList by vm.myList.collectAsState()
                // The TV screen splits callbacks: onPlayMovie for the main Play or Resume button
                // and onPlayEpisode for episode rows.
                TvMediaDetailScreen(
                    movie = series, mediaDetail = detail,
                    onPlayMovie = { url, ep -> played += url to ep }, onPlayEpisode = { episodes += it },
                    onToggleMyList = { if (vm.isInMyList(series)) vm.removeFromMyList(series) else vm.addToMyList(series) },
                    isInList = remember(myList) { vm.isInMyList(series) }, watchProgress = progress, onBack = {}
                )
            }
        }
        // A season 1 episode title, present once details arrive.
        compose.waitUntil(20_000) { shown("White Out") }
        assertTrue(shown("Watched"))
        TestSupport.screenshot(compose.activity, "tv-series-detail")

        compose.onNodeWithText("Resume").performClick()
        // Resume on TV goes through onPlayMovie with the progress episode.
        assertEquals("3012", played.single().second?.id)
        compose.onNodeWithText("Season 2").performClick()
        // Switching seasons replaces the episode list rather than adding to it.
        compose.waitUntil(5_000) { shown("Thaw") && !shown("White Out") }
        compose.onNodeWithText("Thaw").performClick()
        // An episode row goes through onPlayEpisode only, with the season 2 episode.
        assertEquals(listOf("3021"), episodes.map { it.id })
        compose.onNodeWithText("+ My List").performClick()
        // The label changes from "+ My List" to "✓ My List" once membership updates.
        compose.waitUntil(5_000) { shown("✓ My List") }
        assertTrue(vm.isInMyList(series))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun tvMovieDetailShowsVodInfoAndPlays() {
        val vm = TestSupport.syncedHomeViewModel()
        val movie = vm.item("Salt and Sparrow")
        vm.fetchMediaDetails(movie)
        val played = mutableListOf<Pair<String?, EpisodeModel?>>()
        compose.setContent {
            PrincePlayerTheme {
                val detail by vm.mediaDetail.collectAsState()
                // Positional arguments: Play records; episode play, My List toggle and back do
                // nothing; not in the list and no progress.
                TvMediaDetailScreen(movie, detail, { url, ep -> played += url to ep }, {}, {}, false, null, {})
            }
        }
        compose.waitUntil(20_000) { shown("Two rival bakers") }
        compose.onNodeWithText("Play").performClick()
        // As on the phone, the movie's Play passes (null, null) and leaves resolving the URL to
        // the caller.
        assertEquals(listOf<Pair<String?, EpisodeModel?>>(null to null), played)
    }
}
