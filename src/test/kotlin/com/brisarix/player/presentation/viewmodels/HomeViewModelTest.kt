/*
 * Checks HomeViewModel without a UI. The tests cover catalogue sync for Xtream and plain
 * playlists, filters and sorting, the rules for my list and watch progress, detail and guide
 * fetches, demo mode and the sync settings. Most tests start from TestSupport.syncedHomeViewModel
 * and then poll with waitFor, because changes are published asynchronously on the view model's
 * flows. Preferences are read back through a fresh UserPreferencesRepository to confirm the view
 * model stored them.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.TestSupport
import com.brisarix.player.TestSupport.waitFor
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.ChannelModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HomeViewModel's jobs, behind the licence check, against the provider stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeViewModelTest {
    /**
     * Root of the provider that the expected stream and catch-up URLs are built on.
     */
    private val base = TestSupport.providerUrl

    /**
     * Starts a collector on the main dispatcher and returns the same flow, so a flow that only
     * updates while collected keeps publishing; the collector is never cancelled.
     */
    private fun <T> StateFlow<T>.watched(): StateFlow<T> = also { flow -> CoroutineScope(Dispatchers.Main).launch { flow.collect {} } }

    @Test
    fun fullSyncOfXtreamAndPlainPlaylistsPublishesTheCatalogue() {
        val xtream = TestSupport.syncedHomeViewModel().uiState.value as HomeUiState.Success
        assertEquals(4, xtream.movies.size)
        assertEquals(2, xtream.series.size)
        assertEquals(5, xtream.live.size)
        // "All" leads the category list, followed by the provider's categories.
        assertEquals(listOf("All", "Action", "Comedy", "Documentary"), xtream.movieCategories)
        // Movie URLs are built from the base, movie, the two account segments and the stream id
        // with its extension.
        assertEquals("$base/movie/demo/demo123/201.mkv", xtream.movies.first { it.id == "201" }.streamUrl)

        val plain = TestSupport.syncedHomeViewModel(TestSupport.plainPlaylistUrl()).uiState.value as HomeUiState.Success
        // The plain playlist yields 4 movies, 7 series rows and 5 live channels, with categories
        // taken from the group titles.
        assertEquals(listOf(4, 7, 5), listOf(plain.movies.size, plain.series.size, plain.live.size))
        assertTrue(plain.movieCategories.containsAll(listOf("Action", "Comedy")))
    }

    @Test
    fun categorySortAndPerTabSearchFilterTheLists() {
        val vm = TestSupport.syncedHomeViewModel()
        val movies = vm.filteredMovies.watched()
        val live = vm.filteredLive.watched()
        waitFor { movies.value.size == 4 && live.value.size == 5 }

        vm.setSelectedMovieCategory("Action")
        // Category and sort combine: Action keeps two films, and A to Z then puts Midnight Ferry
        // before The Copper Orchard.
        waitFor { movies.value.map { it.name }.toSet() == setOf("The Copper Orchard", "Midnight Ferry") }
        vm.setMovieSortOption(HomeViewModel.SortOption.A_Z)
        waitFor { movies.value.map { it.name } == listOf("Midnight Ferry", "The Copper Orchard") }
        vm.setSelectedLiveCategory("Sports")
        // Live filtering is independent of the movie filter and selects by category name.
        waitFor { live.value.map { it.id }.toSet() == setOf("103", "104") }

        vm.setSelectedMovieCategory("All")
        vm.setMovieSearchQuery("lant")
        waitFor { movies.value.map { it.name } == listOf("Paper Lanterns") }
        // A two-letter query still returns all four movies, even though The Copper Orchard and
        // Midnight Ferry do not contain la, so a query this short does not filter.
        vm.setMovieSearchQuery("la")
        waitFor { movies.value.size == 4 }
    }

    @Test
    fun myListAndWatchProgressFollowTheirRules() {
        val vm = TestSupport.syncedHomeViewModel()
        val movie = (vm.uiState.value as HomeUiState.Success).movies.first { it.id == "203" }
        vm.addToMyList(movie)
        waitFor { vm.myList.value.any { it.id == "203" } }
        assertTrue(vm.isInMyList(movie))
        // toggleFavorite on an item already in my list removes it.
        vm.toggleFavorite(movie)
        waitFor { vm.myList.value.none { it.id == "203" } }

        // Of two saves the later wins: the position ends at 30_000 and the movie sits first in the
        // history.
        vm.saveWatchProgress(movie, 4_000, 100_000)
        vm.saveWatchProgress(movie, 30_000, 100_000)
        waitFor { vm.watchHistory.value.firstOrNull()?.channel?.id == "203" }
        assertEquals(30_000L, vm.watchHistory.value.first().position)
        // At 96_000 of 100_000, 96 percent, the movie counts as finished and leaves the history.
        vm.saveWatchProgress(movie, 96_000, 100_000)
        waitFor { vm.watchHistory.value.none { it.channel.id == "203" } }

        // A finished episode is replaced by the next one; the last episode leaves the history.
        val episode = ChannelModel("301_ep_3011", "Northwind Station - First Frost", "series", streamUrl = "$base/series/demo/demo123/3011.mp4")
        // Reaching 97 percent of the first episode, 3011, puts the next episode, 3012, in the
        // history at position 0 with its own stream URL.
        vm.saveWatchProgress(episode, 97_000, 100_000)
        waitFor { vm.watchHistory.value.any { it.channel.id == "301_ep_3012" } }
        val next = vm.watchHistory.value.first { it.channel.id.startsWith("301_") }
        assertEquals(0L, next.position)
        assertEquals("$base/series/demo/demo123/3012.mp4", next.channel.streamUrl)
        // 3022 is the last episode of season 2, so finishing it leaves no history entry for the
        // series.
        vm.saveWatchProgress(episode.copy(id = "301_ep_3022"), 99_000, 100_000)
        waitFor { vm.watchHistory.value.none { it.channel.id.startsWith("301_") } }
    }

    @Test
    fun mediaDetailsEpgAndCatchUpComeFromTheProvider() = runBlocking {
        val vm = TestSupport.syncedHomeViewModel()
        val state = vm.uiState.value as HomeUiState.Success
        vm.fetchMediaDetails(state.movies.first { it.id == "201" })
        waitFor { vm.mediaDetail.value?.id == "201" }
        assertEquals("The Copper Orchard", vm.mediaDetail.value!!.name)
        // A movie's details carry no seasons, while a series's details carry numbered seasons with
        // their episodes.
        assertEquals(null, vm.mediaDetail.value!!.seasons)

        // getOrFetchMediaDetail hands back the detail directly, whereas fetchMediaDetails
        // publishes it to mediaDetail.
        val series = vm.getOrFetchMediaDetail(state.series.first { it.id == "301" })!!
        assertEquals(listOf(1, 2), series.seasons!!.map { it.number })
        assertEquals(listOf("3021", "3022"), series.seasons!![1].episodes.map { it.id })
        assertEquals("$base/series/demo/demo123/3011.mp4", series.seasons!![0].episodes[0].streamUrl)

        vm.fetchEpg(state.live.first { it.id == "101" })
        waitFor { vm.epgList.value.size == 4 }
        val past = vm.epgList.value.first()
        // The first guide entry has already ended (timestamps in Unix seconds), so it can be
        // requested as catch-up.
        assertTrue(past.title.isNotBlank() && past.stopTimestamp < System.currentTimeMillis() / 1000)
        // The 60 passed here appears in the timeshift path, and the start time is formatted as a
        // date plus hour and minute.
        val url = vm.getCatchupUrl("101", past.startTimestamp, 60)!!
        assertTrue(url, Regex("http://127\\.0\\.0\\.1:18766/timeshift/demo/demo123/60/\\d{4}-\\d{2}-\\d{2}:\\d{2}-\\d{2}/101\\.ts").matches(url))
    }

    @Test
    fun demoModePublishesTheDemoCatalogueAndBlocksSync() {
        // With no playlist saved, the view model is built directly, and demo mode then supplies 4
        // movies, 2 series and 3 live channels.
        UserPreferencesRepository(TestSupport.app).saveSelectedPlaylistUrl("")
        val vm = HomeViewModel(TestSupport.app)
        vm.activateDemoMode()
        waitFor { vm.uiState.value is HomeUiState.Success }
        val state = vm.uiState.value as HomeUiState.Success
        assertEquals(listOf(4, 2, 3), listOf(state.movies.size, state.series.size, state.live.size))
        assertTrue(vm.isDemoMode)
        // In demo mode startFullSync reports Success at once without syncing.
        vm.startFullSync()
        assertEquals(HomeViewModel.SyncProgress.Success, vm.syncProgress.value)
    }

    @Test
    fun manualBackgroundSyncRunsSilentlyAndRecordsItsTime() {
        val vm = TestSupport.syncedHomeViewModel()
        val before = vm.lastSyncTimestamp.value
        // force = true runs the sync even when it is not due; the catalogue is unchanged and the
        // new time is written to preferences.
        vm.triggerBackgroundSync(force = true)
        waitFor { vm.lastSyncTimestamp.value > before && !vm.isSilentSyncing.value }
        assertEquals(vm.lastSyncTimestamp.value, UserPreferencesRepository(TestSupport.app).getLastSyncTimestamp())
        assertEquals(4, (vm.uiState.value as HomeUiState.Success).movies.size)
    }

    @Test
    fun autoSyncSettingsAreStored() {
        val vm = HomeViewModel(TestSupport.app)
        vm.setAutoSyncEnabled(false)
        vm.setAutoSyncIntervalHours(12)
        val prefs = UserPreferencesRepository(TestSupport.app)
        assertFalse(prefs.isAutoSyncEnabled())
        assertEquals(12, prefs.getAutoSyncIntervalHours())
        // With auto sync off, isSyncDue is false whatever the interval.
        assertFalse(prefs.isSyncDue())
    }
}
