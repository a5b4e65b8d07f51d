package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Log
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.R
import com.brisarix.player.data.local.DataCacheManager
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.data.services.XtreamService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private var epgFetchJob: Job? = null

    // ── Dependencies ──────────────────────────────────────────────────────────
    private val cacheManager = DataCacheManager(application)
    private val userPrefsRepo = UserPreferencesRepository(application)

    // ── Internal state ────────────────────────────────────────────────────────
    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading())
    private val _watchHistory = MutableStateFlow<List<WatchProgressModel>>(emptyList())
    private val _myList = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val _recentMovies = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val _recentSeries = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val _recommended = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val _mostWatched = MutableStateFlow<List<ChannelModel>>(emptyList())

    private val _selectedTab = MutableStateFlow(0)
    private val _selectedMovieCategory = MutableStateFlow("All")
    private val _liveSearchQuery = MutableStateFlow("")
    private val _movieSearchQuery = MutableStateFlow("")
    private val _seriesSearchQuery = MutableStateFlow("")
    private val _searchQuery = MutableStateFlow("")

    // EPG state for the selected channel
    private val _epgList = MutableStateFlow<List<EpgProgramModel>>(emptyList())
    private val _fullEpgMap = MutableStateFlow<Map<String, List<EpgProgramModel>>>(emptyMap())

    private val _liveCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    private val _movieCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    private val _seriesCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    private val loadedCategories = mutableSetOf<String>()

    // ── Scroll States ───────────────────────────────────────────────────────
    val homeListState = LazyListState(0, 0)
    val moviesGridState = LazyGridState(0, 0)
    val seriesGridState = LazyGridState(0, 0)
    val liveListState = LazyListState(0, 0)
    val moviesCategoryState = LazyListState(0, 0)
    val seriesCategoryState = LazyListState(0, 0)
    val liveCategoryState = LazyListState(0, 0)

    fun fetchEpg(channel: ChannelModel) {
        // Cancel any earlier fetch first, so a slow response for the previous channel cannot
        // overwrite the list for the channel just selected.
        epgFetchJob?.cancel()
        epgFetchJob = viewModelScope.launch(Dispatchers.IO) {
            // Clearing before the request keeps the old channel's programs from showing while
            // loading; on any failure the list stays empty.
            _epgList.value = emptyList() // Clear old EPG
            try {
                // Both a missing pair and a null first element end the fetch quietly, leaving the
                // list empty.
                val (creds, _) = getXtreamCreds() ?: return@launch
                if (creds == null) return@launch
                val service = XtreamService()
                val shortEpg = service.fetchShortEpg(creds.baseUrl, creds.username, creds.password, channel.id)
                
                val programs = shortEpg.map { prog ->
                    val start = prog["start"]?.toString() ?: ""
                    val end = prog["end"]?.toString() ?: ""
                    val rawTitle = prog["title"]?.toString() ?: getApplication<Application>().getString(R.string.no_title)
                    val title = decodeEpgText(rawTitle)
                    val rawDesc = prog["description"]?.toString() ?: ""
                    val description = decodeEpgText(rawDesc)
                    // Timestamps that are missing or not numeric become 0 rather than failing the
                    // whole list.
                    val startTs = (prog["start_timestamp"] as? Number)?.toLong() ?: 0L
                    val endTs = (prog["stop_timestamp"] as? Number)?.toLong() ?: 0L
                    
                    // Only the text after the first space is kept; a value with no space passes
                    // through whole, and an empty one stays empty.
                    EpgProgramModel(
                        title = title,
                        description = description,
                        startTime = start.substringAfter(" "), 
                        endTime = end.substringAfter(" "),
                        startTimestamp = startTs,
                        stopTimestamp = endTs
                    )
                }
                
                // The finished list is published on Main in one assignment, so observers never see
                // a partly built list.
                withContext(Dispatchers.Main) {
                    _epgList.value = programs
                }
            } catch (e: Exception) {
                // Cancellation is normal when switching channels — don't log it as an error
                if (e !is CancellationException) {
                    Log.e("HomeViewModel", "EPG fetch failed: ${e.message}")
                }
            }
        }
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    fun addToMyList(channel: ChannelModel) {
        userPrefsRepo.addToMyList(channel)
        // Re-read the user lists after every change so the exposed flows match the repository.
        refreshUserLists()
    }

    fun removeFromMyList(channel: ChannelModel) {
        userPrefsRepo.removeFromMyList(channel)
        refreshUserLists()
    }

    fun isInMyList(channel: ChannelModel) = userPrefsRepo.isInMyList(channel)

    fun setSelectedTab(index: Int) { _selectedTab.value = index }
    fun setSelectedMovieCategory(category: String) { 
        _selectedMovieCategory.value = category 
        // scrollToItem suspends, so it runs in its own coroutine; a failed scroll is only logged
        // and never undoes the category change.
        loadStreamsByCategory("movie", category)
        // Reset scroll for movies
        viewModelScope.launch {
            try { moviesGridState.scrollToItem(0) } catch (e: Exception) {
                Log.e("HomeViewModel", "Failed to scroll movies to top: ${e.message}")
            }
        }
    }
    private val _selectedSeriesCategory = MutableStateFlow("All")
    fun setSelectedSeriesCategory(category: String) {
        _selectedSeriesCategory.value = category
        loadStreamsByCategory("series", category)
        // Reset scroll for series
        viewModelScope.launch {
            try { seriesGridState.scrollToItem(0) } catch (e: Exception) {
                Log.e("HomeViewModel", "Failed to scroll series to top: ${e.message}")
            }
        }
    }
    /**
     * Live TV defaults to "All Channels", unlike "All" for movies and series.
     */
    private val _selectedLiveCategory = MutableStateFlow("All Channels")
    fun setSelectedLiveCategory(category: String) {
        _selectedLiveCategory.value = category
        loadStreamsByCategory("live", category)
        // Reset scroll for live tv
        viewModelScope.launch {
            try { liveListState.scrollToItem(0) } catch (e: Exception) {
                Log.e("HomeViewModel", "Failed to scroll live TV to top: ${e.message}")
            }
        }
    }
    fun setLiveSearchQuery(query: String) { _liveSearchQuery.value = query }
    fun setMovieSearchQuery(query: String) { _movieSearchQuery.value = query }
    fun setSeriesSearchQuery(query: String) { _seriesSearchQuery.value = query }
    fun setSearchQuery(query: String) { _searchQuery.value = query }

    /**
     * Order matters: the disk cache is cleared before the reload, so loadInitialData cannot read
     * the stale cache.
     */
    fun clearCache() {
        cacheManager.clearCache()
        clearInMemoryState()
        loadInitialData()
    }

    fun clearInMemoryState() {
        _watchHistory.value = emptyList()
        _myList.value = emptyList()
        _recentMovies.value = emptyList()
        _recentSeries.value = emptyList()
        _recommended.value = emptyList()
        _mostWatched.value =emptyList()
        _fullEpgMap.value = emptyMap()
        _liveCategoryMap.value = emptyMap()
        _movieCategoryMap.value = emptyMap()
        _seriesCategoryMap.value = emptyMap()
        // Clearing this means no category counts as already loaded after a reset.
        loadedCategories.clear()
        // The UI drops back to Loading, with a message, until data arrives again.
        _uiState.value = HomeUiState.Loading(getApplication<Application>().getString(R.string.loading_content))
    }

    /**
     * Returns nothing unless content has loaded. Matching ignores case, results keep the order
     * movies, series, live, and an empty query matches every item.
     */
    fun searchContent(query: String): List<ChannelModel> {
        val current = _uiState.value
        if (current !is HomeUiState.Success) return emptyList()
        val allItems = current.movies + current.series + current.live
        return allItems.filter { it.name.contains(query, ignoreCase = true) }
    }

    // ── Media details ─────────────────────────────────────────────────────────

    /**
     * Loads the media details for [channel] on the IO dispatcher.
     */
    suspend fun getOrFetchMediaDetail(channel: ChannelModel): MediaDetailModel? =
        withContext(Dispatchers.IO) {
            // Null when no credentials are available, the same as a failed lookup.
            val (creds, _) = getXtreamCreds() ?: return@withContext null
            if (creds == null) return@withContext null
            XtreamService().fetchMediaDetail(creds.baseUrl, creds.username, creds.password, channel)
        }
}
