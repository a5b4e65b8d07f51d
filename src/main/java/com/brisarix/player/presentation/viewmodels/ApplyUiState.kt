/*
 * Pushes prepared home rows and lists into the view model's flows and wraps them in a Success
 * state. It then records the current time as the last load time.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

fun applyUiState(
    viewModel: HomeViewModel,
    recommended: List<ChannelModel>,
    mostWatched: List<ChannelModel>,
    recentMovies: List<ChannelModel>,
    recentSeries: List<ChannelModel>,
    movies: List<ChannelModel>,
    series: List<ChannelModel>,
    live: List<ChannelModel>,
    movieCats: List<String>,
    seriesCats: List<String>,
    liveCats: List<String>,
    subscriptionInfo: Map<String, Any?>?,
) {
    viewModel._recommended.value = recommended
    viewModel._mostWatched.value = mostWatched
    viewModel._recentMovies.value = recentMovies
    viewModel._recentSeries.value = recentSeries
    // Category lists and subscription info are used exactly as passed, with nothing prepended,
    // unlike applyFullSyncResults.
    viewModel._uiState.value = HomeUiState.Success(
        movies = movies,
        series = series,
        live = live,
        movieCategories = movieCats,
        seriesCategories = seriesCats,
        liveCategories = liveCats,
        subscriptionInfo = subscriptionInfo
    )
    // Saved only after the new state is set, as epoch milliseconds.
    viewModel.userPrefsRepo.saveLastLoadTime(System.currentTimeMillis())
}
