package com.brisarix.player.presentation.viewmodels

import android.app.Application
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.R
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.local.db.AppDatabase
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.WatchProgressModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private var activeSyncJob: kotlinx.coroutines.Job? = null

    var isDemoMode = false
        private set

    private val userPrefsRepo = UserPreferencesRepository(application)

    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    // Watch History
    private val _watchHistory = MutableStateFlow<List<WatchProgressModel>>(emptyList())
    val watchHistory: StateFlow<List<WatchProgressModel>> = _watchHistory.asStateFlow()

    private val _myList = MutableStateFlow<List<ChannelModel>>(emptyList())
    val myList: StateFlow<List<ChannelModel>> = _myList.asStateFlow()

    private val _recentMovies = MutableStateFlow<List<ChannelModel>>(emptyList())
    val recentMovies: StateFlow<List<ChannelModel>> = _recentMovies.asStateFlow()

    private val _recentSeries = MutableStateFlow<List<ChannelModel>>(emptyList())
    val recentSeries: StateFlow<List<ChannelModel>> = _recentSeries.asStateFlow()

    fun stopLoading() {
        // Cancels the running sync and drops the reference, so triggerBackgroundSync can start a
        // new one.
        activeSyncJob?.cancel()
        activeSyncJob = null
    }

    // Featured Content
    val recommended: StateFlow<List<ChannelModel>> = recentMovies.combine(recentSeries) { movies, series ->
        (movies + series).shuffled().take(15)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * The same flow instance as myList, so both always hold the same list.
     */
    val mostWatched: StateFlow<List<ChannelModel>> = myList // Reusing as placeholder or could be distinct

    // Navigation & Search State
    private val _selectedTab = MutableStateFlow(0)
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    private val _selectedMovieCategory = MutableStateFlow("All")
    val selectedMovieCategory = _selectedMovieCategory.asStateFlow()

    private val _selectedSeriesCategory = MutableStateFlow("All")
    val selectedSeriesCategory = _selectedSeriesCategory.asStateFlow()

    private val _selectedLiveCategory = MutableStateFlow("All")
    val selectedLiveCategory = _selectedLiveCategory.asStateFlow()

    // Search Query for Live
    private val _liveSearchQuery = MutableStateFlow("")
    val liveSearchQuery = _liveSearchQuery.asStateFlow()

    // Search Query for Movies & Series
    private val _movieSearchQuery = MutableStateFlow("")
    val movieSearchQuery = _movieSearchQuery.asStateFlow()

    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery = _seriesSearchQuery.asStateFlow()

    // Global search
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _searchResults = MutableStateFlow<List<ChannelModel>>(emptyList())
    val searchResults: StateFlow<List<ChannelModel>> = _searchResults.asStateFlow()

    /**
     * Held in the ViewModel so the search grid keeps its scroll position across recompositions and
     * configuration changes.
     */
    val searchGridState = LazyGridState()

    // Sorting
    enum class SortOption { DEFAULT, A_Z, Z_A, HIGHEST_RATING, NEWEST_YEAR }
    private val _movieSortOption = MutableStateFlow(SortOption.DEFAULT)
    val movieSortOption: StateFlow<SortOption> = _movieSortOption.asStateFlow()

    fun setMovieSortOption(option: SortOption) { _movieSortOption.value = option }

    private val _seriesSortOption = MutableStateFlow(SortOption.DEFAULT)
    val seriesSortOption: StateFlow<SortOption> = _seriesSortOption.asStateFlow()

    fun setSeriesSortOption(option: SortOption) { _seriesSortOption.value = option }

    // Selected Channel for Live TV
    private val _selectedLiveChannel = MutableStateFlow<ChannelModel?>(null)
    val selectedLiveChannel: StateFlow<ChannelModel?> = _selectedLiveChannel.asStateFlow()

    fun setSelectedLiveChannel(channel: ChannelModel?) { _selectedLiveChannel.value = channel }

    // Persist Focus Positions
    private val _lastFocusedMovieId = MutableStateFlow<String?>(null)
    val lastFocusedMovieId: StateFlow<String?> = _lastFocusedMovieId.asStateFlow()
    fun setLastFocusedMovie(id: String) { _lastFocusedMovieId.value = id }

    private val _lastFocusedSeriesId = MutableStateFlow<String?>(null)
    val lastFocusedSeriesId: StateFlow<String?> = _lastFocusedSeriesId.asStateFlow()
    fun setLastFocusedSeries(id: String) { _lastFocusedSeriesId.value = id }

    private val _lastFocusedDashboardItem = MutableStateFlow(0)
    val lastFocusedDashboardItem: StateFlow<Int> = _lastFocusedDashboardItem.asStateFlow()
    fun setLastFocusedDashboardItem(index: Int) {
        _lastFocusedDashboardItem.value = index
    }

    /**
     * Built on first access, so creating the ViewModel does not open the database.
     */
    private val database by lazy { AppDatabase.getDatabase(getApplication()) }

    fun activateDemoMode() {
        isDemoMode = true
        // The job is cancelled but stays referenced
        activeSyncJob?.cancel()
        viewModelScope.launch {
            val mockLive = listOf(
                ChannelModel("live_1", "Prince Sports HD", "live", "https://media-host.example/images/web/icon-192.png", "Sports"),
                ChannelModel("live_2", "Prince News 24/7", "live", "https://media-host.example/images/web/icon-192.png", "News"),
                ChannelModel("live_3", "Prince Kids Channels", "live", "https://media-host.example/images/web/icon-192.png", "Kids")
            )
            val mockMovies = listOf(
                ChannelModel("mov_1", "Tears of Steel", "movie", "https://media-host.example/images/web/icon-512.png", "Action", "8.5", "2012"),
                ChannelModel("mov_2", "Big Buck Bunny", "movie", "https://media-host.example/images/web/icon-512.png", "Animation", "9.0", "2008"),
                ChannelModel("mov_3", "Sintel", "movie", "https://media-host.example/images/web/icon-512.png", "Fantasy", "8.8", "2010"),
                ChannelModel("mov_4", "Elephants Dream", "movie", "https://media-host.example/images/web/icon-512.png", "Sci-Fi", "7.5", "2006")
            )
            val mockSeries = listOf(
                ChannelModel("ser_1", "Prince Originals", "series", "https://media-host.example/images/web/icon-512.png", "Drama", "9.5", "2024"),
                ChannelModel("ser_2", "Tech World Doc", "series", "https://media-host.example/images/web/icon-512.png", "Documentary", "8.2", "2023")
            )
            val mockSubInfo = mapOf(
                "status" to getApplication<Application>().getString(R.string.demo_mode),
                "expiry" to getApplication<Application>().getString(R.string.unlimited),
                "plan" to getApplication<Application>().getString(R.string.premium_demo),
                "mac" to "00:11:22:33:44:55"
            )
            
            // Loading flags are cleared first so the filtered flows stop returning empty lists
            // before the demo data lands.
            _isMoviesLoading.value = false
            _isSeriesLoading.value = false
            _isLiveLoading.value = false
            _syncProgress.value = SyncProgress.Success
            
            updateUiState(mockLive, mockMovies, mockSeries, mockSubInfo)
        }
    }

    /**
     * These must stay declared above filteredMovies, filteredSeries and filteredLive, because
     * property initializers run in order and those combine calls read them.
     */
    private val _isMoviesLoading = MutableStateFlow(false)
    private val _isSeriesLoading = MutableStateFlow(false)
    private val _isLiveLoading = MutableStateFlow(false)

    val filteredMovies: StateFlow<List<ChannelModel>> = combine(
        _isMoviesLoading, _movieSearchQuery, _movieSortOption, recentMovies
    ) { LLoading, query, sort, _ ->
        if (LLoading) return@combine emptyList()

        val allMovies = recentMovies.value
        var list = allMovies

        if (query.isNotEmpty()) {
            list = list.filter { it.name.contains(query, ignoreCase = true) }
        }

        when (sort) {
            SortOption.A_Z -> list.sortedBy { it.name }
            SortOption.Z_A -> list.sortedByDescending { it.name }
            // Ratings that do not parse as numbers count as 0.0, so they sort after every parsed
            // rating.
            SortOption.HIGHEST_RATING -> list.sortedByDescending { it.rating.toDoubleOrNull() ?: 0.0 }
            SortOption.NEWEST_YEAR -> list.sortedByDescending { it.year }
            else -> list
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val filteredSeries: StateFlow<List<ChannelModel>> = combine(
        _isSeriesLoading, _seriesSearchQuery, _seriesSortOption, recentSeries
    ) { LLoading, query, sort, _ ->
        if (LLoading) return@combine emptyList()

        val allSeries = recentSeries.value
        var list = allSeries

        if (query.isNotEmpty()) {
            list = list.filter { it.name.contains(query, ignoreCase = true) }
        }

        when (sort) {
            SortOption.A_Z -> list.sortedBy { it.name }
            SortOption.Z_A -> list.sortedByDescending { it.name }
            SortOption.HIGHEST_RATING -> list.sortedByDescending { it.rating.toDoubleOrNull() ?: 0.0 }
            SortOption.NEWEST_YEAR -> list.sortedByDescending { it.year }
            else -> list
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val filteredLive: StateFlow<List<ChannelModel>> = combine(
        _isLiveLoading, _liveSearchQuery, _selectedLiveCategory, myList
    ) { _, query, category, _ ->
        val list = myList.value
        list.filter { channel ->
            (category == "All" || category == getApplication<Application>().getString(R.string.category_my_list) || channel.group.equals(category, ignoreCase = true)) &&
            (query.isEmpty() || channel.name.contains(query, ignoreCase = true))
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Media details
    private val _mediaDetail = MutableStateFlow<MediaDetailModel?>(null)
    val mediaDetail: StateFlow<MediaDetailModel?> = _mediaDetail.asStateFlow()

    private val _syncProgress = MutableStateFlow<SyncProgress>(SyncProgress.Idle)
    val syncProgress: StateFlow<SyncProgress> = _syncProgress.asStateFlow()

    private val _forceResyncRequested = MutableStateFlow(false)
    val forceResyncRequested: StateFlow<Boolean> = _forceResyncRequested.asStateFlow()

    fun forceResync() {
        viewModelScope.launch {
            userPrefsRepo.setSyncCompleted(false)
            // The flag stays true until clearForceResyncFlag is called, so the observer must reset
            // it after acting.
            _syncProgress.value = SyncProgress.Idle
            _forceResyncRequested.value = true
        }
    }

    fun clearForceResyncFlag() { _forceResyncRequested.value = false }

    fun getLastSyncTime(): String? {
        // Falls back to the last load time when no positive sync timestamp is stored; 0 from both
        // means never synced.
        val rawTimestamp = userPrefsRepo.getLastSyncTimestamp().takeIf { it > 0 }
            ?: userPrefsRepo.getLastLoadTime()
        if (rawTimestamp == 0L) return null
        return try {
            val date = java.util.Date(rawTimestamp)
            // Locale.US keeps the digits and separators fixed whatever the device language.
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(date)
        } catch (e: Exception) { null }

    }

    private val _isSilentSyncing = MutableStateFlow(false)
    val isSilentSyncing: StateFlow<Boolean> = _isSilentSyncing.asStateFlow()

    /**
     * Starts as true here rather than being read from preferences.
     */
    private val _autoSyncEnabled = MutableStateFlow(true) // Default enabling Auto Load
    val autoSyncEnabled: StateFlow<Boolean> = _autoSyncEnabled.asStateFlow()
    fun setAutoSyncEnabled(enabled: Boolean) {
        userPrefsRepo.setAutoSyncEnabled(enabled)
        _autoSyncEnabled.value = enabled
        // Turning auto sync on checks at once whether a sync is due; turning it off starts
        // nothing.
        if (enabled) checkAndTriggerAutoSync()
    }

    private val _autoSyncIntervalHours = MutableStateFlow(24)
    val autoSyncIntervalHours: StateFlow<Int> = _autoSyncIntervalHours.asStateFlow()
    fun setAutoSyncIntervalHours(hours: Int) {
        userPrefsRepo.setAutoSyncIntervalHours(hours)
        _autoSyncIntervalHours.value = hours
        // Applies the new interval right away, so shortening it can start a sync immediately.
        checkAndTriggerAutoSync() // Re-evaluates timer
    }

    /**
     * Read once at construction; later syncs do not update it here.
     */
    private val _lastSyncTimestamp = MutableStateFlow(userPrefsRepo.getLastSyncTimestamp())
    val lastSyncTimestamp: StateFlow<Long> = _lastSyncTimestamp.asStateFlow()

    fun triggerBackgroundSync(force: Boolean = false) {
        // Any referenced job blocks a new sync, even one already cancelled; stopLoading clears the
        // reference.
        if (_isSilentSyncing.value || activeSyncJob != null) return
        checkAndTriggerAutoSync(force)
    }

    fun checkAndTriggerAutoSync(force: Boolean = false) {
        // force skips the due check, so a sync runs whatever the interval or last sync time.
        if (!force && !userPrefsRepo.isSyncDue()) {
            android.util.Log.d("HomeViewModel", "AutoSync: Not due yet. Last sync was ${java.util.Date(userPrefsRepo.getLastSyncTimestamp())}")
            return
        }
        runSilentBackgroundSync()
    }

}
