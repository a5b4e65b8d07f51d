/*
 * Publishes refreshed database content into the view model's state. The EPG and watch lists are
 * replaced, and category maps are replaced only when non-empty. One Success state then carries the
 * lists, labelled category names and subscription status, and the account info load follows. No
 * auto-sync check is made.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel

internal fun HomeViewModel.applyRefreshedDataWithStatus(
    epg: Map<String, List<EpgProgramModel>>,
    cachedLiveCatMap: Map<String, String>,
    cachedMovieCatMap: Map<String, String>,
    cachedSeriesCatMap: Map<String, String>,
    recommended: List<ChannelModel>,
    mostWatched: List<ChannelModel>,
    recentMoviesList: List<ChannelModel>,
    recentSeriesList: List<ChannelModel>,
    dbMovies: List<ChannelModel>,
    dbSeries: List<ChannelModel>,
    dbLive: List<ChannelModel>,
    allString: String,
    movieCatNames: List<String>,
    seriesCatNames: List<String>,
    liveCatNames: List<String>,
    status: Map<String, Any?>?
) {
    if (isDemoMode) return // demo mode began while the data was read: its content stays
    _fullEpgMap.value = epg
    // An empty map keeps the prior value, so a refresh without cached categories does not wipe
    // them.
    if (cachedLiveCatMap.isNotEmpty()) _liveCategoryMap.value = cachedLiveCatMap
    if (cachedMovieCatMap.isNotEmpty()) _movieCategoryMap.value = cachedMovieCatMap
    if (cachedSeriesCatMap.isNotEmpty()) _seriesCategoryMap.value = cachedSeriesCatMap
    _recommended.value = recommended
    _mostWatched.value = mostWatched
    _recentMovies.value = recentMoviesList
    _recentSeries.value = recentSeriesList

    _uiState.value = HomeUiState.Success(
        movies = dbMovies,
        series = dbSeries,
        live = dbLive,
        movieCategories = listOf(allString) + movieCatNames,
        seriesCategories = listOf(allString) + seriesCatNames,
        liveCategories = listOf(allString) + liveCatNames,
        subscriptionInfo = status
    )
    loadAccountInfo()
}
