/*
 * Pushes a background sync result into the HomeViewModel's state. The recommended, most-watched
 * and recent rows always update, while the full lists and category tabs change only inside an
 * existing Success state.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

internal fun HomeViewModel.applyBackgroundSync(
    freshRecommended: List<ChannelModel>, freshMostWatched: List<ChannelModel>,
    freshMovies: List<ChannelModel>, freshSeries: List<ChannelModel>, dbLive: List<ChannelModel>,
    allRaw: String, finalMovieCategories: List<String>, finalSeriesCategories: List<String>, finalLiveCategories: List<String>
) {
    _recommended.value = freshRecommended
    _mostWatched.value = freshMostWatched
    _recentMovies.value = freshMovies.take(20)
    _recentSeries.value = freshSeries.take(20)
    val current = _uiState.value
    // Any other state, such as loading or empty, is left untouched. Each category list gets the
    // allRaw label prepended as its first tab.
    if (current is HomeUiState.Success) {
        _uiState.value = current.copy(
            movies = freshMovies,
            series = freshSeries,
            live = dbLive,
            liveCategories = listOf(allRaw) + finalLiveCategories,
            movieCategories = listOf(allRaw) + finalMovieCategories,
            seriesCategories = listOf(allRaw) + finalSeriesCategories
        )
    }
}
