/*
 * Holds the content and screen state of a media player's home, movies, series and live tabs in
 * StateFlows that the UI collects. Content reaches _uiState from the local cache, from an M3U
 * playlist or from an Xtream-style account. startFullSync fetches categories and streams, stores
 * them in the cache and the Room database, then publishes them; runSilentBackgroundSync repeats
 * that without progress reporting. The filtered and search lists are derived by combining _uiState
 * with each tab's category, debounced query, sort option and favourites. The category maps,
 * loadedCategories, mediaDetailCache and cachedCredentials are shared with helper classes that
 * receive this view model, and activeSyncJob and backgroundSyncJob keep the two kinds of sync from
 * overlapping.
 */
package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Base64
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
import com.brisarix.player.data.models.EpisodeModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.SeasonModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.data.models.sanitizeMediaId
import com.brisarix.player.data.services.M3UService
import com.brisarix.player.data.services.SubscriptionService
import com.brisarix.player.data.services.XtreamDataSyncer
import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.utils.DiagnosticsManager
import com.brisarix.player.utils.LogLevel
import com.brisarix.player.utils.XtreamCredentials
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every string lookup and every cache, preference and database helper is built from the
 * Application rather than an Activity, so this object can outlive the screens that use it.
 */
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Job of the user-started full sync. It is non-null while startFullSync runs and is cleared in
     * that job's finally block; the hourly loop, triggerBackgroundSync and runSilentBackgroundSync
     * all check it so that a silent sync does not start beside it.
     */
    private var activeSyncJob: Job? = null

    internal val subscriptionService = SubscriptionService.getInstance(application)
    private val m3uService = M3UService.getInstance()
    internal val cacheManager = DataCacheManager(application)
    internal val userPrefsRepo = UserPreferencesRepository(application)
    /**
     * Set by activateDemoMode and never reset in this class; while it is true, refreshData and
     * startFullSync return at once and leave the demo lists in place.
     */
    var isDemoMode = false
        private set
    /**
     * Only isActive is checked, so a finished job still referenced here does not block the next
     * silent run.
     */
    private var backgroundSyncJob: Job? = null
    /**
     * Last credentials parsed by getXtreamCreds. getCatchupUrl reads it without suspending, so it
     * stays null until getXtreamCreds has run once with an Xtream URL; a later M3U URL does not
     * clear it.
     */
    private var cachedCredentials: com.brisarix.player.utils.XtreamCredentials? = null
    /**
     * fetchEpg cancels this job before starting a new request, so only the most recently requested
     * channel's guide is published.
     */
    private var epgFetchJob: Job? = null

    // UI State
    internal val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading())
    /**
     * _uiState stays internal because helper classes that receive this view model write it
     * directly; screens only read this view.
     */
    val uiState: StateFlow<HomeUiState> = _uiState

    /**
     * refreshUserLists refills both lists together from the preference repository;
     * saveNextEpisode, toggleFavorite, addToMyList and removeFromMyList each end by calling it.
     */
    private val _watchHistory = MutableStateFlow<List<WatchProgressModel>>(emptyList())
    val watchHistory: StateFlow<List<WatchProgressModel>> = _watchHistory
    /**
     * Also feeds the filtered flows: when the favourites category is selected, a tab shows the
     * myList items of its own type instead of its normal content.
     */
    private val _myList = MutableStateFlow<List<ChannelModel>>(emptyList())
    val myList: StateFlow<List<ChannelModel>> = _myList
    // Home screen sections
    internal val _recentMovies = MutableStateFlow<List<ChannelModel>>(emptyList())
    /**
     * The four home sections are written by the sync result helpers and emptied by
     * clearInMemoryState; no code in this class derives them from _uiState.
     */
    val recentMovies: StateFlow<List<ChannelModel>> = _recentMovies
    internal val _recentSeries = MutableStateFlow<List<ChannelModel>>(emptyList())
    val recentSeries: StateFlow<List<ChannelModel>> = _recentSeries
    internal val _recommended = MutableStateFlow<List<ChannelModel>>(emptyList())
    val recommended: StateFlow<List<ChannelModel>> = _recommended
    internal val _mostWatched = MutableStateFlow<List<ChannelModel>>(emptyList())
    val mostWatched: StateFlow<List<ChannelModel>> = _mostWatched

    /**
     * The index of the selected top-level tab, stored as given by setSelectedTab.
     */
    private val _selectedTab = MutableStateFlow(0) 
    val selectedTab: StateFlow<Int> = _selectedTab
    
    // Category Selection per Section
    private val _selectedMovieCategory = MutableStateFlow("All")
    /**
     * Holds a category name, not an ID. It is "All", the localised all or favourites label, or a
     * name that matches ChannelModel.categoryId, which the parse functions fill with the category
     * name.
     */
    val selectedMovieCategory: StateFlow<String> = _selectedMovieCategory
    
    private val _selectedSeriesCategory = MutableStateFlow("All")
    val selectedSeriesCategory: StateFlow<String> = _selectedSeriesCategory

    private val _selectedLiveCategory = MutableStateFlow("All")
    val selectedLiveCategory: StateFlow<String> = _selectedLiveCategory

    // Independent Search Queries
    private val _liveSearchQuery = MutableStateFlow("")
    /**
     * The raw per-tab query text, updated on every call to its setter; the filtered flows read the
     * debounced copies declared further down.
     */
    val liveSearchQuery: StateFlow<String> = _liveSearchQuery
    
    private val _movieSearchQuery = MutableStateFlow("")
    val movieSearchQuery: StateFlow<String> = _movieSearchQuery
    
    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery

    /**
     * The global search screen's query; searchResults reads this flow directly through
     * transformLatest.
     */
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    // Global search (three characters or more): database search when an account is available,
    // in-memory search otherwise or when the database finds nothing
    val searchResults: StateFlow<List<ChannelModel>> = searchQuery
        .transformLatest { query ->
            GlobalSearchTransform(this@HomeViewModel)(this, query)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Created once so the global search grid keeps its scroll offset for as long as the view model
     * lives.
     */
    val searchGridState = LazyGridState()

    // Sort Options
    enum class SortOption {
        // DEFAULT leaves the list in source order; the other values select the sortedBy calls in
        // filteredMovies and filteredSeries on the name, rating and year fields.
        DEFAULT, A_Z, Z_A, HIGHEST_RATING, NEWEST_YEAR
    }

    /**
     * filteredMovies and filteredSeries ignore the sort choice while the query is three characters
     * or longer.
     */
    private val _movieSortOption = MutableStateFlow(SortOption.DEFAULT)
    val movieSortOption: StateFlow<SortOption> = _movieSortOption
    private val _seriesSortOption = MutableStateFlow(SortOption.DEFAULT)
    val seriesSortOption: StateFlow<SortOption> = _seriesSortOption

    /**
     * Only set through setSelectedLiveChannel and exposed; no other code in this class reads it.
     */
    private val _selectedLiveChannel = MutableStateFlow<ChannelModel?>(null)
    val selectedLiveChannel: StateFlow<ChannelModel?> = _selectedLiveChannel
    /**
     * IDs reported by the screens through setLastFocusedMovie and setLastFocusedSeries, kept here
     * so that they survive navigation away from the grid.
     */
    private val _lastFocusedMovieId = MutableStateFlow<String?>(null)
    val lastFocusedMovieId: StateFlow<String?> = _lastFocusedMovieId
    private val _lastFocusedSeriesId = MutableStateFlow<String?>(null)
    val lastFocusedSeriesId: StateFlow<String?> = _lastFocusedSeriesId
    
    // Persistent dashboard focus
    private val _lastFocusedDashboardItem = MutableStateFlow(1)
    /**
     * Starts at index 1, not 0, so the second dashboard item is the initial focus target until a
     * screen reports another index.
     */
    val lastFocusedDashboardItem: StateFlow<Int> = _lastFocusedDashboardItem

    // Debounced search queries (500ms)
    private val debouncedLiveSearchQuery = _liveSearchQuery.debounce(500L).flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    /**
     * Each debounce emits only after 500 ms pass without a new value. WhileSubscribed(5000) keeps
     * the upstream alive for 5 s after the last collector leaves, so a brief recomposition does
     * not restart the timer.
     */
    private val debouncedMovieSearchQuery = _movieSearchQuery.debounce(500L).flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    private val debouncedSeriesSearchQuery = _seriesSearchQuery.debounce(500L).flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    private val debouncedSearchQuery = _searchQuery.debounce(500L).flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /**
     * Lazy, so AppDatabase.getDatabase is only called on first use: a search of three or more
     * characters or a sync reload.
     */
    internal val database: AppDatabase by lazy { AppDatabase.getDatabase(getApplication()) }

    // Filtered movies: category filter and sorting for short queries, database search
    // with an in-memory fallback for queries of three or more characters
    val filteredMovies: StateFlow<List<ChannelModel>> = combine(
        _uiState, _selectedMovieCategory, debouncedMovieSearchQuery, movieSortOption, myList
    ) { state, category, search, sort, myListItems ->
        try {
            // Any state other than Success, including Loading during a resync, yields an empty
            // list rather than keeping the previous result.
            if (state !is HomeUiState.Success) return@combine emptyList()
            
            // Queries shorter than three characters, including the empty query, use category
            // filtering and sorting; longer queries ignore the category, the sort and favourites.
            // For example, "ab" keeps an Action category filter, while "abc" searches every movie.
            if (search.length < 3) {
                // Compared with the localised favourites label, so the category value must be
                // exactly the string the UI shows.
                val isFavorite = category == getApplication<Application>().getString(R.string.favorites)
                val source = if (isFavorite) myListItems.filter { it.type == "movie" } else state.movies
                // Favourites skip the category test because the source is already myList;
                // distinctBy keeps the first item for each ID.
                val resultList = source.filter { category == "All" || category == getApplication<Application>().getString(R.string.all) || isFavorite || it.categoryId == category }
                      .distinctBy { it.id }

                // Kotlin's sortedBy and sortedByDescending are stable, so items with equal keys
                // keep their source order.
                when (sort) {
                    SortOption.A_Z -> resultList.sortedBy { it.name }
                    SortOption.Z_A -> resultList.sortedByDescending { it.name }
                    SortOption.HIGHEST_RATING -> resultList.sortedByDescending { it.rating }
                    SortOption.NEWEST_YEAR -> resultList.sortedByDescending { it.year }
                    else -> resultList
                }
            } else {
                // Credentials are resolved again for every long query, which may read preferences
                // or call fetchPlaylists. Only the username is used, to limit the database search
                // to this account.
                val credentials = getXtreamCreds()?.first
                if (credentials != null) {
                    // A database failure is treated like an empty result, so the in-memory name
                    // match still runs.
                    val dbResult = try {
                        database.accountDataDao().searchByType(credentials.username, "movie", search).map { it.toModel() }
                    } catch (e: Exception) {
                        emptyList()
                    }
                    // The database result is used as returned: it is not deduplicated, not sorted
                    // and not limited to state.movies.
                    if (dbResult.isNotEmpty()) {
                        dbResult
                    } else {
                        state.movies.filter { it.name.contains(search, ignoreCase = true) }.distinctBy { it.id }
                    }
                } else {
                    // Without Xtream credentials, as with an M3U playlist, only the movies already
                    // loaded are searched, by case-insensitive substring.
                    state.movies.filter { it.name.contains(search, ignoreCase = true) }.distinctBy { it.id }
                }
            }
        } catch (e: Exception) {
            // Any failure publishes an empty list instead of ending the flow, so later inputs
            // still recompute.
            Log.e("HomeViewModel", "filteredMovies error: ${e.message}")
            emptyList()
        }
    }.flowOn(Dispatchers.Default)
     .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Follows the same rules as filteredMovies, applied to state.series, to favourites of type
     * "series" and to the "series" database search.
     */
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
            // Live channels use the same split between short and long queries; a short query keeps
            // the order of state.live or of myList after deduplication.
            if (state !is HomeUiState.Success) return@combine emptyList()
            
            if (search.length < 3) {
                val isFavorite = category == getApplication<Application>().getString(R.string.favorites)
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

    /**
     * fetchMediaDetails sets this from mediaDetailCache, or clears it to null before loading, so
     * null means that a load is pending or has not been requested.
     */
    internal val _mediaDetail = MutableStateFlow<MediaDetailModel?>(null)
    val mediaDetail: StateFlow<MediaDetailModel?> = _mediaDetail

    /**
     * loadInitialData sets Idle when a sync is needed. startFullSync reports Syncing with a
     * message and a fraction from 0 to 1, then Success or Error.
     */
    private val _syncProgress = MutableStateFlow<SyncProgress>(SyncProgress.Idle)
    val syncProgress: StateFlow<SyncProgress> = _syncProgress

    /**
     * forceResync raises this flag and only clearForceResyncFlag lowers it, so whatever reacts to
     * it must call that method to avoid acting twice.
     */
    private val _forceResyncRequested = MutableStateFlow(false)
    val forceResyncRequested: StateFlow<Boolean> = _forceResyncRequested

    /**
     * True only inside runSilentBackgroundSync's coroutine; its finally block resets it after
     * early returns and errors as well.
     */
    private val _isSilentSyncing = MutableStateFlow(false)
    val isSilentSyncing: StateFlow<Boolean> = _isSilentSyncing

    // Auto-Sync State
    private val _autoSyncEnabled = MutableStateFlow(userPrefsRepo.isAutoSyncEnabled())
    /**
     * Seeded from preferences at construction. The setters write the repository first and the flow
     * second, so the two agree.
     */
    val autoSyncEnabled: StateFlow<Boolean> = _autoSyncEnabled
    private val _autoSyncIntervalHours = MutableStateFlow(userPrefsRepo.getAutoSyncIntervalHours())
    val autoSyncIntervalHours: StateFlow<Int> = _autoSyncIntervalHours
    /**
     * Epoch milliseconds from System.currentTimeMillis, written by both sync paths;
     * getLastSyncTime treats 0 or less as no recorded sync.
     */
    private val _lastSyncTimestamp = MutableStateFlow(userPrefsRepo.getLastSyncTimestamp())
    val lastSyncTimestamp: StateFlow<Long> = _lastSyncTimestamp

    /**
     * The short EPG of the channel last passed to fetchEpg. It is emptied at the start of each
     * fetch, so the previous channel's programmes do not remain under the new one.
     */
    internal val _epgList = MutableStateFlow<List<EpgProgramModel>>(emptyList())
    val epgList: StateFlow<List<EpgProgramModel>> = _epgList
    /**
     * Filled through runFetchAllEpg's path and emptied by clearInMemoryState.
     */
    internal val _fullEpgMap = MutableStateFlow<Map<String, List<EpgProgramModel>>>(emptyMap())
    val fullEpgMap: StateFlow<Map<String, List<EpgProgramModel>>> = _fullEpgMap
    
    /**
     * Loading flags per content type. startFullSync's finally block and activateDemoMode set all
     * three to false.
     */
    internal val _isMoviesLoading = MutableStateFlow(false)
    val isMoviesLoading: StateFlow<Boolean> = _isMoviesLoading
    internal val _isSeriesLoading = MutableStateFlow(false)
    val isSeriesLoading: StateFlow<Boolean> = _isSeriesLoading
    internal val _isLiveLoading = MutableStateFlow(false)
    val isLiveLoading: StateFlow<Boolean> = _isLiveLoading

    /**
     * Kotlin runs property initializers and init blocks in textual order, so the fields declared
     * after this block (category maps, loadedCategories, list states, mediaDetailCache) are not
     * yet set while it runs.
     */
    init {
        loadInitialData()
        refreshUserLists()
        
        // Check every hour whether an auto-sync is due
        viewModelScope.launch(Dispatchers.IO) {
            // The first check comes one hour after construction, not at start. The loop ends when
            // viewModelScope is cancelled, because delay is cancellable.
            while (true) {
                delay(3_600_000) // 1 hour
                // Skips this tick when a silent or user sync is already running;
                // runSilentBackgroundSync repeats both checks itself.
                if (userPrefsRepo.isSyncDue() && !_isSilentSyncing.value && activeSyncJob == null) {
                    runSilentBackgroundSync()
                }
            }
        }
    }

    // Cache State Management
    internal val _liveCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * The category maps run name → ID, the inverse of buildCategoryMap's output. Both sync paths
     * replace all three, saving each to cacheManager before updating the flow.
     */
    internal val _movieCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    internal val _seriesCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    /**
     * Keys have the form "<type>_<category name>", e.g. "movie_Action". A key that is present
     * makes loadStreamsByCategory and the sample loader skip that category. The set is
     * synchronized because coroutines on IO can add keys at the same time.
     */
    internal val loadedCategories = Collections.synchronizedSet<String>(mutableSetOf<String>())

    // Scroll positions kept across navigation
    val homeListState = LazyListState()

    /**
     * setSelectedMovieCategory scrolls this grid back to the top; the series and live setters do
     * the same with their own states.
     */
    val moviesGridState = LazyGridState()
    val seriesGridState = LazyGridState()
    val liveListState = LazyListState()

    // Category Sidebar State (Preserved across Navigation)
    val moviesCategoryState = LazyListState()
    val seriesCategoryState = LazyListState()
    val liveCategoryState = LazyListState()

    /**
     * Keyed by the media ID with any "_ep_" suffix removed and then sanitised, as
     * fetchMediaDetails computes it. A ConcurrentHashMap allows access from more than one thread.
     */
    internal val mediaDetailCache = ConcurrentHashMap<String, MediaDetailModel>()


    /**
     * Cancellation reaches the sync at its next suspension point, and its finally block then
     * clears the loading flags and the job reference.
     */
    fun stopLoading() {
        activeSyncJob?.cancel()
        activeSyncJob = null
    }

    fun setMovieSortOption(option: SortOption) { _movieSortOption.value = option }

    fun setSeriesSortOption(option: SortOption) { _seriesSortOption.value = option }

    fun setSelectedLiveChannel(channel: ChannelModel?) { _selectedLiveChannel.value = channel }

    fun setLastFocusedMovie(id: String) { _lastFocusedMovieId.value = id }

    fun setLastFocusedSeries(id: String) { _lastFocusedSeriesId.value = id }

    fun setLastFocusedDashboardItem(index: Int) {
        _lastFocusedDashboardItem.value = index
    }

    /**
     * Replaces the content with fixed demo lists. isDemoMode is set first so that later calls to
     * refreshData and startFullSync return without touching the state.
     */
    fun activateDemoMode() {
        isDemoMode = true
        // The job is cancelled but stays referenced
        activeSyncJob?.cancel()
        // Runs on viewModelScope's main dispatcher; building the lists is cheap, and updateUiState
        // moves the state work to Dispatchers.Default.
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
            // Status, expiry and plan come from localised strings, next to a fixed mac entry.
            val mockSubInfo = mapOf(
                "status" to getApplication<Application>().getString(R.string.demo_mode),
                "expiry" to getApplication<Application>().getString(R.string.unlimited),
                "plan" to getApplication<Application>().getString(R.string.premium_demo),
                "mac" to "00:11:22:33:44:55"
            )
            
            // Loading flags and progress are settled before the state update, so observers see a
            // finished sync before the demo lists arrive.
            _isMoviesLoading.value = false
            _isSeriesLoading.value = false
            _isLiveLoading.value = false
            _syncProgress.value = SyncProgress.Success
            
            updateUiState(mockLive, mockMovies, mockSeries, mockSubInfo)
        }
    }

    /**
     * Clearing the completed flag makes the next loadInitialData take the sync branch even when
     * the URL has not changed. Raising the flag is left for a collector to act on.
     */
    fun forceResync() {
        viewModelScope.launch {
            userPrefsRepo.setSyncCompleted(false)
            _syncProgress.value = SyncProgress.Idle
            _forceResyncRequested.value = true
        }
    }

    fun clearForceResyncFlag() { _forceResyncRequested.value = false }

    /**
     * Prefers the sync timestamp and falls back to the last load time when that is 0 or negative;
     * 0 from both gives null. The pattern is fixed with the US locale and uses the device time
     * zone.
     */
    fun getLastSyncTime(): String? {
        val rawTimestamp = userPrefsRepo.getLastSyncTimestamp().takeIf { it > 0 }
            ?: userPrefsRepo.getLastLoadTime()
        if (rawTimestamp == 0L) return null
        return try {
            val date = java.util.Date(rawTimestamp)
            java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(date)
        } catch (e: Exception) { null }

    }

    /**
     * Turning auto-sync on checks at once whether a sync is due instead of waiting for the hourly
     * tick; turning it off only stores the flag.
     */
    fun setAutoSyncEnabled(enabled: Boolean) {
        userPrefsRepo.setAutoSyncEnabled(enabled)
        _autoSyncEnabled.value = enabled
        if (enabled) checkAndTriggerAutoSync()
    }

    /**
     * Re-checks only after the new interval is saved, so isSyncDue sees the new value.
     */
    fun setAutoSyncIntervalHours(hours: Int) {
        userPrefsRepo.setAutoSyncIntervalHours(hours)
        _autoSyncIntervalHours.value = hours
        checkAndTriggerAutoSync() // Re-evaluates timer
    }

    /**
     * Unlike checkAndTriggerAutoSync, this refuses to start while any sync is running; force only
     * skips the due check.
     */
    fun triggerBackgroundSync(force: Boolean = false) {
        if (_isSilentSyncing.value || activeSyncJob != null) return
        checkAndTriggerAutoSync(force)
    }

    /**
     * Without force, a sync that isSyncDue reports as not due is only logged.
     * runSilentBackgroundSync applies its own overlap checks in either case.
     */
    fun checkAndTriggerAutoSync(force: Boolean = false) {
        if (!force && !userPrefsRepo.isSyncDue()) {
            android.util.Log.d("HomeViewModel", "AutoSync: Not due yet. Last sync was ${java.util.Date(userPrefsRepo.getLastSyncTimestamp())}")
            return
        }
        runSilentBackgroundSync()
    }

    /**
     * Starts one async per category for all three kinds inside the caller's coroutineScope, so
     * every request runs at once. Entries are name → ID pairs, and the IdToName maps turn each
     * stream's category_id back into a name. After all loads finish, results are cached, appended
     * to the state and passed to InitialSampleStreamsBlock on Main.
     */
    private suspend fun CoroutineScope.loadInitialSampleStreamsBody(
        movieCategoryEntries: List<Map.Entry<String, String>>,
        seriesCategoryEntries: List<Map.Entry<String, String>>,
        liveCategoryEntries: List<Map.Entry<String, String>>,
        xtreamService: XtreamService,
        baseUrl: String,
        creds: XtreamCredentials,
        liveIdToName: Map<String, String>,
        movieIdToName: Map<String, String>,
        seriesIdToName: Map<String, String>
    ) {
        // Load movie categories in parallel
        val movieDeferred: List<Deferred<List<ChannelModel>>> = movieCategoryEntries.map { (catName, catId) ->
            async {
                // Each movie category has its own try, so one failed request yields an empty list
                // for that category only.
                try {
                    val key = "movie_$catName"
                    // A category that is already loaded, for example through loadStreamsByCategory
                    // under the same key, is skipped and adds nothing.
                    if (loadedCategories.contains(key)) return@async emptyList()

                    val list = xtreamService.fetchVodStreamsByCategory(baseUrl, creds.username, creds.password, catId)
                    val items = parseMovies(list, movieIdToName, baseUrl, creds)

                    // The per-category cache is written before the key is marked, so a failed save
                    // leaves the key unmarked and the category can be loaded later.
                    cacheManager.saveCategoryStreams("movie", catId, items)
                    loadedCategories.add(key)
                    items
                } catch (e: Exception) {
                    Log.e("HomeViewModel", "Auto-load movie cat failed: ${e.message}")
                    emptyList()
                }
            }
        }

        // Load series categories in parallel
        val seriesDeferred: List<Deferred<List<ChannelModel>>> = seriesCategoryEntries.map { (catName, catId) ->
            async {
                try {
                    val key = "series_$catName"
                    if (loadedCategories.contains(key)) return@async emptyList()

                    val list = xtreamService.fetchSeriesByCategory(baseUrl, creds.username, creds.password, catId)
                    val items = parseSeries(list, seriesIdToName, baseUrl, creds)

                    cacheManager.saveCategoryStreams("series", catId, items)
                    loadedCategories.add(key)
                    items
                } catch (e: Exception) {
                    Log.e("HomeViewModel", "Auto-load series cat failed: ${e.message}")
                    emptyList()
                }
            }
        }

        // Load live categories in parallel
        val liveDeferred: List<Deferred<List<ChannelModel>>> = liveCategoryEntries.map { (catName, catId) ->
            async {
                // Live categories go through LiveCategoryLoader, which receives this view model
                // and the ID → name map.
                LiveCategoryLoader(
                    xtreamService, baseUrl, creds, catId,
                    catName, this@HomeViewModel, liveIdToName
                ).load()
            }
        }

        // Wait for all parallel results
        val allMovies = movieDeferred.flatMap { it.await() }
        // Awaiting in order still lets all requests run concurrently; the total wait is that of
        // the slowest category.
        val allSeries = seriesDeferred.flatMap { it.await() }
        val allLive = liveDeferred.flatMap { it.await() }

        Log.d("HomeViewModel", "Auto-loaded: ${allMovies.size} movies, ${allSeries.size} series, ${allLive.size} live")

        // Save all to cache
        if (allMovies.isNotEmpty()) cacheManager.saveMovies(allMovies)
        // An empty result skips both the cache write and the state append, so a sample that failed
        // entirely leaves the earlier cached lists as they were.
        if (allSeries.isNotEmpty()) cacheManager.saveSeries(allSeries)
        if (allLive.isNotEmpty()) cacheManager.saveLiveChannels(allLive)

        // Update state
        if (allMovies.isNotEmpty()) appendStreamsToState("movie", allMovies)
        if (allSeries.isNotEmpty()) appendStreamsToState("series", allSeries)
        if (allLive.isNotEmpty()) appendStreamsToState("live", allLive)

        // Runs on Main after the state appends and receives only the movie and series samples.
        withContext(Dispatchers.Main) { InitialSampleStreamsBlock(allMovies, allSeries, this@HomeViewModel).run() }
    }


    /**
     * Runs a background sync (no UI loading indicators) for Xtream accounts.
     * Refreshes the categories, syncs all data and reloads the home content.
     * Without credentials the sync is skipped but still recorded as completed.
     */
    private fun runSilentBackgroundSync() {
        // A silent sync that is still running wins, and a second call does nothing.
        if (backgroundSyncJob?.isActive == true) return
        // Don't overlap with user-triggered sync
        if (activeSyncJob?.isActive == true) return

        // Runs on IO. The category requests below are children of this job, so cancelling it
        // cancels them too.
        backgroundSyncJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                _isSilentSyncing.value = true
                Log.d("HomeViewModel", "Silent AutoSync started...")

                // With no playlist URL the run ends before the timestamp is written; the finally
                // block still clears isSilentSyncing.
                val (creds, url) = getXtreamCreds() ?: return@launch
                if (url.isNullOrEmpty()) return@launch
                // Only used on the Xtream branch; it is empty for M3U playlists.
                val base = creds?.baseUrl ?: ""

                if (creds != null) {
                    // Fetch categories
                    val service = XtreamService()
                    // The three category lists are requested at once and then awaited in turn.
                    val liveCatsDeferred = async { loadLiveCategories(service, base, creds) }
                    val vodCatsDeferred = async { loadVodCategories(service, base, creds) }
                    val seriesCatsDeferred = async { loadSeriesCategories(service, base, creds) }

                    val lCats = liveCatsDeferred.await()
                    val mCats = vodCatsDeferred.await()
                    val sCats = seriesCatsDeferred.await()

                    // buildCategoryMap returns ID → name; the inverted maps are name → ID, the
                    // form that is cached and held in the category flows. Duplicate names
                    // collapse, and the last ID read wins.
                    val liveCatMap = buildCategoryMap(lCats)
                    val movieCatMap = buildCategoryMap(mCats)
                    val seriesCatMap = buildCategoryMap(sCats)

                    val newLiveNameToId = liveCatMap.entries.associate { it.value to it.key }
                    val newMovieNameToId = movieCatMap.entries.associate { it.value to it.key }
                    val newSeriesNameToId = seriesCatMap.entries.associate { it.value to it.key }

                    cacheManager.saveCategoryMap("live", newLiveNameToId)
                    cacheManager.saveCategoryMap("movie", newMovieNameToId)
                    cacheManager.saveCategoryMap("series", newSeriesNameToId)

                    _liveCategoryMap.value = newLiveNameToId
                    _movieCategoryMap.value = newMovieNameToId
                    _seriesCategoryMap.value = newSeriesNameToId

                    // Full streams sync
                    val syncer = XtreamDataSyncer(getApplication())
                    // Progress reports are discarded here; only startFullSync forwards them to
                    // syncProgress.
                    syncer.syncAllData(creds, base) { _, _ -> }

                    // Reload fresh data into HomeScreen state
                    val dao = database.accountDataDao()
                    val acc = creds.username
                    // Reloads this account's newest 50 movies, 50 series and 100 live channels
                    // from Room, the same limits startFullSync uses.
                    val movies = dao.getRecentAdded(acc, "movie", 50).map { it.toModel() }
                    val series = dao.getRecentAdded(acc, "series", 50).map { it.toModel() }
                    val channels = dao.getRecentAdded(acc, "live", 100).map { it.toModel() }

                    // Recommended is a random pick of up to 15 rated movies and series, so each
                    // sync can show a different set.
                    val freshRecommended = (movies + series).filter { !it.rating.isNullOrEmpty() }.shuffled().take(15)
                    // Ordered by the rating field, whereas startFullSync orders its latest row by
                    // addedAt.
                    val highestRated = (movies + series).sortedByDescending { it.rating }.take(15)

                    val allStr = getApplication<Application>().getString(R.string.all)
                    // Category names are deduplicated and sorted alphabetically for the sidebars.
                    val movieCategories = movieCatMap.values.distinct().sorted()
                    val seriesCategories = seriesCatMap.values.distinct().sorted()
                    val channelCategories = liveCatMap.values.distinct().sorted()

                    // applyBackgroundSync runs on Main, so its state writes are ordered with the
                    // other main-thread updates.
                    withContext(Dispatchers.Main) {
                        applyBackgroundSync(freshRecommended, highestRated, movies, series, channels, allStr, movieCategories, seriesCategories, channelCategories)
                    }
                }

                // Reached after an Xtream reload and for M3U playlists; an exception skips it, so
                // the last sync time only advances when the run completes.
                val now = System.currentTimeMillis()
                userPrefsRepo.setLastSyncTimestamp(now)
                _lastSyncTimestamp.value = now
                Log.d("HomeViewModel", "Silent AutoSync completed successfully at ${Date(now)}")
            } catch (e: Exception) {
                // Errors are only logged; unlike startFullSync, this path never changes
                // syncProgress.
                Log.w("HomeViewModel", "Silent AutoSync encountered an error: ${e.message}")
            } finally {
                _isSilentSyncing.value = false
            }
        }
    }

    /**
     * Each call launches its own coroutine on the main dispatcher, and whichever finishes last
     * decides the published values.
     */
    fun refreshUserLists() {
        viewModelScope.launch {
            _watchHistory.value = userPrefsRepo.getContinueWatching()
            _myList.value = userPrefsRepo.getMyList()
        }
    }

    fun saveWatchProgress(channel: ChannelModel, position: Long, duration: Long) {
        viewModelScope.launch {
            // Saves, or moves a finished episode on to the next one, then reloads the lists.
            SaveWatchProgressAction(channel, duration, position, this@HomeViewModel).run()
        }
    }

    fun saveNextEpisode(nextEpChannel: ChannelModel) {
        viewModelScope.launch {
            userPrefsRepo.saveNextEpisode(nextEpChannel)
            refreshUserLists()
        }
    }

    /**
     * Membership is read from the repository rather than from _myList, so toggling works before
     * refreshUserLists has filled the list.
     */
    fun toggleFavorite(channel: ChannelModel) {
        viewModelScope.launch {
            if (userPrefsRepo.isInMyList(channel)) {
                userPrefsRepo.removeFromMyList(channel)
            } else {
                userPrefsRepo.addToMyList(channel)
            }
            refreshUserLists()
        }
    }

    /**
     * Reads the in-memory _myList and matches both ID and type, so a movie and a live channel with
     * the same ID stay distinct. It returns false until refreshUserLists has loaded the list.
     */
    fun isFavorite(channel: ChannelModel): Boolean {
        return _myList.value.any { it.id == channel.id && it.type == channel.type }
    }

    fun reloadContent() {
        loadInitialData()
    }

    fun loadInitialData() {
        viewModelScope.launch {
            val lastUrl = userPrefsRepo.getLastSyncedPlaylistUrl()
            val hasCache = cacheManager.hasCachedData()
            val syncCompleted = userPrefsRepo.isSyncCompleted()
            val creds = getXtreamCreds()
            // creds holds the whole Pair here: second is the playlist URL for both kinds of
            // source, and first is non-null only for an Xtream URL.
            val xtreamUrl = creds?.second
            val isXtream = creds?.first != null

            // A sync is needed when a playlist URL is known and it changed, nothing is cached, or the last sync did not finish
            if (xtreamUrl == null || (lastUrl == xtreamUrl && (isXtream || hasCache) && syncCompleted)) {
                // Worked cases: no URL at all, or the same Xtream URL after a completed sync,
                // reads the cache; the same M3U URL reads the cache only when something is cached;
                // every other case leaves syncProgress at Idle so that a sync can be started.
                Log.d("HomeViewModel", "LoadInitialData: Using cached data.")
                refreshData()
            } else {
                Log.d("HomeViewModel", "LoadInitialData: Sync needed. New URL: ${lastUrl != xtreamUrl}, No Cache: ${!hasCache}, isXtream: $isXtream")
                // Setting Idle is the only signal given; the sync itself is started through
                // startFullSync.
                _syncProgress.value = SyncProgress.Idle
            }
        }
    }

    private fun refreshData() {
        // In demo mode the cache is never read and the uiState keeps its current value, also when demo
        // mode begins while a refresh is under way (the refresh then publishes nothing).
        if (isDemoMode) return
        viewModelScope.launch {
            _uiState.value = HomeUiState.Loading("Loading content from cache...")
            // refreshDataRoutine reads the cache off the main thread; the Loading message stays
            // until it publishes a result.
            withContext(Dispatchers.IO) {
                refreshDataRoutine()
            }
        }
    }

    /**
     * Cancels any earlier user sync, then runs on IO and reports every step through syncProgress;
     * the M3U and Xtream sources take separate branches.
     */
    fun startFullSync() {
        if (isDemoMode) return
        activeSyncJob?.cancel()
        activeSyncJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                _syncProgress.value = SyncProgress.Syncing("Initializing data synchronization...", 0.05f)
                
                val (creds, serverUrl) = getXtreamCreds() ?: return@launch
                // An empty URL becomes an Error state, through the catch block, with the localised
                // missing-credentials message.
                if (serverUrl.isNullOrEmpty()) {
                    throw Exception(getApplication<Application>().getString(R.string.error_credentials_missing))
                }
                
                // The base URL is empty on the M3U path, where it goes unused.
                val baseUrl = creds?.baseUrl ?: ""
                
                userPrefsRepo.saveLastSyncedPlaylistUrl(serverUrl)

                if (creds == null) {
                    // M3U flow: Fetch and parse, then cache
                    _syncProgress.value = SyncProgress.Syncing("Parsing M3U playlist...", 0.3f)
                    // M3U entries are split by their type field, and entries of any other type are
                    // dropped.
                    val parsedData = m3uService.fetchAndParse(serverUrl)
                    val categorizedLive = parsedData.filter { it.type == "live" }
                    val categorizedVod = parsedData.filter { it.type == "movie" }
                    val categorizedSeries = parsedData.filter { it.type == "series" }

                    // All three lists are saved even when empty, unlike the sample loader, which
                    // skips empty results.
                    cacheManager.saveLiveChannels(categorizedLive)
                    cacheManager.saveMovies(categorizedVod)
                    cacheManager.saveSeries(categorizedSeries)
                    
                    _syncProgress.value = SyncProgress.Syncing(getApplication<Application>().getString(R.string.finalizing_data), 0.9f)
                    // The subscription info is whatever status the subscription service last held,
                    // and it can be null.
                    val info = subscriptionService.lastStatus
                    updateUiState(categorizedLive, categorizedVod, categorizedSeries, info)
                } else {
                    // Xtream flow: load categories first
                    val xs = XtreamService()
                    _syncProgress.value = SyncProgress.Syncing("Loading categories...", 0.2f)
                    
                    val liveDef = async { loadLiveCategories(xs, baseUrl, creds) }
                    val vodDef = async { loadVodCategories(xs, baseUrl, creds) }
                    val seriesDef = async { loadSeriesCategories(xs, baseUrl, creds) }
                    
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
                    val allStr = getApplication<Application>().getString(R.string.all)
                    // Sidebar names come from the ID → name maps, deduplicated and sorted, so they
                    // are available before any stream is downloaded.
                    val liveNames = liveCatMapNameById.values.distinct().sorted()
                    val movieNames = movieCatMapNameById.values.distinct().sorted()
                    val seriesNames = seriesCatMapNameById.values.distinct().sorted()
                    
                    _syncProgress.value = SyncProgress.Syncing(getApplication<Application>().getString(R.string.finalizing_data), 0.9f)
                    // StartFullSyncUpdate is applied on Main before the long download, so the
                    // categories can be shown early.
                    withContext(Dispatchers.Main) {
                        StartFullSyncUpdate(this@HomeViewModel, allStr, movieNames, seriesNames, liveNames).run()
                    }
                    
                    // Download all streams into Room
                    _syncProgress.value = SyncProgress.Syncing("Downloading all streams to database...", 0.25f)
                    val application = getApplication<Application>()
                    val syncer = XtreamDataSyncer(application)
                    // If the syncer reports progress from 0 to 1, this maps it onto 0.25 to 0.85;
                    // for example, 0.5 shows 0.25 + 0.3 = 0.55.
                    syncer.syncAllData(creds, baseUrl) { message, progress ->
                        _syncProgress.value = SyncProgress.Syncing(message, 0.25f + (progress * 0.6f))
                    }
                    android.util.Log.d("HomeViewModel", "Full DB Sync completed for ${creds.username}!")
                  
                    // Fetch from Room for recent/trending sorting
                    _syncProgress.value = SyncProgress.Syncing("Loading content...", 0.88f)
                    
                    val dao = database.accountDataDao()
                    // Room is queried by username, which keeps different accounts' rows apart.
                    val movieChannels = dao.getRecentAdded(creds.username, "movie", 50).map { it.toModel() }
                    val seriesChannels = dao.getRecentAdded(creds.username, "series", 50).map { it.toModel() }
                    val liveChannels = dao.getRecentAdded(creds.username, "live", 100).map { it.toModel() }
                    
                    // Trending: Randomly pick items with a rating from the loaded channels
                    val trending = (movieChannels + seriesChannels).filter { !it.rating.isNullOrEmpty() }.shuffled().take(15)
                    
                    // Latest: newest items first
                    val latest = (movieChannels + seriesChannels).sortedByDescending { it.addedAt }.take(15)
                    
                    // The home rows take the first 20 of each recently added list, while the full
                    // 50/50/100 lists are passed on as dbMovies, dbSeries and dbLive.
                    val movies = movieChannels.take(20)
                    val series = seriesChannels.take(20)
                    
                    withContext(Dispatchers.Main) {
                        applyFullSyncResults(
                            this@HomeViewModel,
                            recommended = trending,
                            mostWatched = latest,
                            recentMoviesList = movies,
                            recentSeriesList = series,
                            dbMovies = movieChannels,
                            dbSeries = seriesChannels,
                            dbLive = liveChannels,
                            allString = allStr,
                            liveCatNames = liveNames,
                            movieCatNames = movieNames,
                            seriesCatNames = seriesNames
                        )
                    }
                }
                
                // Completion is recorded only after either branch finishes; the completed flag
                // lets loadInitialData read the cache on the next start.
                val syncTime = System.currentTimeMillis()
                userPrefsRepo.saveLastSyncedPlaylistUrl(serverUrl)
                userPrefsRepo.setSyncCompleted(true)
                userPrefsRepo.setLastSyncTimestamp(syncTime)
                _lastSyncTimestamp.value = syncTime
                _syncProgress.value = SyncProgress.Success
                
            } catch (e: Exception) {
                // Any exception becomes an Error state carrying its message, or the localised
                // unexpected-error text when the message is null.
                android.util.Log.e("HomeViewModel", "Sync failed: ${e.message}")
                _syncProgress.value = SyncProgress.Error(e.message ?: getApplication<Application>().getString(R.string.unexpected_error))
            } finally {
                // Runs after success, failure or cancellation, so this job never leaves the
                // loading flags set.
                activeSyncJob = null
                _isMoviesLoading.value = false
                _isSeriesLoading.value = false
                _isLiveLoading.value = false
            }
        }
    }

    /**
     * Turns the raw category list into an ID → name map, skipping entries that are not maps or
     * that lack a usable ID or name. A Number ID goes through toLong first, so a JSON 12.0 is
     * sanitised as 12; names are trimmed. For example, [{category_id: 12, category_name: " News
     * "}] gives the sanitised form of 12 → "News".
     */
    private fun buildCategoryMap(list: List<Any?>): Map<String, String> {
        val map = mutableMapOf<String, String>()
        list.forEach { item ->
            if (item is Map<*, *>) {
                val idRaw = item["category_id"]
                val id = when (idRaw) {
                    is Number -> com.brisarix.player.data.models.sanitizeMediaId(idRaw.toLong())
                    is String -> com.brisarix.player.data.models.sanitizeMediaId(idRaw)
                    else -> idRaw?.toString()?.let { com.brisarix.player.data.models.sanitizeMediaId(it) } ?: ""
                }
                val name = item["category_name"]?.toString()?.trim() ?: ""
                // A blank ID or name drops the entry; a repeated ID keeps the last name read.
                if (id.isNotBlank() && name.isNotBlank()) {
                    map[id] = name
                }
            }
        }
        return map
    }

    fun refreshAccountInfo() {
        loadAccountInfo()
    }

    /**
     * Authenticates with the stored account. When the response has user_info, it merges the login
     * and server_info into the subscription status and passes the expiry, status and connection
     * counts to AccountInfoUpdateBlock on Main. With no URL or an M3U playlist it returns without
     * any update.
     */
    internal fun loadAccountInfo() {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val (creds, _) = getXtreamCreds() ?: return@launch
                if (creds == null) return@launch
                val xService = com.brisarix.player.data.services.XtreamService()
                val result = xService.authenticate(creds.baseUrl, creds.username, creds.password)
                if (result.containsKey("user_info")) {
                    val user = result["user_info"] as? Map<*, *>
                    // The expiry comes from the first key present among exp_date, expiry and
                    // expire_date, and is passed on unformatted.
                    val expiryRaw = (user?.get("exp_date")?.toString()
                        ?: user?.get("expiry")?.toString()
                        ?: user?.get("expire_date")?.toString())
                    val rawStatus = user?.get("status")?.toString()
                    val activeCons = user?.get("active_cons")?.toString()
                    val maxConnections = user?.get("max_connections")?.toString()
                    
                    Log.d("HomeViewModel", "Account Info Loaded: Status=$rawStatus, ExpiryRaw=$expiryRaw")
                    
                    // The account map also carries what the info dialog shows: the login and
                    // the provider's server_info.
                    subscriptionService.updateStatus((subscriptionService.lastStatus ?: emptyMap()) + mapOf(
                        "username" to creds.username, "password" to creds.password, "server_info" to result["server_info"]
                    ))
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        AccountInfoUpdateBlock(expiryRaw, rawStatus, activeCons, maxConnections, this@HomeViewModel).run()
                    }
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Error loading account info: ${e.message}")
                val msg = e.message?.lowercase() ?: ""
                // Failures are classed as an account problem by keywords, or by 401 or 403, in the
                // lowercased message. For example, "HTTP 403 Forbidden" gives isExpired = true,
                // while a timeout message gives false.
                val isExpired = msg.contains("expired") || msg.contains("inactive") || 
                                msg.contains("banned") || msg.contains("authentication failed") || 
                                msg.contains("disabled") || msg.contains("401") || msg.contains("403")
                
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    AccountErrorBlock(isExpired, msg, this@HomeViewModel).run()
                }
            }
        }
    }

    /**
     * "0" gives "Unlimited". A string with any non-digit, such as a formatted date or "-1", is
     * returned unchanged. An all-digit value is read as Unix seconds and formatted as yyyy-MM-dd
     * in the device time zone. Empty or over-long digit strings fail toLongOrNull and come back as
     * they are.
     */
    internal fun formatExpiryDate(expiryRaw: String): String {
        return try {
            // If it's already in a date format (not digits), don't try to parse it as a Unix timestamp
            if (expiryRaw.any { !it.isDigit() }) {
                return expiryRaw
            }
            val ms = expiryRaw.toLongOrNull() ?: return expiryRaw
            if (ms == 0L) return "Unlimited"
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            sdf.format(java.util.Date(ms * 1000))
        } catch (e: Exception) { expiryRaw }
    }

    /**
     * Returns early when a Success state already has movies, unless forceRefresh is set; otherwise
     * loadCachedMovies receives the current list, which is empty outside Success.
     */
    fun loadMovies(forceRefresh: Boolean = false) {
        val current = _uiState.value as? HomeUiState.Success
        if (!forceRefresh && !current?.movies.isNullOrEmpty()) return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadCachedMovies(current?.movies ?: emptyList())
        }
    }

    /**
     * Same pattern as loadMovies, for series.
     */
    fun loadSeries(forceRefresh: Boolean = false) {
        val current = _uiState.value as? HomeUiState.Success
        if (!forceRefresh && !current?.series.isNullOrEmpty()) return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadCachedSeries(current?.series ?: emptyList())
        }
    }

    /**
     * Same pattern as loadMovies, for live channels.
     */
    fun loadLive(forceRefresh: Boolean = false) {
        val current = _uiState.value as? HomeUiState.Success
        if (!forceRefresh && !current?.live.isNullOrEmpty()) return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadCachedLive(current?.live ?: emptyList())
        }
    }

    /**
     * The pseudo-categories (both spellings of All, and favourites) have nothing to fetch. The key
     * uses the same format as the sample loader's, so a category loaded by either path is not
     * requested again.
     */
    fun loadStreamsByCategory(type: String, categoryName: String) {
        val allText = getApplication<Application>().getString(com.brisarix.player.R.string.all)
        val favText = getApplication<Application>().getString(com.brisarix.player.R.string.favorites)
        if (categoryName == allText || categoryName == "All" || categoryName == favText) return
        val key = "${type}_${categoryName}"
        if (loadedCategories.contains(key)) return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            loadCategoryStreams(type, categoryName, key)
        }
    }

    /**
     * Merges new streams into the current Success state on Main, dropping any whose ID is already
     * present for that type; it does nothing outside Success or for an unknown type. For example,
     * existing movies {1, 2} and new movies {2, 3} append only 3. IDs are compared within one type
     * only, so a movie and a series may share an ID.
     */
    internal suspend fun appendStreamsToState(type: String, newStreams: List<com.brisarix.player.data.models.ChannelModel>) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            val current = _uiState.value as? HomeUiState.Success ?: return@withContext
            val existingIds = when (type) {
                "movie" -> current.movies.map { it.id }.toSet()
                "live" -> current.live.map { it.id }.toSet()
                "series" -> current.series.map { it.id }.toSet()
                else -> emptySet()
            }
            // Skip streams already present for this type
            val uniqueNew = newStreams.filter { it.id !in existingIds }
            val updated = when (type) {
                "movie" -> current.copy(movies = current.movies + uniqueNew)
                "live" -> current.copy(live = current.live + uniqueNew)
                "series" -> current.copy(series = current.series + uniqueNew)
                else -> current
            }
            _uiState.value = updated
        }
    }

    /**
     * Takes the playlist URL from preferences, or else from the "m3u_url" entry of fetchPlaylists,
     * and parses it. Returns null without a URL; otherwise it returns a Pair whose first element
     * is null when the URL does not parse as Xtream credentials. A successful parse is also stored
     * in cachedCredentials and logged with the base URL and username.
     */
    internal suspend fun getXtreamCreds(): Pair<com.brisarix.player.utils.XtreamCredentials?, String>? {
        var url = userPrefsRepo.getSelectedPlaylistUrl()
        if (url.isNullOrEmpty()) {
            val result = subscriptionService.fetchPlaylists()
            url = result?.get("m3u_url") as? String
        }
        if (url == null) return null
        val creds = com.brisarix.player.utils.XtreamUrlParser.parse(url)
        if (creds != null) {
            cachedCredentials = creds
            com.brisarix.player.utils.DiagnosticsManager.log(
                com.brisarix.player.utils.LogLevel.INFO,
                "HomeViewModel",
                "Credentials loaded",
                "BaseURL: ${creds.baseUrl}, User: ${creds.username}"
            )
        }
        return Pair(creds, url)
    }

    /**
     * The parameters arrive as live, movies, series, while updateUiStateContent takes movies,
     * series, live; this method reorders them and runs the work on Dispatchers.Default.
     */
    private suspend fun updateUiState(
        live: List<ChannelModel>,
        movies: List<ChannelModel>,
        series: List<ChannelModel>,
        subscriptionInfo: Map<String, Any?>?
    ) {
        withContext(Dispatchers.Default) {
            updateUiStateContent(movies, series, live, subscriptionInfo)
        }
    }

    /**
     * Replaces only the movie list and keeps the other lists and the subscription info of a
     * Success state; from any other state the other lists start empty and the info comes from
     * subscriptionService.lastStatus.
     */
    internal suspend fun updateMoviesInState(newMovies: List<ChannelModel>) {
        val current = _uiState.value
        if (current is HomeUiState.Success) {
            updateUiState(current.live, newMovies, current.series, current.subscriptionInfo)
        } else {
            updateUiState(emptyList(), newMovies, emptyList(), subscriptionService.lastStatus)
        }
    }

    /**
     * Same as updateMoviesInState, replacing only the series list.
     */
    internal suspend fun updateSeriesInState(newSeries: List<ChannelModel>) {
        val current = _uiState.value
        if (current is HomeUiState.Success) {
            updateUiState(current.live, current.movies, newSeries, current.subscriptionInfo)
        } else {
            updateUiState(emptyList(), emptyList(), newSeries, subscriptionService.lastStatus)
        }
    }

    /**
     * Same as updateMoviesInState, replacing only the live list.
     */
    internal suspend fun updateLiveInState(newLive: List<ChannelModel>) {
        val current = _uiState.value
        if (current is HomeUiState.Success) {
            updateUiState(newLive, current.movies, current.series, current.subscriptionInfo)
        } else {
            updateUiState(newLive, emptyList(), emptyList(), subscriptionService.lastStatus)
        }
    }

    /**
     * Returns null when neither stream_id nor id exists. Other missing fields get defaults: the
     * localised unknown name, an empty logo and the localised uncategorized group. categoryId
     * receives the category name looked up from the map, not the raw ID.
     */
    private fun parseLiveItem(s: Map<String, Any?>, liveCatMap: Map<String, String>, baseUrl: String, creds: XtreamCredentials): ChannelModel? {
        val id = sanitizeMediaId(s["stream_id"] ?: s["id"] ?: return null)
        val name = s["name"]?.toString() ?: getApplication<Application>().getString(R.string.unknown)
        val cover = s["stream_icon"]?.toString() ?: ""
        val catId = s["category_id"]?.toString() ?: ""
        val group = liveCatMap[catId] ?: getApplication<Application>().getString(R.string.uncategorized)
        // Live URLs take the form <base>/live/<user>/<pass>/<id>.ts, using the credentials' base
        // URL.
        val streamUrl = "${creds.baseUrl}/live/${creds.username}/${creds.password}/$id.ts"
        // A number (JSON numbers arrive as Double) or numeric text; anything else becomes 0.
        val tvArchive = (s["tv_archive"] as? Number)?.toInt() ?: s["tv_archive"]?.toString()?.toIntOrNull() ?: 0
        val tvArchiveDuration = s["tv_archive_duration"]?.toString()

        return ChannelModel(
            id = id,
            name = name,
            type = "live",
            logoUrl = cover,
            categoryId = group,
            streamUrl = streamUrl,
            tvArchive = tvArchive,
            tvArchiveDuration = tvArchiveDuration
        )
    }

    /**
     * Builds a movie the same way as parseLiveItem, adding the container extension (mp4 when
     * absent) and a rating.
     */
    private fun parseMovieItem(s: Map<String, Any?>, movieCatMap: Map<String, String>, baseUrl: String, creds: XtreamCredentials): ChannelModel? {
        val id = sanitizeMediaId(s["stream_id"] ?: s["id"] ?: return null)
        val name = s["name"]?.toString() ?: getApplication<Application>().getString(R.string.unknown)
        val cover = s["stream_icon"]?.toString() ?: ""
        val catId = s["category_id"]?.toString() ?: ""
        val group = movieCatMap[catId] ?: getApplication<Application>().getString(R.string.uncategorized)
        val ext = s["container_extension"]?.toString() ?: "mp4"
        val streamUrl = "${creds.baseUrl}/movie/${creds.username}/${creds.password}/$id.$ext"
        // rating is used when present, otherwise rating_5based. A Number is formatted to one
        // decimal with the US locale, so 7 gives "7.0"; a String is kept unless it is empty, "0"
        // or "0.0", which give null.
        val rating = s["rating"] ?: s["rating_5based"]
        val ratingStr = when (rating) {
            is Number -> String.format(Locale.US, "%.1f", rating.toDouble())
            is String -> if (rating.isNotEmpty() && rating != "0" && rating != "0.0") rating else null
            else -> null
        }
        return ChannelModel(
            id = id,
            name = name,
            type = "movie",
            logoUrl = cover,
            categoryId = group,
            streamUrl = streamUrl,
            rating = ratingStr
        )
    }

    /**
     * Series take series_id first and the cover field for the image, and the URL ends at the ID
     * with no extension.
     */
    private fun parseSeriesItem(s: Map<String, Any?>, seriesCatMap: Map<String, String>, baseUrl: String, creds: XtreamCredentials): ChannelModel? {
        val id = sanitizeMediaId(s["series_id"] ?: s["stream_id"] ?: return null)
        val name = s["name"]?.toString() ?: getApplication<Application>().getString(R.string.unknown)
        val cover = s["cover"]?.toString() ?: ""
        val catId = s["category_id"]?.toString() ?: ""
        val group = seriesCatMap[catId] ?: getApplication<Application>().getString(R.string.uncategorized)
        val streamUrl = "${creds.baseUrl}/series/${creds.username}/${creds.password}/$id"
        val rating = s["rating"] ?: s["rating_5based"]
        val ratingStr = when (rating) {
            is Number -> String.format(Locale.US, "%.1f", rating.toDouble())
            is String -> if (rating.isNotEmpty() && rating != "0" && rating != "0.0") rating else null
            else -> null
        }
        return ChannelModel(
            id = id,
            name = name,
            type = "series",
            logoUrl = cover,
            categoryId = group,
            streamUrl = streamUrl,
            rating = ratingStr
        )
    }

    /**
     * Entries that are not maps are dropped, as are maps without an ID; the input order is kept.
     * parseMovies and parseSeries work the same way.
     */
    internal fun parseLive(
        streams: List<Any>,
        liveCatMap: Map<String, String>,
        baseUrl: String,
        creds: XtreamCredentials
    ): List<ChannelModel> {
        return streams.filterIsInstance<Map<String, Any?>>()
            .mapNotNull { parseLiveItem(it, liveCatMap, baseUrl, creds) }
    }

    internal fun parseMovies(
        streams: List<Any>,
        movieCatMap: Map<String, String>,
        baseUrl: String,
        creds: XtreamCredentials
    ): List<ChannelModel> {
        return streams.filterIsInstance<Map<String, Any?>>()
            .mapNotNull { parseMovieItem(it, movieCatMap, baseUrl, creds) }
    }

    internal fun parseSeries(
        streams: List<Any>,
        seriesCatMap: Map<String, String>,
        baseUrl: String,
        creds: XtreamCredentials
    ): List<ChannelModel> {
        return streams.filterIsInstance<Map<String, Any?>>()
            .mapNotNull { parseSeriesItem(it, seriesCatMap, baseUrl, creds) }
    }

    /**
     * Expects name → ID maps and reverses them so that parsed streams carry category names.
     * coroutineScope returns only after every parallel load has finished, and any exception
     * escaping them is logged here rather than rethrown.
     */
    private suspend fun loadInitialSampleStreams(creds: XtreamCredentials, baseUrl: String, liveCatMap: Map<String, String>, movieCatMap: Map<String, String>, seriesCatMap: Map<String, String>) {
        try {
            val xtreamService = XtreamService()
            // Only the first three categories of each kind are sampled.
            val movieCats = movieCatMap.entries.take(3)
            val seriesCats = seriesCatMap.entries.take(3)
            val liveCats = liveCatMap.entries.take(3)
            val movieCatReverse = movieCatMap.entries.associate { (k, v) -> v to k }
            val seriesCatReverse = seriesCatMap.entries.associate { (k, v) -> v to k }
            val liveCatReverse = liveCatMap.entries.associate { (k, v) -> v to k }

            android.util.Log.d("HomeViewModel", "Auto-loading initial samples: ${movieCats.size} movie cats, ${seriesCats.size} series cats, ${liveCats.size} live cats")

            kotlinx.coroutines.coroutineScope {
                loadInitialSampleStreamsBody(movieCats, seriesCats, liveCats, xtreamService, baseUrl, creds,
                    liveCatReverse, movieCatReverse, seriesCatReverse)
            }
        } catch (e: Exception) {
            android.util.Log.e("HomeViewModel", "loadInitialSampleStreams failed: ${e.message}")
        }
    }

    /**
     * Example: an http URL ending in /movie/u/p/123.mp4 splits on "/" so that "movie" sits four
     * parts from the end, and it becomes <current base>/movie/<user>/<pass>/123.mp4 with the
     * current credentials.
     */
    suspend fun refreshStreamUrl(oldUrl: String): String {
        try {
            // The old URL is returned unchanged when there are no credentials, when it does not
            // start with "http", when it is not of the /{type}/user/pass/id form (e.g. a timeshift
            // URL), or when anything throws.
            val (creds, _) = getXtreamCreds() ?: return oldUrl
            if (creds == null) return oldUrl
            // Simple heuristic: extract stream ID from old URL and rebuild
            // URL format: http://host/{type}/username/password/streamId.ext
            if (oldUrl.startsWith("http")) {
                val parts = oldUrl.split("/")
                if (parts.size >= 4 && parts[parts.size - 4] in listOf("live", "movie", "series")) {
                    val lastPart = parts.last()
                    val type = parts[parts.size - 4] // e.g. "live", "movie", "series"
                    return "${creds.baseUrl}/$type/${creds.username}/${creds.password}/$lastPart"
                }
            }
            return oldUrl
        } catch (e: Exception) {
            android.util.Log.e("HomeViewModel", "Failed to refresh URL: ${e.message}")
            return oldUrl
        }
    }

    private fun loadContent(forceRefresh: Boolean = false) {
        loadInitialData()
    }

    /**
     * Tries Base64 first, then URL decoding, and finally returns the text unchanged; empty input
     * returns at once. Android's Base64.decode throws IllegalArgumentException on bad characters
     * or padding, which moves on to the next step.
     */
    internal fun decodeEpgText(text: String): String {
        if (text.isEmpty()) return ""
        return try {
            val decoded = Base64.decode(text, Base64.DEFAULT)
            String(decoded, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            try {
                java.net.URLDecoder.decode(text, "UTF-8")
            } catch (e2: Exception) {
                text
            }
        }
    }

    /**
     * Launched on the main dispatcher; isBackground is passed through to runFetchAllEpg unchanged.
     */
    fun fetchAllEpg(isBackground: Boolean = false) {
        viewModelScope.launch {
            runFetchAllEpg(isBackground)
        }
    }

    /**
     * Cancels the earlier request, so quick channel changes publish only the latest guide.
     */
    fun fetchEpg(channel: ChannelModel) {
        epgFetchJob?.cancel()
        epgFetchJob = viewModelScope.launch(Dispatchers.IO) {
            _epgList.value = emptyList() // Clear old EPG
            try {
                val (creds, _) = getXtreamCreds() ?: return@launch
                if (creds == null) return@launch
                val service = XtreamService()
                // Sends channel.id as the stream ID. For an M3U playlist the earlier return leaves
                // the list empty.
                val shortEpg = service.fetchShortEpg(creds.baseUrl, creds.username, creds.password, channel.id)
                
                val programs = shortEpg.map { prog ->
                    val start = prog["start"]?.toString() ?: ""
                    // Start and end keep only what follows the first space, so a "<date> 20:00:00"
                    // value gives "20:00:00"; with no space the whole string stays.
                    val end = prog["end"]?.toString() ?: ""
                    val rawTitle = prog["title"]?.toString() ?: getApplication<Application>().getString(R.string.no_title)
                    val title = decodeEpgText(rawTitle)
                    val rawDesc = prog["description"]?.toString() ?: ""
                    val description = decodeEpgText(rawDesc)
                    // Timestamps count only when they arrive as JSON numbers; text or missing
                    // values give 0.
                    val startTs = (prog["start_timestamp"] as? Number)?.toLong() ?: 0L
                    val endTs = (prog["stop_timestamp"] as? Number)?.toLong() ?: 0L
                    
                    EpgProgramModel(
                        title = title,
                        description = description,
                        startTime = start.substringAfter(" "), 
                        endTime = end.substringAfter(" "),
                        startTimestamp = startTs,
                        stopTimestamp = endTs
                    )
                }
                
                withContext(Dispatchers.Main) {
                    publishEpgList(programs)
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
        // Writes the repository directly, then reloads both lists in a coroutine through
        // refreshUserLists.
        userPrefsRepo.addToMyList(channel)
        refreshUserLists()
    }

    fun removeFromMyList(channel: ChannelModel) {
        userPrefsRepo.removeFromMyList(channel)
        refreshUserLists()
    }

    fun isInMyList(channel: ChannelModel) = userPrefsRepo.isInMyList(channel)

    fun setSelectedTab(index: Int) { _selectedTab.value = index }
    /**
     * The filter recomputes at once from the data already loaded; streams of a category not yet
     * loaded arrive later through loadStreamsByCategory.
     */
    fun setSelectedMovieCategory(category: String) { 
        _selectedMovieCategory.value = category 
        loadStreamsByCategory("movie", category)
        // Reset scroll for movies
        viewModelScope.launch {
            // A failure of scrollToItem is only logged; the category change has already taken
            // effect.
            try { moviesGridState.scrollToItem(0) } catch (e: Exception) {
                Log.e("HomeViewModel", "Failed to scroll movies to top: ${e.message}")
            }
        }
    }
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
    /**
     * The setters store raw text; filtering waits for the 500 ms debounce.
     */
    fun setLiveSearchQuery(query: String) { _liveSearchQuery.value = query }
    fun setMovieSearchQuery(query: String) { _movieSearchQuery.value = query }
    fun setSeriesSearchQuery(query: String) { _seriesSearchQuery.value = query }
    fun setSearchQuery(query: String) { _searchQuery.value = query }

    /**
     * Clears the disk cache, then the memory state, then reloads; loadInitialData then chooses
     * between refreshData and asking for a sync.
     */
    fun clearCache() {
        cacheManager.clearCache()
        clearInMemoryState()
        loadInitialData()
    }

    /**
     * Resets the lists, EPG, category maps and loadedCategories, so categories can be fetched
     * again, and shows Loading. mediaDetailCache, _mediaDetail, cachedCredentials, the selected
     * categories and the queries are kept.
     */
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
        loadedCategories.clear()
        _uiState.value = HomeUiState.Loading(getApplication<Application>().getString(R.string.loading_content))
    }

    /**
     * A synchronous name search over everything in a Success state, with no minimum length and no
     * deduplication; any other state gives an empty list.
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
            // Cache first, then the detail already shown, then a fetch.
            MediaDetailFetchBlock(channel, this@HomeViewModel).run()
        }

    /**
     * Loads the media details of a channel from Xtream, as a movie or as a series, and falls back
     * to the channel's own values when no credentials are set or the lookup fails.
     * Returns null when no Xtream credentials pair is available.
     */
    suspend fun fetchMediaDetailsInternal(channel: ChannelModel): MediaDetailModel? = withContext(Dispatchers.IO) {
        val creds = getXtreamCreds() ?: return@withContext null
        val xCreds = creds.first
        // Episode IDs carry an "_ep_" suffix and only the part before it is used, so "123_ep_45"
        // looks up the sanitised form of 123.
        val cleanId = sanitizeMediaId(channel.id.substringBefore("_ep_"))

        if (xCreds == null) {
            return@withContext MediaDetailModel(
                id = cleanId,
                name = channel.name,
                plot = channel.plot,
                rating = channel.rating,
                year = channel.year,
                cast = channel.cast,
                director = channel.director,
                genre = channel.genre,
                logoUrl = channel.logoUrl
            )
        }

        val service = XtreamService()

        try {
            // A movie unless the type, category or genre marks it as a series
            val isMovie = !channel.type.equals("series", ignoreCase = true) &&
                          channel.categoryId?.contains("series", ignoreCase = true) != true &&
                          channel.categoryId?.contains("مسلسلات", ignoreCase = true) != true &&
                          channel.genre?.contains("series", ignoreCase = true) != true &&
                          channel.genre?.contains("مسلسلات", ignoreCase = true) != true

            // Example: a channel of type movie in the category "TV Series" is treated as a series,
            // because the category contains "series" when case is ignored.
            if (isMovie) {
                val infoJson = service.fetchMovieInfo(
                    xCreds.baseUrl,
                    xCreds.username,
                    xCreds.password,
                    cleanId
                )
                
                val details = infoJson["info"] as? Map<String, Any?>
                // Rating keys are tried in the order rating, rating_5based, kinopoisk_vote, then
                // the channel's own value. Numeric text is reformatted to one decimal ("8" gives
                // "8.0"), and other text is kept as it is.
                val rawRating = details?.get("rating") ?: details?.get("rating_5based") ?: details?.get("kinopoisk_vote") ?: channel.rating
                val formattedRating: String? = when (rawRating) {
                    is Number -> String.format(Locale.US, "%.1f", rawRating.toDouble())
                    is String -> rawRating.toDoubleOrNull()?.let { String.format(Locale.US, "%.1f", it) } ?: rawRating
                    else -> null
                }

                // Prefer the first backdrop, then the movie image, the cover and the channel logo
                val backdropList = details?.get("backdrop_path") as? List<*>
                val backdrop = backdropList?.firstOrNull() as? String
                val logoUrl = backdrop ?: details?.get("movie_image")?.toString() ?: details?.get("cover")?.toString() ?: channel.logoUrl

                // The year is the first four characters of releasedate, and a blank name falls
                // back to the channel name.
                return@withContext MediaDetailModel(
                    id = cleanId,
                    name = details?.get("name")?.toString()?.takeIf { it.isNotBlank() } ?: channel.name,
                    plot = details?.get("plot")?.toString() ?: channel.plot,
                    rating = formattedRating,
                    year = details?.get("releasedate")?.toString()?.take(4) ?: channel.year,
                    cast = details?.get("cast")?.toString(),
                    director = details?.get("director")?.toString(),
                    genre = details?.get("genre")?.toString(),
                    duration = details?.get("duration")?.toString(),
                    logoUrl = logoUrl
                )
            } else {
                // ── SERIES ───────────────────────────────────────────────────
                val infoJson = service.fetchSeriesInfo(
                    xCreds.baseUrl,
                    xCreds.username,
                    xCreds.password,
                    cleanId
                )
                
                val details = infoJson["info"] as? Map<String, Any?>
                val seasonsRaw = infoJson["seasons"] // Can be List or Map
                // A seasons Map is reduced to its values, so its keys are ignored and season
                // numbers come from each entry.
                val seasonsList = (seasonsRaw as? List<*>) ?: (seasonsRaw as? Map<*, *>)?.values?.toList()
                val episodesRaw = infoJson["episodes"]
                
                val rawRating = details?.get("rating") ?: details?.get("rating_5based") ?: channel.rating
                val formattedRating: String? = when (rawRating) {
                    is Number -> String.format(Locale.US, "%.1f", rawRating.toDouble())
                    is String -> rawRating.toDoubleOrNull()?.let { String.format(Locale.US, "%.1f", it) } ?: rawRating
                    else -> null
                }

                val backdropList = details?.get("backdrop_path") as? List<*>
                val backdrop = backdropList?.firstOrNull() as? String
                val logoUrl = backdrop ?: details?.get("cover")?.toString() ?: details?.get("backdrop_path")?.toString() ?: channel.logoUrl

                val seasons = mutableListOf<SeasonModel>()
                
                // Strategy 1: one season per entry of the 'seasons' list
                seasonsList?.filterIsInstance<Map<String, Any?>>()?.forEach { sMap ->
                    val sNum = (sMap["season_number"] as? Number)?.toInt() 
                             ?: sMap["season_number"]?.toString()?.toIntOrNull() 
                             ?: (sMap["season"] as? Number)?.toInt() 
                             ?: sMap["season"]?.toString()?.toIntOrNull() ?: 1
                    // The season number falls back to 1 when no key parses, so several unnumbered
                    // entries all collect season 1's episodes.
                    val sName = sMap["name"] as? String ?: getApplication<Application>().getString(R.string.season_label, sNum)
                    val episodes = parseEpisodes(episodesRaw, sNum, xCreds, channel.logoUrl)
                    seasons.add(SeasonModel(sNum, sName, episodes))
                }

                // Strategy 2: if no season got episodes, derive the seasons from the keys of the episodes Map
                if (seasons.none { it.episodes.isNotEmpty() }) {
                    // Used only when no listed season found episodes. Keys such as "2", "season_2"
                    // or "s2" all give season 2; other keys are skipped.
                    if (episodesRaw is Map<*, *>) {
                        val groupedSeasons = mutableListOf<SeasonModel>()
                        episodesRaw.keys.forEach { key ->
                            val sNum = key.toString().toIntOrNull() ?: key.toString().removePrefix("season_").removePrefix("s").toIntOrNull()
                            if (sNum != null) {
                                val episodes = parseEpisodes(episodesRaw, sNum, xCreds, channel.logoUrl)
                                if (episodes.isNotEmpty()) groupedSeasons.add(SeasonModel(sNum, getApplication<Application>().getString(R.string.season_label, sNum), episodes))
                            }
                        }
                        // The listed seasons are replaced only when this pass found episodes;
                        // otherwise the empty seasons stay.
                        if (groupedSeasons.isNotEmpty()) {
                            seasons.clear()
                            seasons.addAll(groupedSeasons)
                        }
                    } else if (episodesRaw is List<*>) {
                        // Strategy 3: Episodes is a flat List. Group by 'season' field.
                        val groupedSeasons = mutableListOf<SeasonModel>()
                        // Season numbers come from season, then season_number; entries with
                        // neither are dropped, and the rest are deduplicated and sorted.
                        val sNumbers = episodesRaw.filterIsInstance<Map<String, Any?>>()
                            .mapNotNull { (it["season"] as? Number)?.toInt() ?: it["season"]?.toString()?.toIntOrNull() ?: (it["season_number"] as? Number)?.toInt() ?: it["season_number"]?.toString()?.toIntOrNull() }
                            .distinct()
                            .sorted()

                        sNumbers.forEach { sNum ->
                            val episodes = parseEpisodes(episodesRaw, sNum, xCreds, channel.logoUrl)
                            if (episodes.isNotEmpty()) {
                                groupedSeasons.add(SeasonModel(sNum, getApplication<Application>().getString(R.string.season_label, sNum), episodes))
                            }
                        }
                        if (groupedSeasons.isNotEmpty()) {
                            seasons.clear()
                            seasons.addAll(groupedSeasons)
                        }
                    }
                }

                // The series branch reads the year from releaseDate, with a capital D, unlike the
                // movie branch; seasons are returned sorted by number.
                return@withContext MediaDetailModel(
                    id = cleanId,
                    name = details?.get("name")?.toString()?.takeIf { it.isNotBlank() } ?: channel.name,
                    plot = details?.get("plot")?.toString() ?: channel.plot,
                    rating = formattedRating,
                    year = details?.get("releaseDate")?.toString()?.take(4) ?: channel.year,
                    cast = details?.get("cast")?.toString(),
                    director = details?.get("director")?.toString(),
                    genre = details?.get("genre")?.toString(),
                    logoUrl = logoUrl,
                    seasons = seasons.sortedBy { it.number }
                )
            }
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Detail fetch failed: ${e.message}")
            // Falls through to the channel-based fallback below
        }

        // The same channel-only detail as the M3U case, without seasons or duration.
        MediaDetailModel(
            id = cleanId,
            name = channel.name,
            plot = channel.plot,
            rating = channel.rating,
            year = channel.year,
            cast = channel.cast,
            director = channel.director,
            genre = channel.genre,
            logoUrl = channel.logoUrl
        )
    }

    /**
     * The non-suspending entry point: a cache hit is published at once; otherwise the detail is
     * cleared and loadMediaDetails runs with the computed key. For example, ID "77_ep_3" uses the
     * sanitised form of "77".
     */
    fun fetchMediaDetails(channel: ChannelModel) {
        val mediaId = channel.id.substringBefore("_ep_").sanitizeMediaId()
        mediaDetailCache[mediaId]?.let { 
            _mediaDetail.value = it
            return
        }
        _mediaDetail.value = null
        viewModelScope.launch { loadMediaDetails(channel, mediaId) }
    }

    /**
     * Picks out one season's episodes from either layout: a Map keyed by season, or a flat List
     * whose entries carry season fields. An episode whose ID comes out empty is skipped, and the
     * result is ordered by episodeNumber.
     */
    private fun parseEpisodes(
        episodesData: Any?,
        seasonNum: Int,
        xtreamCreds: XtreamCredentials,
        fallbackLogo: String? = null
    ): List<EpisodeModel> {
        val result = mutableListOf<EpisodeModel>()

        // Checks season, season_number and season_num in that order and returns the first value
        // that parses; an entry with none gives 0, so it only matches a request for season 0.
        fun getSeasonNum(map: Map<*, *>): Int {
            val sKeys = listOf("season", "season_number", "season_num")
            for (k in sKeys) {
                val v = map[k]
                when (v) {
                    is String -> v.toIntOrNull()?.let { return it }
                    is Number -> return v.toInt()
                    null -> continue
                    else -> v.toString().toIntOrNull()?.let { return it }
                }
            }
            return 0
        }

        val episodeMaps = when (episodesData) {
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                val safeMap = episodesData as Map<Any?, Any?>
                // For season 2 the lookup order is "2", the Int 2, "season_2", then "s2"; the
                // bucket found may be a List or a Map of episodes.
                val seasonKey = seasonNum.toString()
                val matchedBucket = safeMap[seasonKey]
                    ?: safeMap[seasonNum]
                    ?: safeMap["season_$seasonKey"]
                    ?: safeMap["s$seasonKey"]
                when (matchedBucket) {
                    is List<*> -> matchedBucket
                    is Map<*, *> -> matchedBucket.values.toList()
                    else -> null
                }
            }
            is List<*> -> {
                episodesData.filter { item ->
                    if (item is Map<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        val safeMap = item as Map<Any?, Any?>
                        getSeasonNum(safeMap) == seasonNum
                    } else false
                }
            }
            else -> null
        }

        if (episodeMaps != null) {
            for (item in episodeMaps) {
                if (item !is Map<*, *>) continue
                @Suppress("UNCHECKED_CAST")
                val map = item as Map<Any?, Any?>
                // The first of id, stream_id and episode_id names the episode.
                val epId = (map["id"] ?: map["stream_id"] ?: map["episode_id"] ?: "").sanitizeMediaId()
                if (epId.isEmpty()) continue
                val epNum = map["episode_num"]?.toString() ?: ""
                val title = map["title"]?.toString() ?: getApplication<Application>().getString(R.string.episode_label, epNum)
                // A leading dot in the extension is removed, so ".mkv" and "mkv" both give
                // <id>.mkv.
                var ext = map["container_extension"]?.toString()?.removePrefix(".") ?: "mp4"
                val streamUrl = "${xtreamCreds.baseUrl}/series/${xtreamCreds.username}/${xtreamCreds.password}/$epId.$ext"
                
                var logo = map["movie_image"]?.toString() 
                    ?: map["stream_icon"]?.toString() 
                    ?: (map["info"] as? Map<*, *>)?.get("movie_image")?.toString() 
                    ?: (map["info"] as? Map<*, *>)?.get("stream_icon")?.toString() 
                    ?: map["still_path"]?.toString() 
                    ?: map["preview"]?.toString()
                    ?: fallbackLogo
                
                // Relative logo paths are joined to the base URL with exactly one slash, so
                // "/img/a.jpg" and "img/a.jpg" both become <base>/img/a.jpg; values starting with
                // http are kept.
                if (!logo.isNullOrBlank()) {
                    if (logo.startsWith("/") || (!logo.startsWith("http") && !logo.startsWith("https"))) {
                        logo = if (logo.startsWith("/")) "${xtreamCreds.baseUrl}${logo}" else "${xtreamCreds.baseUrl}/${logo}"
                    }
                } else {
                    logo = fallbackLogo
                }
                
                // A Number episode number is cut to an Int (3.0 gives "3"); missing or non-numeric
                // values become "1".
                result.add(EpisodeModel(
                    id = epId,
                    episodeNumber = map["episode_num"]?.let { if (it is Number) it.toInt() else it.toString().toIntOrNull() ?: 1 }?.toString() ?: "1",
                    seasonNumber = seasonNum.toString(),
                    title = title,
                    duration = map["duration"]?.toString(),
                    streamUrl = streamUrl,
                    plot = map["plot"]?.toString(),
                    rating = map["rating"]?.toString(),
                    stillPath = logo
                ))
            }
        }
        return result.sortedBy { it.episodeNumber }
    }
    /**
     * Builds a timeshift URL from cachedCredentials, so it returns null until getXtreamCreds has
     * cached Xtream credentials. The url in server_info of a Success state is preferred over the
     * credentials' base URL.
     */
    fun getCatchupUrl(channelId: String, startTimestamp: Long, durationMinutes: Int): String? {
        val creds = cachedCredentials ?: run {
            DiagnosticsManager.log(LogLevel.ERROR, "HomeViewModel", "getCatchupUrl failed: Not an Xtream connection")
            return null
        }
        
        val state = _uiState.value
        val subInfo = if (state is HomeUiState.Success) state.subscriptionInfo else null
        val serverInfo = subInfo?.get("server_info") as? Map<*, *>

        var baseUrl = serverInfo?.get("url")?.toString() ?: creds.baseUrl
        if (baseUrl.endsWith("/")) baseUrl = baseUrl.dropLast(1)
        if (!baseUrl.startsWith("http")) baseUrl = "http://$baseUrl"

        // startTimestamp is in seconds. The start is formatted as yyyy-MM-dd:HH-mm in the device
        // time zone, and durationMinutes goes into the path unchanged.
        val startDt = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(startTimestamp * 1000))

        val timeshiftUrl = "$baseUrl/timeshift/${creds.username}/${creds.password}/$durationMinutes/$startDt/$channelId.ts"
        // The password is masked in the diagnostics log
        DiagnosticsManager.log(LogLevel.INFO, "HomeViewModel", "Generated Catchup URL", "URL: $baseUrl/timeshift/${creds.username}/***/$durationMinutes/$startDt/$channelId.ts")
        return timeshiftUrl
    }

    fun setSelectedCategory(category: String) {
        // No-op
    }
    /**
     * The sync state shown to observers. startFullSync moves from Syncing to Success or Error,
     * activateDemoMode jumps straight to Success, and forceResync and loadInitialData return it to
     * Idle.
     */
    sealed class SyncProgress {
        object Idle : SyncProgress()
        data class Syncing(val message: String, val percentage: Float) : SyncProgress()
        object Success : SyncProgress()
        data class Error(val message: String) : SyncProgress()
    }
}
