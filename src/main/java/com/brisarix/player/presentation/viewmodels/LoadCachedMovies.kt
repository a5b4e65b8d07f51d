/*
 * Refreshes HomeViewModel's movie list from the cache; exceptions are logged and swallowed.
 */
package com.brisarix.player.presentation.viewmodels

import android.util.Log

import com.brisarix.player.data.models.ChannelModel

internal suspend fun HomeViewModel.loadCachedMovies(currentMovies: List<ChannelModel>) {
    // The spinner appears only for an empty list, so a refresh keeps existing movies visible.
    if (currentMovies.isEmpty()) _isMoviesLoading.value = true
    try {
        val movies = cacheManager.getMovies()
        // An empty cache result leaves current movies in place.
        if (movies.isNotEmpty()) updateMoviesInState(movies)
    } catch (e: Exception) {
        Log.e("HomeViewModel", "Error loading movies: ${e.message}")
    } finally {
        _isMoviesLoading.value = false
    }
}
