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
import com.brisarix.player.data.local.db.AppDatabase
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.data.services.M3UService
import com.brisarix.player.data.services.SubscriptionService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the home screen's content, per-section filters, search and sort, and the scroll states, so
 * they survive navigation between the screens that share this ViewModel.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private var activeSyncJob: Job? = null

    private val subscriptionService = SubscriptionService.getInstance(application)
    private val m3uService = M3UService.getInstance()
    private val cacheManager = DataCacheManager(application)
    private val userPrefsRepo = UserPreferencesRepository(application)

    // UI State
    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading())
    val uiState: StateFlow<HomeUiState> = _uiState

    private val _watchHistory = MutableStateFlow<List<WatchProgressModel>>(emptyList())
    private val watchHistory: StateFlow<List<WatchProgressModel>> = _watchHistory
    private val _myList = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val myList: StateFlow<List<ChannelModel>> = _myList
    // Home screen sections
    private val _recentMovies = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val recentMovies: StateFlow<List<ChannelModel>> = _recentMovies
    private val _recentSeries = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val recentSeries: StateFlow<List<ChannelModel>> = _recentSeries
    private val _recommended = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val recommended: StateFlow<List<ChannelModel>> = _recommended
    private val _mostWatched = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val mostWatched: StateFlow<List<ChannelModel>> = _mostWatched

    private val _selectedTab = MutableStateFlow(0) 
    private val selectedTab: StateFlow<Int> = _selectedTab
    
    // Category Selection per Section
    private val _selectedMovieCategory = MutableStateFlow("All")
    private val selectedMovieCategory: StateFlow<String> = _selectedMovieCategory
    
    private val _selectedSeriesCategory = MutableStateFlow("All")
    private val selectedSeriesCategory: StateFlow<String> = _selectedSeriesCategory

    private val _selectedLiveCategory = MutableStateFlow("All")
    private val selectedLiveCategory: StateFlow<String> = _selectedLiveCategory

    // Independent Search Queries
    private val _liveSearchQuery = MutableStateFlow("")
    private val liveSearchQuery: StateFlow<String> = _liveSearchQuery
    
    private val _movieSearchQuery = MutableStateFlow("")
    private val movieSearchQuery: StateFlow<String> = _movieSearchQuery
    
    private val _seriesSearchQuery = MutableStateFlow("")
    private val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery

    private val _searchQuery = MutableStateFlow("")
    private val searchQuery: StateFlow<String> = _searchQuery

    // Global search: database search when an account is available, in-memory search otherwise
    private val searchResults: StateFlow<List<ChannelModel>> = searchQuery
        .transformLatest { query ->
            if (query.isEmpty()) {
                // An empty query returns at once without touching the database.
                emit(emptyList())
                return@transformLatest
            }
            
            // transformLatest cancels a still-running search when a newer query arrives, so only
            // the latest query's results are emitted.
            val credentials = getXtreamCreds()?.first
            if (credentials != null) {
                // Database search
                val dbResults = database.accountDataDao()
                    .searchGlobal(credentials.username, query)
                emit(dbResults.map { it.toModel() })
            } else {
                // In-memory search over the loaded content
                val state = _uiState.value
                if (state is HomeUiState.Success) {
                    val lower = query.lowercase()
                    // Results follow the order movies, then series, then live. lowercase() is
                    // locale-independent, so matching does not change with the device language.
                    emit((state.movies + state.series + state.live).filter {
                        it.name.lowercase().contains(lower)
                    })
                } else {
                    emit(emptyList())
                }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Kept in the ViewModel so the scroll position outlives the composable.
     */
    private val searchGridState = LazyGridState()

    // Sort Options
    enum class SortOption {
        DEFAULT, A_Z, Z_A, HIGHEST_RATING, NEWEST_YEAR
    }

    private val _movieSortOption = MutableStateFlow(SortOption.DEFAULT)
    private val movieSortOption: StateFlow<SortOption> = _movieSortOption
    private val _seriesSortOption = MutableStateFlow(SortOption.DEFAULT)
    private val seriesSortOption: StateFlow<SortOption> = _seriesSortOption

    private val _selectedLiveChannel = MutableStateFlow<ChannelModel?>(null)
    val selectedLiveChannel: StateFlow<ChannelModel?> = _selectedLiveChannel
    private val _lastFocusedMovieId = MutableStateFlow<String?>(null)
    val lastFocusedMovieId: StateFlow<String?> = _lastFocusedMovieId
    private val _lastFocusedSeriesId = MutableStateFlow<String?>(null)
    val lastFocusedSeriesId: StateFlow<String?> = _lastFocusedSeriesId
    
    // Persistent dashboard focus
    private val _lastFocusedDashboardItem = MutableStateFlow(1)
    private val lastFocusedDashboardItem: StateFlow<Int> = _lastFocusedDashboardItem

    // Debounced search queries (500ms)
    private val debouncedLiveSearchQuery = _liveSearchQuery.debounce(500L).flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    private val debouncedMovieSearchQuery = _movieSearchQuery.debounce(500L).flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    private val debouncedSeriesSearchQuery = _seriesSearchQuery.debounce(500L).flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    private val debouncedSearchQuery = _searchQuery.debounce(500L).flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /**
     * Opened on first use, which happens inside the flows once they are collected, not during
     * construction.
     */
    private val database: AppDatabase by lazy { AppDatabase.getDatabase(getApplication()) }

    // Filtered movies: category filter and sorting for short queries, database search
    // with an in-memory fallback for queries of three or more characters
    val filteredMovies: StateFlow<List<ChannelModel>> = combine(
        _uiState, _selectedMovieCategory, debouncedMovieSearchQuery, movieSortOption, myList
    ) { state, category, search, sort, myListItems ->
        try {
            // Until content has loaded, every section shows nothing rather than stale items.
            if (state !is HomeUiState.Success) return@combine emptyList()
            
            // Queries shorter than three characters count as no search. Category and sort apply
            // only here; longer queries ignore both.
            if (search.length < 3) {
                // Compared against the localized label. When it matches, the source becomes My
                // List filtered to movies and the category test below passes every item.
                val isFavorite = category == getApplication<Application>().getString(R.string.favorites)
                val source = if (isFavorite) myListItems.filter { it.type == "movie" } else state.movies
                // Both the literal "All" (the initial value) and the localized label select
                // everything.
                val resultList = source.filter { category == "All" || category == getApplication<Application>().getString(R.string.all) || isFavorite || it.categoryId == category }
                      .distinctBy { it.id }

                when (sort) {
                    SortOption.A_Z -> resultList.sortedBy { it.name }
                    SortOption.Z_A -> resultList.sortedByDescending { it.name }
                    // Sorting is stable, so items with equal ratings keep their source order.
                    SortOption.HIGHEST_RATING -> resultList.sortedByDescending { it.rating }
                    SortOption.NEWEST_YEAR -> resultList.sortedByDescending { it.year }
                    else -> resultList
                }
            } else {
                val credentials = getXtreamCreds()?.first
                if (credentials != null) {
                    // A failed database query counts as no result. Both failures and empty results
                    // fall back to matching names in memory, so a search never shows less than the
                    // loaded list holds.
                    val dbResult = try {
                        database.accountDataDao().searchByType(credentials.username, "movie", search).map { it.toModel() }
                    } catch (e: Exception) {
                        emptyList()
                    }
                    if (dbResult.isNotEmpty()) {
                        dbResult
                    } else {
                        state.movies.filter { it.name.contains(search, ignoreCase = true) }.distinctBy { it.id }
                    }
                } else {
                    state.movies.filter { it.name.contains(search, ignoreCase = true) }.distinctBy { it.id }
                }
            }
        } catch (e: Exception) {
            Log.e("HomeViewModel", "filteredMovies error: ${e.message}")
            emptyList()
        }
    }.flowOn(Dispatchers.Default)
     .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val filteredSeries: StateFlow<List<ChannelModel>> = combine(
        _uiState, _selectedSeriesCategory, debouncedSeriesSearchQuery, seriesSortOption, myList
    ) { state, category, search, sort, myListItems ->
        try {
            if (state !is HomeUiState.Success) return@combine emptyList()
            
            if (search.length < 3) {
                val isFavorite = category == getApplication<Application>().getString(R.string.favorites)
                val source = if (isFavorite) myListItems.filter { it.type == "series" } else state.series
                val resultList = source.filter { category == "All" || category == getApplication<Application>().getString(R.string.all) || isFavorite || it.categoryId == category }
                      .distinctBy { it.id }

                when (sort) {
                    SortOption.A_Z -> resultList.sortedBy { it.name }
                    SortOption.Z_A -> resultList.sortedByDescending { it.name }
                    SortOption.HIGHEST_RATING -> resultList.sortedByDescending { it.rating }
                    SortOption.NEWEST_YEAR -> resultList.sortedByDescending { it.year }
                    else -> resultList
                }
            } else {
                val credentials = getXtreamCreds()?.first
                if (credentials != null) {
                    val dbResult = try {
                        database.accountDataDao().searchByType(credentials.username, "series", search).map { it.toModel() }
                    } catch (e: Exception) {
                        emptyList()
                    }
                    if (dbResult.isNotEmpty()) {
                        dbResult
                    } else {
                        state.series.filter { it.name.contains(search, ignoreCase = true) }.distinctBy { it.id }
                    }
                } else {
                    state.series.filter { it.name.contains(search, ignoreCase = true) }.distinctBy { it.id }
                }
            }
        } catch (e: Exception) {
            Log.e("HomeViewModel", "filteredSeries error: ${e.message}")
            emptyList()
        }
    }.flowOn(Dispatchers.Default)
     .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Filtered live channels (no sorting)
    val filteredLive: StateFlow<List<ChannelModel>> = combine(
        _uiState, _selectedLiveCategory, debouncedLiveSearchQuery, myList
    ) { state, category, search, myListItems ->
        try {
            if (state !is HomeUiState.Success) return@combine emptyList()
            
            if (search.length < 3) {
                val isFavorite = category == getApplication<Application>().getString(R.string.favorites)
                // Live channels have no sort option; results keep the source order after
                // duplicates are removed.
                val source = if (isFavorite) myListItems.filter { it.type == "live" } else state.live
                source.filter { category == "All" || category == getApplication<Application>().getString(R.string.all) || isFavorite || it.categoryId == category }
                      .distinctBy { it.id }
            } else {
                val credentials = getXtreamCreds()?.first
                if (credentials != null) {
                    val dbResult = try {
                        database.accountDataDao().searchByType(credentials.username, "live", search).map { it.toModel() }
                    } catch (e: Exception) {
                        emptyList()
                    }
                    if (dbResult.isNotEmpty()) {
                        dbResult
                    } else {
                        state.live.filter { it.name.contains(search, ignoreCase = true) }.distinctBy { it.id }
                    }
                } else {
                    state.live.filter { it.name.contains(search, ignoreCase = true) }.distinctBy { it.id }
                }
            }
        } catch (e: Exception) {
            Log.e("HomeViewModel", "filteredLive error: ${e.message}")
            emptyList()
        }
    }.flowOn(Dispatchers.Default)
     .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _mediaDetail = MutableStateFlow<MediaDetailModel?>(null)
    private val mediaDetail: StateFlow<MediaDetailModel?> = _mediaDetail

    private val _syncProgress = MutableStateFlow<SyncProgress>(SyncProgress.Idle)
    private val syncProgress: StateFlow<SyncProgress> = _syncProgress

    private val _forceResyncRequested = MutableStateFlow(false)
    private val forceResyncRequested: StateFlow<Boolean> = _forceResyncRequested

    private val _isSilentSyncing = MutableStateFlow(false)
    val isSilentSyncing: StateFlow<Boolean> = _isSilentSyncing

    // Auto-Sync State
    private val _autoSyncEnabled = MutableStateFlow(userPrefsRepo.isAutoSyncEnabled())
    val autoSyncEnabled: StateFlow<Boolean> = _autoSyncEnabled
    private val _autoSyncIntervalHours = MutableStateFlow(userPrefsRepo.getAutoSyncIntervalHours())
    val autoSyncIntervalHours: StateFlow<Int> = _autoSyncIntervalHours
    private val _lastSyncTimestamp = MutableStateFlow(userPrefsRepo.getLastSyncTimestamp())
    val lastSyncTimestamp: StateFlow<Long> = _lastSyncTimestamp

    private val _epgList = MutableStateFlow<List<EpgProgramModel>>(emptyList())
    private val epgList: StateFlow<List<EpgProgramModel>> = _epgList
    private val _fullEpgMap = MutableStateFlow<Map<String, List<EpgProgramModel>>>(emptyMap())
    val fullEpgMap: StateFlow<Map<String, List<EpgProgramModel>>> = _fullEpgMap
    
    private val _isMoviesLoading = MutableStateFlow(false)
    private val isMoviesLoading: StateFlow<Boolean> = _isMoviesLoading
    private val _isSeriesLoading = MutableStateFlow(false)
    private val isSeriesLoading: StateFlow<Boolean> = _isSeriesLoading
    private val _isLiveLoading = MutableStateFlow(false)
    private val isLiveLoading: StateFlow<Boolean> = _isLiveLoading

    /**
     * Kotlin runs initializers in declaration order, so the properties declared below this block
     * are still unset while it runs. Anything loadInitialData or refreshUserLists reads
     * synchronously must be declared above it.
     */
    init {
        loadInitialData()
        refreshUserLists()
        
        // Check every hour whether an auto-sync is due
        viewModelScope.launch(Dispatchers.IO) {
            // The loop stops when viewModelScope is cancelled, because delay is cancellable. The
            // first check happens an hour after creation, not at startup.
            while (true) {
                // 60 × 60 × 1000 ms.
                delay(3_600_000) // 1 hour
                // Skips the run while a silent sync or another sync job is active, so two syncs
                // never overlap.
                if (userPrefsRepo.isSyncDue() && !_isSilentSyncing.value && activeSyncJob == null) {
                    runSilentBackgroundSync()
                }
            }
        }
    }

    // Cache State Management
    private val _liveCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    private val _movieCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    private val _seriesCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Written from background coroutines. Iterating it still requires synchronizing on the set
     * itself.
     */
    private val loadedCategories = Collections.synchronizedSet<String>(mutableSetOf<String>())

    // Scroll positions kept across navigation
    val homeListState = LazyListState()

    val moviesGridState = LazyGridState()
    val seriesGridState = LazyGridState()
    val liveListState = LazyListState()

    // Category Sidebar State (Preserved across Navigation)
    val moviesCategoryState = LazyListState()
    val seriesCategoryState = LazyListState()
    val liveCategoryState = LazyListState()

    /**
     * ConcurrentHashMap rejects null keys and values, so a detail is cached only under a non-null
     * id.
     */
    private val mediaDetailCache = ConcurrentHashMap<String, MediaDetailModel>()
}
