package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.R
import com.brisarix.player.data.local.DataCacheManager
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.services.XtreamDataSyncer
import com.brisarix.player.data.services.XtreamService
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
class HomeViewModel(application: Application) : AndroidViewModel(application) {
    val userPrefsRepo = UserPreferencesRepository(application)
    val cacheManager = DataCacheManager(application)

    // Category maps (name -> id)
    val _liveCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    val _movieCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    val _seriesCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())

    // Auto-sync state
    private val _isSilentSyncing = MutableStateFlow(false)
    private val _lastSyncTimestamp = MutableStateFlow(0L)

    private var backgroundSyncJob: Job? = null
    private var activeSyncJob: Job? = null

    /**
     * Runs a background sync (no UI loading indicators) for Xtream accounts.
     * Refreshes the categories, syncs all data and reloads the home content.
     * Without credentials the sync is skipped but still recorded as completed.
     */
    private fun runSilentBackgroundSync() {
        // Only one silent sync runs at a time; a second call while one is active does nothing.
        if (backgroundSyncJob?.isActive == true) return
        // Don't overlap with user-triggered sync
        if (activeSyncJob?.isActive == true) return

        backgroundSyncJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                _isSilentSyncing.value = true
                Log.d("HomeViewModel", "Silent AutoSync started...")

                // Returning here skips the timestamp update below, but the finally block still
                // clears the syncing flag.
                val (creds, type) = getXtreamCreds() ?: return@launch
                if (type.isNullOrEmpty()) return@launch
                val base = creds?.baseUrl ?: ""

                // A null credential object skips the fetch and reload, yet the timestamp below is
                // still recorded.
                if (creds != null) {
                    // Fetch categories
                    val service = XtreamService()
                    // The three category fetches run concurrently. If any of them throws, the
                    // catch block ends the sync before anything is saved or published.
                    val liveCatsDeferred = async { loadLiveCategories(service, base, creds) }
                    val vodCatsDeferred = async { loadVodCategories(service, base, creds) }
                    val seriesCatsDeferred = async { loadSeriesCategories(service, base, creds) }

                    val lCats = liveCatsDeferred.await()
                    val mCats = vodCatsDeferred.await()
                    val sCats = seriesCatsDeferred.await()

                    val liveCatMap = buildCategoryMap(lCats)
                    val movieCatMap = buildCategoryMap(mCats)
                    val seriesCatMap = buildCategoryMap(sCats)

                    // The built maps are inverted to name -> id. If two ids share a name, the
                    // later entry wins.
                    val newLiveNameToId = liveCatMap.entries.associate { it.value to it.key }
                    val newMovieNameToId = movieCatMap.entries.associate { it.value to it.key }
                    val newSeriesNameToId = seriesCatMap.entries.associate { it.value to it.key }

                    // Categories are cached before the flows are updated, so a later session can
                    // restore the same maps.
                    cacheManager.saveCategoryMap("live", newLiveNameToId)
                    cacheManager.saveCategoryMap("movie", newMovieNameToId)
                    cacheManager.saveCategoryMap("series", newSeriesNameToId)

                    _liveCategoryMap.value = newLiveNameToId
                    _movieCategoryMap.value = newMovieNameToId
                    _seriesCategoryMap.value = newSeriesNameToId

                    // Full streams sync
                    val syncer = XtreamDataSyncer(getApplication())
                    // The progress callback is ignored because this sync shows no loading
                    // indicators.
                    syncer.syncAllData(creds, base) { _, _ -> }

                    // Reload fresh data into HomeScreen state
                    val dao = getDatabase().accountDataDao()
                    val acc = creds.username
                    // The limits are 50 recent movies, 50 recent series and 100 recent channels
                    // per account.
                    val movies = dao.getRecentAdded(acc, "movie", 50).map { it.toModel() }
                    val series = dao.getRecentAdded(acc, "series", 50).map { it.toModel() }
                    val channels = dao.getRecentAdded(acc, "live", 100).map { it.toModel() }

                    val topRatedMix = (movies + series).filter { !it.rating.isNullOrEmpty() }.shuffled().take(15)
                    val highestRatedMovies = (movies + series).sortedByDescending { it.rating }.take(15)

                    val allStr = getApplication<Application>().getString(R.string.all)
                    val movieCategories = movieCatMap.values.distinct().sorted()
                    val seriesCategories = seriesCatMap.values.distinct().sorted()
                    val channelCategories = liveCatMap.values.distinct().sorted()

                    // Home state is published on the main thread. The lists above are built on the
                    // IO dispatcher.
                    withContext(Dispatchers.Main) {
                        publishHomeContent(this@HomeViewModel, topRatedMix, highestRatedMovies, movies, series, channels, allStr, movieCategories, seriesCategories, channelCategories)
                    }
                }

                // This is reached only when no exception was thrown.
                val now = System.currentTimeMillis()
                userPrefsRepo.setLastSyncTimestamp(now)
                _lastSyncTimestamp.value = now
                Log.d("HomeViewModel", "Silent AutoSync completed successfully at ${Date(now)}")
            } catch (e: Exception) {
                Log.w("HomeViewModel", "Silent AutoSync encountered an error: ${e.message}")
            } finally {
                _isSilentSyncing.value = false
            }
        }
    }
}
