/*
 * Publishes a full sync's results into the home view model. The four row flows get their lists
 * first. A Success state then carries the movie, series and live lists, the category names, and
 * the subscription service's last status.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

fun applyFullSyncResults(
    viewModel: HomeViewModel,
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
) {
    viewModel._recommended.value = recommended
    viewModel._mostWatched.value = mostWatched
    viewModel._recentMovies.value = recentMoviesList
    viewModel._recentSeries.value = recentSeriesList
    // Each category list gets allString prepended, so names [Action, Drama] become [allString,
    // Action, Drama].
    viewModel._uiState.value = HomeUiState.Success(
        movies = dbMovies,
        series = dbSeries,
        live = dbLive,
        movieCategories = listOf(allString) + movieCatNames,
        seriesCategories = listOf(allString) + seriesCatNames,
        liveCategories = listOf(allString) + liveCatNames,
        subscriptionInfo = viewModel.subscriptionService.lastStatus
    )
}
