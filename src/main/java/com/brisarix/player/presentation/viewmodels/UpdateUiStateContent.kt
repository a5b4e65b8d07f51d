/*
 * Derives the home lists from the movie, series and live-channel lists: trending, newest, latest
 * movies and series, and category labels. It then switches to Dispatchers.Main and passes them to
 * applyUiState with the raw lists and subscriptionInfo.
 */
package com.brisarix.player.presentation.viewmodels

import android.app.Application
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeViewModel.updateUiStateContent(
    allMovies: List<ChannelModel>,
    allSeries: List<ChannelModel>,
    allLiveChannels: List<ChannelModel>,
    subscriptionInfo: Map<String, Any?>?
) {
    // "Trending": a random pick of movies and series that have a rating
    val trendingWeek = (allMovies + allSeries)
        .filter { !it.rating.isNullOrEmpty() }
        .shuffled()
        .take(15)
    
    // A missing or non-numeric year counts as 0, so such items sort last. Since sortedByDescending
    // is stable, ties keep their input order, movies before series.
    val newJustAdded = (allMovies + allSeries)
        .sortedByDescending { it.year?.toIntOrNull() ?: 0 }
        .take(15)

    // take(20) returns fewer items when the list is shorter, and an empty list when there are no
    // movies.
    val latestMovies = allMovies
        .sortedByDescending { it.year?.toIntOrNull() ?: 0 }
        .take(20)

    val latestSeries = allSeries
        .sortedByDescending { it.year?.toIntOrNull() ?: 0 }
        .take(20)

    val all = getApplication<Application>().getString(R.string.all)
    val favorites = getApplication<Application>().getString(R.string.favorites)

    // The localized "all" and "favorites" labels always come first, then each distinct non-null
    // categoryId in string order, so "10" comes before "9".
    val movieCategories = listOf(all, favorites) + 
            allMovies.mapNotNull { it.categoryId }.distinct().sorted()
            
    val seriesCategories = listOf(all, favorites) + 
            allSeries.mapNotNull { it.categoryId }.distinct().sorted()

    val liveCategories = listOf(all, favorites) +
            allLiveChannels.mapNotNull { it.categoryId }.distinct().sorted()

    // Update state on Main thread
    withContext(Dispatchers.Main) {
        // The side lists are set first, then the new Success state replaces any loading or error.
        applyUiState(
            this@updateUiStateContent, trendingWeek, newJustAdded, latestMovies, latestSeries,
            allMovies, allSeries, allLiveChannels, movieCategories, seriesCategories, liveCategories,
            subscriptionInfo
        )
    }
}
