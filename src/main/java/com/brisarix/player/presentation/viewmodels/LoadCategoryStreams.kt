/*
 * Loads one category's streams into HomeViewModel state for the given type ("movie", "live" or
 * "series"). It first tries the per-category cache in cacheManager. On a miss it fetches the
 * category from XtreamService, parses the result and caches it. Either success path appends to
 * state through appendStreamsToState and records cacheKey in loadedCategories. The type's loading
 * flag is set only after a cache miss, and the finally block clears it.
 */
package com.brisarix.player.presentation.viewmodels

import android.util.Log
import com.brisarix.player.data.services.XtreamService

internal suspend fun HomeViewModel.loadCategoryStreams(
    type: String,
    categoryName: String,
    cacheKey: String
)  {
    try {
        val categoryMap = when (type) {
            "movie" -> _movieCategoryMap.value
            "live" -> _liveCategoryMap.value
            "series" -> _seriesCategoryMap.value
            else -> emptyMap()
        }
        // An unknown type gives an empty map, so this returns quietly. So does a name missing from
        // the map, before any loading flag is set.
        val categoryId = categoryMap[categoryName] ?: return

        // Return cached category data if available
        if (cacheManager.hasCategoryCache(type, categoryId)) {
            val cached = cacheManager.getCategoryStreams(type, categoryId)
            // A cached but empty list falls through to a fresh network fetch rather than counting
            // as loaded.
            if (cached.isNotEmpty()) {
                appendStreamsToState(type, cached)
                loadedCategories.add(cacheKey)
                Log.d("HomeViewModel", "Loaded $type category '$categoryName' from cache (${cached.size} items)")
                return
            }
        }

        // Show loading for this specific category
        when (type) {
            "movie" -> _isMoviesLoading.value = true
            "live" -> _isLiveLoading.value = true
            "series" -> _isSeriesLoading.value = true
        }

        // A null pair or a null credentials element ends the load without fetching; the finally
        // block still clears the flag.
        val (creds, _) = getXtreamCreds() ?: return
        if (creds == null) return
        val service = XtreamService()
        val baseUrl = creds.baseUrl
        // Invert the name -> id maps into id -> name
        val cats = when (type) {
            "movie" -> _movieCategoryMap.value.entries.associate { (name, id) -> id to name }
            "live" -> _liveCategoryMap.value.entries.associate { (name, id) -> id to name }
            "series" -> _seriesCategoryMap.value.entries.associate { (name, id) -> id to name }
            else -> emptyMap()
        }

        // Fetch from API
        val items = when (type) {
            "movie" -> parseMovies(
                service.fetchVodStreamsByCategory(
                    baseUrl,
                    creds.username,
                    creds.password,
                    categoryId
                ), cats, baseUrl, creds
            )
            "live" -> parseLive(
                service.fetchLiveStreamsByCategory(
                    baseUrl,
                    creds.username,
                    creds.password,
                    categoryId
                ), cats, baseUrl, creds
            )
            "series" -> parseSeries(
                service.fetchSeriesByCategory(
                    baseUrl,
                    creds.username,
                    creds.password,
                    categoryId
                ), cats, baseUrl, creds
            )
            else -> emptyList()
        }

        // Save per-category data
        cacheManager.saveCategoryStreams(type, categoryId, items)
        // The fetched list was cached just above even when empty. The later empty-cache check
        // means an empty category is fetched again on the next call.
        appendStreamsToState(type, items)
        loadedCategories.add(cacheKey)
        Log.d("HomeViewModel", "Fetched $type category '$categoryName' from API (${items.size} items)")

    } catch (e: Exception) {
        // Any failure, including network or parse errors, is logged and swallowed. cacheKey is not
        // added, so the category is not marked as loaded.
        Log.e("HomeViewModel", "Error loading $type by category '$categoryName': ${e.message}")
    } finally {
        // This runs on every exit, including the early returns, so flags are reset even when they
        // were never set.
        when (type) {
            "movie" -> _isMoviesLoading.value = false
            "live" -> _isLiveLoading.value = false
            "series" -> _isSeriesLoading.value = false
        }
    }
}
