package com.brisarix.player.presentation.viewmodels

import android.util.Log
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.utils.XtreamCredentials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class HomeViewModel {
    /**
     * Runs as an extension on the caller's scope, so every async child below belongs to that scope
     * and all three groups of categories are fetched concurrently.
     */
    private suspend fun CoroutineScope.loadInitialSampleStreamsBody(
        movieCategoryEntries: List<Map.Entry<String, String>>,
        seriesCategoryEntries: List<Map.Entry<String, String>>,
        liveCategoryEntries: List<Map.Entry<String, String>>,
        xtreamService: XtreamService,
        baseUrl: String,
        creds: XtreamCredentials,
        liveIdToName: Map<String, String?>,
        movieIdToName: Map<String, String>,
        seriesIdToName: Map<String, String>
    ) {
        // Load movie categories in parallel
        val movieDeferred: List<Deferred<List<ChannelModel>>> = movieCategoryEntries.map { (catName, catId) ->
            async {
                try {
                    val key = "movie_$catName"
                    // The key uses the category name, not its id. A category already loaded is
                    // skipped and adds an empty list, so the totals below count only newly fetched
                    // categories.
                    if (loadedCategories.contains(key)) return@async emptyList()

                    val list = xtreamService.fetchVodStreamsByCategory(baseUrl, creds.username, creds.password, catId)
                    val items = parseMovies(list, movieIdToName, baseUrl, creds)

                    cacheManager.saveCategoryStreams("movie", catId, items)
                    // The key is recorded only after the fetch and save succeed, so a failed
                    // category is tried again on a later call.
                    loadedCategories.add(key)
                    items
                } catch (e: Exception) {
                    // Each failure is caught inside its own async, so it yields an empty list
                    // instead of failing the awaits below.
                    Log.e("HomeViewModel", "Auto-load movie cat failed: ${e.message}")
                    emptyList()
                }
            }
        }

        // Load series categories in parallel
        val seriesDeferred: List<Deferred<List<ChannelModel>>> = seriesCategoryEntries.map { (catName, catId) ->
            async {
                try {
                    val key = "series_$catName"
                    if (loadedCategories.contains(key)) return@async emptyList()

                    val list = xtreamService.fetchSeriesByCategory(baseUrl, creds.username, creds.password, catId)
                    val items = parseSeries(list, seriesIdToName, baseUrl, creds)

                    cacheManager.saveCategoryStreams("series", catId, items)
                    loadedCategories.add(key)
                    items
                } catch (e: Exception) {
                    Log.e("HomeViewModel", "Auto-load series cat failed: ${e.message}")
                    emptyList()
                }
            }
        }

        // Load live categories in parallel
        val liveDeferred: List<Deferred<List<ChannelModel>>> = liveCategoryEntries.map { (catName, catId) ->
            async {
                loadLiveCategory(
                    catName, this@HomeViewModel, xtreamService, baseUrl, creds,
                    catId, liveIdToName
                )
            }
        }

        // Wait for all parallel results
        val allMovies = movieDeferred.flatMap { it.await() }
        // All jobs were already started, so awaiting in this order waits only as long as the
        // slowest one.
        val allSeries = seriesDeferred.flatMap { it.await() }
        val allLive = liveDeferred.flatMap { it.await() }

        Log.d("HomeViewModel", "Auto-loaded: ${allMovies.size} movies, ${allSeries.size} series, ${allLive.size} live")

        // Save all to cache
        if (allMovies.isNotEmpty()) cacheManager.saveMovies(allMovies)
        if (allSeries.isNotEmpty()) cacheManager.saveSeries(allSeries)
        if (allLive.isNotEmpty()) cacheManager.saveLiveChannels(allLive)

        // Update state
        if (allMovies.isNotEmpty()) appendStreamsToState("movie", allMovies)
        if (allSeries.isNotEmpty()) appendStreamsToState("series", allSeries)
        if (allLive.isNotEmpty()) appendStreamsToState("live", allLive)

        // Publishing switches to the main dispatcher and receives all three lists, even empty
        // ones.
        withContext(Dispatchers.Main) { publishLoadedStreams(allMovies, allSeries, this@HomeViewModel) }
    }
}
