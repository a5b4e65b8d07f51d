/*
 * Applies freshly read home data to the view model's state, then starts follow-up work. The EPG
 * and watch lists are always replaced, and category maps are replaced only when the new map is
 * non-empty. The combined Success state is published next, followed by the account info load and
 * the auto-sync check.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel

internal fun HomeViewModel.applyRefreshedDataWithAutoSync(
    epg: Map<String, List<EpgProgramModel>>,
    cachedLiveCatMap: Map<String, String>,
    cachedMovieCatMap: Map<String, String>,
    cachedSeriesCatMap: Map<String, String>,
    recommended: List<ChannelModel>,
    mostWatched: List<ChannelModel>,
    recentMoviesList: List<ChannelModel>,
    recentSeriesList: List<ChannelModel>,
    movies: List<ChannelModel>,
    series: List<ChannelModel>,
    live: List<ChannelModel>,
    allString: String,
    movieCatNames: List<String>,
    seriesCatNames: List<String>,
    liveCatNames: List<String>,
    status: Map<String, Any?>?
) {
    if (isDemoMode) return // demo mode began while the data was read: its content stays
    _fullEpgMap.value = epg
    // An empty cached map leaves the current map in place instead of clearing it.
    if (cachedLiveCatMap.isNotEmpty()) _liveCategoryMap.value = cachedLiveCatMap
    if (cachedMovieCatMap.isNotEmpty()) _movieCategoryMap.value = cachedMovieCatMap
    if (cachedSeriesCatMap.isNotEmpty()) _seriesCategoryMap.value = cachedSeriesCatMap
    _recommended.value = recommended
    _mostWatched.value = mostWatched
    _recentMovies.value = recentMoviesList
    _recentSeries.value = recentSeriesList

    _uiState.value = HomeUiState.Success(
        movies = movies,
        series = series,
        live = live,
        movieCategories = listOf(allString) + movieCatNames,
        seriesCategories = listOf(allString) + seriesCatNames,
        liveCategories = listOf(allString) + liveCatNames,
        subscriptionInfo = status
    )
    loadAccountInfo()
    // Unlike applyRefreshedDataWithStatus, this path also runs the auto-sync check once Success is
    // set.
    checkAndTriggerAutoSync()
}
