package com.brisarix.player.presentation.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.R
import com.brisarix.player.data.local.DataCacheManager
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.services.M3UService
import com.brisarix.player.data.services.SubscriptionService
import com.brisarix.player.data.services.XtreamDataSyncer
import com.brisarix.player.data.services.XtreamService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    application: Application,
    private val cacheManager: DataCacheManager,
    private val userPrefsRepo: UserPreferencesRepository,
    private val subscriptionService: SubscriptionService,
    private val m3uService: M3UService
) : AndroidViewModel(application) {

    private var isDemoMode = false
    private var activeSyncJob: Job? = null

    internal val _isMoviesLoading = MutableStateFlow(false)
    internal val _isSeriesLoading = MutableStateFlow(false)
    internal val _isLiveLoading = MutableStateFlow(false)
    
    // Name→ID maps for Xtream, populated during sync
    internal val _liveCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    internal val _movieCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    internal val _seriesCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())

    private val _syncProgress = MutableStateFlow<SyncProgress>(SyncProgress.Idle)

    private val _lastSyncTimestamp = MutableStateFlow(0L)

    fun startFullSync() {
        // Demo mode never syncs.
        if (isDemoMode) return
        // Only one sync runs at a time, so any sync still in progress is cancelled before the new
        // one starts.
        activeSyncJob?.cancel()
        activeSyncJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                _syncProgress.value = SyncProgress.Syncing("Initializing data synchronization...", 0.05f)
                
                // A null result ends the job without setting Success or Error, but the finally
                // block still clears the loading flags.
                val (creds, serverUrl) = getXtreamCreds() ?: return@launch
                if (serverUrl.isNullOrEmpty()) {
                    throw Exception(getApplication<Application>().getString(R.string.error_credentials_missing))
                }
                
                // The username passed to the Xtream calls is taken from creds.baseUrl. It is empty
                // on the M3U path, where it goes unused.
                val username = creds?.baseUrl ?: ""
                
                userPrefsRepo.saveLastSyncedPlaylistUrl(serverUrl)

                // Null credentials with a non-empty server URL mean a plain M3U playlist.
                if (creds == null) {
                    // M3U flow: Fetch and parse, then cache
                    _syncProgress.value = SyncProgress.Syncing("Parsing M3U playlist...", 0.3f)
                    val parsedData = m3uService.fetchAndParse(serverUrl)
                    // Items whose type is not "live", "movie" or "series" are dropped and not
                    // cached.
                    val categorizedLive = parsedData.filter { it.type == "live" }
                    val categorizedVod = parsedData.filter { it.type == "movie" }
                    val categorizedSeries = parsedData.filter { it.type == "series" }

                    cacheManager.saveLiveChannels(categorizedLive)
                    cacheManager.saveMovies(categorizedVod)
                    cacheManager.saveSeries(categorizedSeries)
                    
                    _syncProgress.value = SyncProgress.Syncing(getApplication<Application>().getString(R.string.finalizing_data), 0.9f)
                    val info = subscriptionService.getLastStatus()
                    updateUiState(categorizedLive, categorizedVod, categorizedSeries, info)
                } else {
                    // Xtream flow: load categories first
                    val xs = XtreamService()
                    _syncProgress.value = SyncProgress.Syncing("Loading categories...", 0.2f)
                    
                    // The three category requests run concurrently. A failure in any of them is
                    // rethrown at its await and lands in the catch below.
                    val liveDef = async { xs.getLiveCategories(username, creds) }
                    val vodDef = async { xs.getVodCategories(username, creds) }
                    val seriesDef = async { xs.getSeriesCategories(username, creds) }
                    
                    val liveCats = liveDef.await()
                    val vodCats = vodDef.await()
                    val seriesCats = seriesDef.await()
                    
                    _syncProgress.value = SyncProgress.Syncing("Processing categories...", 0.7f)
                    
                    // Build ID→name maps
                    val liveCatMapNameById = buildCategoryMap(liveCats)
                    val movieCatMapNameById = buildCategoryMap(vodCats)
                    val seriesCatMapNameById = buildCategoryMap(seriesCats)
                    
                    // Invert: name → id
                    val liveCatMap = liveCatMapNameById.entries.associate { it.value to it.key }
                    val movieCatMap = movieCatMapNameById.entries.associate { it.value to it.key }
                    val seriesCatMap = seriesCatMapNameById.entries.associate { it.value to it.key }
                    
                    cacheManager.saveCategoryMap("live", liveCatMap)
                    cacheManager.saveCategoryMap("movie", movieCatMap)
                    cacheManager.saveCategoryMap("series", seriesCatMap)

                    _liveCategoryMap.value = liveCatMap
                    _movieCategoryMap.value = movieCatMap
                    _seriesCategoryMap.value = seriesCatMap
                    
                    // Apply categories immediately
                    val alCats = getApplication<Application>().getString(R.string.all)
                    // Several ids can carry the same name, so names are de-duplicated before
                    // sorting.
                    val liveNames = liveCatMapNameById.values.distinct().sorted()
                    val movieNames = movieCatMapNameById.values.distinct().sorted()
                    val seriesNames = seriesCatMapNameById.values.distinct().sorted()
                    
                    _syncProgress.value = SyncProgress.Syncing(getApplication<Application>().getString(R.string.finalizing_data), 0.9f)
                    // Categories reach the UI on the main thread before the long stream download,
                    // so they show up early.
                    withContext(Dispatchers.Main) {
                        applyCategories(alCats, movieNames, seriesNames, liveNames)
                    }
                    
                    // Download all streams into Room
                    _syncProgress.value = SyncProgress.Syncing("Downloading all streams to database...", 0.25f)
                    val application = getApplication<Application>()
                    val syncer = XtreamDataSyncer(application)
                    // The bar drops back from 0.9 to 0.25 here. A syncer progress of 0 to 1 maps
                    // onto 0.25–0.85, so 0.5 shows as 0.55.
                    syncer.syncAllData(creds, username) { message, progress ->
                        _syncProgress.value = SyncProgress.Syncing(message, 0.25f + (progress * 0.6f))
                    }
                    android.util.Log.d("HomeViewModel", "Full DB Sync completed for ${creds.username}!")
                  
                    // Fetch from Room for recent/trending sorting
                    _syncProgress.value = SyncProgress.Syncing("Loading content...", 0.88f)
                    
                    val dao = getDatabase().accountDataDao()
                    // Each fetch is capped per username: 50 movies, 50 series and 100 live
                    // channels, most recently added first.
                    val movieChannels = dao.getRecentAdded(creds.username, "movie", 50).map { it.toModel() }
                    val seriesChannels = dao.getRecentAdded(creds.username, "series", 50).map { it.toModel() }
                    val liveChannels = dao.getRecentAdded(creds.username, "live", 100).map { it.toModel() }
                    
                    // Trending: Randomly pick items with a rating from the loaded channels
                    val favMedia = (movieChannels + seriesChannels).filter { !it.rating.isNullOrEmpty() }.shuffled().take(15)
                    
                    // Latest: newest items first
                    val latest = (movieChannels + seriesChannels).sortedByDescending { it.addedDate }.take(15)
                    
                    val movies = movieChannels.take(20)
                    val series = seriesChannels.take(20)
                    
                    withContext(Dispatchers.Main) {
                        applyHomeContent(
                            trending = favMedia,
                            latest = latest,
                            movies = movies,
                            series = series,
                            allMovies = movieChannels,
                            allSeries = seriesChannels,
                            allLiveChannels = liveChannels,
                            allL = alCats,
                            lNames = liveNames,
                            mNames = movieNames,
                            sNames = seriesNames
                        )
                    }
                }
                
                val syncTime = System.currentTimeMillis()
                // The URL is saved before fetching and again here, after the sync has succeeded.
                userPrefsRepo.saveLastSyncedPlaylistUrl(serverUrl)
                userPrefsRepo.setSyncCompleted(true)
                userPrefsRepo.setLastSyncTimestamp(syncTime)
                _lastSyncTimestamp.value = syncTime
                _syncProgress.value = SyncProgress.Success
                
            } catch (e: Exception) {
                android.util.Log.e("HomeViewModel", "Sync failed: ${e.message}")
                // An exception with no message falls back to the generic unexpected-error string.
                _syncProgress.value = SyncProgress.Error(e.message ?: getApplication<Application>().getString(R.string.unexpected_error))
            } finally {
                activeSyncJob = null
                // The loading flags are cleared on every outcome, including failure and
                // cancellation.
                _isMoviesLoading.value = false
                _isSeriesLoading.value = false
                _isLiveLoading.value = false
            }
        }
    }

}
