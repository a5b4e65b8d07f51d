/*
 * Refreshes HomeViewModel's series from the cache; exceptions are logged and swallowed.
 */
package com.brisarix.player.presentation.viewmodels

import android.util.Log

import com.brisarix.player.data.models.ChannelModel

internal suspend fun HomeViewModel.loadCachedSeries(currentSeries: List<ChannelModel>) {
    // The flag is raised only when no series are shown yet.
    if (currentSeries.isEmpty()) _isSeriesLoading.value = true
    try {
        val series = cacheManager.getSeries()
        // An empty cache result keeps the existing series, and finally resets the flag even after
        // an exception.
        if (series.isNotEmpty()) updateSeriesInState(series)
    } catch (e: Exception) {
        Log.e("HomeViewModel", "Error loading series: ${e.message}")
    } finally {
        _isSeriesLoading.value = false
    }
}
