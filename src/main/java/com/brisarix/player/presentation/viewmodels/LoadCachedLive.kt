/*
 * Refreshes HomeViewModel's live channels from the cache; exceptions are logged, not rethrown.
 */
package com.brisarix.player.presentation.viewmodels

import android.util.Log

import com.brisarix.player.data.models.ChannelModel

internal suspend fun HomeViewModel.loadCachedLive(currentLive: List<ChannelModel>) {
    // The loading flag is raised only when no channels are shown yet, and finally clears it on
    // every path.
    if (currentLive.isEmpty()) _isLiveLoading.value = true
    try {
        val live = cacheManager.getLiveChannels()
        if (live.isNotEmpty()) updateLiveInState(live)
    } catch (e: Exception) {
        Log.e("HomeViewModel", "Error loading live: ${e.message}")
    } finally {
        _isLiveLoading.value = false
    }
}
