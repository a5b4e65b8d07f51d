/*
 * Fetches one live category's streams, parses them through the shared HomeViewModel and saves them
 * to its category cache. The cache is keyed by category id, while the loadedCategories guard uses
 * the category name.
 */
package com.brisarix.player.presentation.viewmodels

import android.util.Log
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.utils.XtreamCredentials

/**
 * LiveCategoryLoader
 * 
 * One-shot block used by loadInitialSampleStreams.
 * Fetches streams for a live category and updates the internal cache.
 */
internal class LiveCategoryLoader(
    private val xtreamService: XtreamService,
    private val baseUrl: String,
    private val creds: XtreamCredentials,
    private val catId: String,
    private val catName: String,
    private val viewModel: HomeViewModel,
    private val liveIdToName: Map<String, String>
) {
    suspend fun load(): List<ChannelModel> {
        return try {
            val cacheKey = "live_$catName"
            // A category that is already loaded returns an empty list, so callers get its streams
            // only on the first load.
            if (viewModel.loadedCategories.contains(cacheKey)) return emptyList()
            
            val list = xtreamService.fetchLiveStreamsByCategory(baseUrl, creds.username, creds.password, catId)
            val parsed = viewModel.parseLive(list, liveIdToName, baseUrl, creds)
            
            // Save to cache
            viewModel.cacheManager.saveCategoryStreams("live", catId, parsed)
            // The category is marked only after the fetch, parse and save all succeed, so a
            // failure lets a later call retry.
            viewModel.loadedCategories.add(cacheKey)
            parsed
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Auto-load live cat failed: ${e.message}")
            emptyList()
        }
    }
}
