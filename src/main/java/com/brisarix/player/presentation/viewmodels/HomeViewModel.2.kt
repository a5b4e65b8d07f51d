package com.brisarix.player.presentation.viewmodels

import android.app.Application
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.data.local.AppDatabase
import com.brisarix.player.data.local.DataCacheManager
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.data.models.XtreamContentMetadata
import com.brisarix.player.data.services.M3UService
import com.brisarix.player.data.services.SubscriptionService
import com.brisarix.player.utils.XtreamCredentials
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * Needed because debounce is a FlowPreview API.
 */
@OptIn(FlowPreview::class)
class HomeViewModel @Inject constructor(
    application: Application,
    private val userPrefsRepo: UserPreferencesRepository,
    private val subscriptionService: SubscriptionService,
    private val m3uService: M3UService,
    private val cacheManager: DataCacheManager
) : AndroidViewModel(application) {

    // ranking
    enum class SortOption {
        /**
         * The filter flows pass these constant names to the DAO as strings, so renaming a constant
         * changes the sort value the DAO receives.
         */
        DEFAULT,
        A_Z,
        Z_A,
        HIGHEST_RATING,
        NEWEST_YEAR
    }

    // running jobs and session state
    private var activeSyncJob: Job? = null
    private var backgroundSyncJob: Job? = null
    private var cachedCredentials: XtreamCredentials? = null
    private var epgFetchJob: Job? = null
    private var isDemoMode = false

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val _watchHistory = MutableStateFlow<List<WatchProgressModel>>(emptyList())
    val watchHistory: StateFlow<List<WatchProgressModel>> = _watchHistory

    private val _myList = MutableStateFlow<List<ChannelModel>>(emptyList())
    val myList: StateFlow<List<ChannelModel>> = _myList

    private val _recentMovies = MutableStateFlow<List<ChannelModel>>(emptyList())
    val recentMovies: StateFlow<List<ChannelModel>> = _recentMovies.asStateFlow()

    private val _recentSeries = MutableStateFlow<List<ChannelModel>>(emptyList())
    val recentSeries: StateFlow<List<ChannelModel>> = _recentSeries.asStateFlow()

    private val _recommended = MutableStateFlow<List<ChannelModel>>(emptyList())
    val recommended: StateFlow<List<ChannelModel>> = _recommended.asStateFlow()
    private val _mostWatched = MutableStateFlow<List<ChannelModel>>(emptyList())
    val mostWatched: StateFlow<List<ChannelModel>> = _mostWatched.asStateFlow()

    private val _selectedTab = MutableStateFlow(0)
    val selectedTab: StateFlow<Int> = _selectedTab

    private val _selectedMovieCategory = MutableStateFlow("")
    val selectedMovieCategory: StateFlow<String> = _selectedMovieCategory

    private val _selectedSeriesCategory = MutableStateFlow("")
    val selectedSeriesCategory: StateFlow<String> = _selectedSeriesCategory

    private val _selectedLiveCategory = MutableStateFlow("")
    val selectedLiveCategory: StateFlow<String> = _selectedLiveCategory

    private val _liveSearchQuery = MutableStateFlow("")
    val liveSearchQuery: StateFlow<String> = _liveSearchQuery
    private val _movieSearchQuery = MutableStateFlow("")
    val movieSearchQuery: StateFlow<String> = _movieSearchQuery
    private val _seriesSearchQuery = MutableStateFlow("")
    val seriesSearchQuery: StateFlow<String> = _seriesSearchQuery
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery
    /**
     * Each keystroke restarts the 300 ms debounce, so fast typing of "abc" runs a single lookup.
     * The query is wrapped in % for a LIKE substring match.
     */
    val searchResults: StateFlow<List<ChannelModel>> = _searchQuery
        .debounce(300)
        .map { query -> 
            database.contentDao().searchContent("%$query%")
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // persistent grid states
    val searchGridState = LazyGridState()
    private val _movieSortOption = MutableStateFlow(SortOption.DEFAULT)
    val movieSortOption: StateFlow<SortOption> = _movieSortOption
    private val _seriesSortOption = MutableStateFlow(SortOption.DEFAULT)
    val seriesSortOption: StateFlow<SortOption> = _seriesSortOption
    private val _selectedLiveChannel = MutableStateFlow<ChannelModel?>(null)
    val selectedLiveChannel: StateFlow<ChannelModel?> = _selectedLiveChannel
    private val _lastFocusedMovieId = MutableStateFlow<String?>(null)
    val lastFocusedMovieId: StateFlow<String?> = _lastFocusedMovieId
    private val _lastFocusedSeriesId = MutableStateFlow<String?>(null)
    val lastFocusedSeriesId: StateFlow<String?> = _lastFocusedSeriesId
    /**
     * -1 stands for no dashboard item focused yet.
     */
    private val _lastFocusedDashboardItem = MutableStateFlow<Int>(-1)
    val lastFocusedDashboardItem: StateFlow<Int> = _lastFocusedDashboardItem

    // selector
    val debouncedLiveSearchQuery: StateFlow<String> = _liveSearchQuery.debounce(300)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    /**
     * WhileSubscribed(5000) keeps the upstream alive for 5 s after the last collector leaves, so a
     * short screen rebuild does not restart it. After that it restarts from "".
     */
    val debouncedMovieSearchQuery: StateFlow<String> = _movieSearchQuery.debounce(300)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    val debouncedSeriesSearchQuery: StateFlow<String> = _seriesSearchQuery.debounce(300)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")
    private val debouncedSearchQuery: StateFlow<String> = _searchQuery.debounce(300)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /**
     * This is lazy, so Room is first opened when a search or filter flow is collected, not during
     * construction. The flows above and below read it only inside their lambdas, which run after
     * construction has finished.
     */
    private val database by lazy { AppDatabase.getDatabase(getApplication<Application>()) }

    // uses dao for creating list
    val filteredMovies: StateFlow<List<ChannelModel>> = combine(
        _selectedMovieCategory,
        _movieSortOption,
        debouncedMovieSearchQuery
    ) { category, sort, search ->
        // Fetch from Room when these change
        database.contentDao().getMoviesWithFilters(
            category = category,
            searchQuery = search.takeIf { it.isNotBlank() },
            sort = sort.name
        )
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * A blank query becomes null so the DAO applies no text filter. The sort is passed as the enum
     * name string.
     */
    val filteredSeries: StateFlow<List<ChannelModel>> = combine(
        _selectedSeriesCategory,
        _seriesSortOption,
        debouncedSeriesSearchQuery
    ) { category, sort, query ->
        database.contentDao().getSeriesWithFilters(
            category = category,
            searchQuery = query.takeIf { it.isNotBlank() },
            sort = sort.name
        )
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Live channels take no sort option, only a category and the debounced query.
     */
    val filteredLive: StateFlow<List<ChannelModel>> = combine(
        _selectedLiveCategory,
        debouncedLiveSearchQuery
    ) { category, query ->
        database.contentDao().getLiveChannelsWithFilters(
            category = category,
            searchQuery = query.takeIf { it.isNotBlank() }
        )
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    private val _mediaDetail = MutableStateFlow<MediaDetailModel?>(null)
    val mediaDetail: StateFlow<MediaDetailModel?> = _mediaDetail.asStateFlow()

    private val _syncProgress = MutableStateFlow<SyncProgress>(SyncProgress.Idle)
    val syncProgress: StateFlow<SyncProgress> = _syncProgress

    private val _forceResyncRequested = MutableStateFlow(false)
    val forceResyncRequested: StateFlow<Boolean> = _forceResyncRequested

    private val _isSilentSyncing = MutableStateFlow(false)
    val isSilentSyncing: StateFlow<Boolean> = _isSilentSyncing

    // settings
    private val _autoSyncEnabled = MutableStateFlow(false)
    val autoSyncEnabled: StateFlow<Boolean> = _autoSyncEnabled

    /**
     * The default auto-sync interval is 24 hours.
     */
    private val _autoSyncIntervalHours = MutableStateFlow(24)
    val autoSyncIntervalHours: StateFlow<Int> = _autoSyncIntervalHours

    /**
     * Starts at 0 until a sync time is recorded.
     */
    private val _lastSyncTimestamp = MutableStateFlow(0L)
    val lastSyncTimestamp: StateFlow<Long> = _lastSyncTimestamp

    private val _epgList = MutableStateFlow<List<EpgProgramModel>>(emptyList())
    val epgList: StateFlow<List<EpgProgramModel>> = _epgList.asStateFlow()
    private val _fullEpgMap = MutableStateFlow<Map<String, List<EpgProgramModel>>>(emptyMap())
    val fullEpgMap: StateFlow<Map<String, List<EpgProgramModel>>> = _fullEpgMap.asStateFlow()

    // caching helpers
    private val _liveCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    private val _movieCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())
    private val _seriesCategoryMap = MutableStateFlow<Map<String, String>>(emptyMap())

    // pagination
    private val _isMoviesLoading = MutableStateFlow(false)
    val isMoviesLoading: StateFlow<Boolean> = _isMoviesLoading

    private val _isSeriesLoading = MutableStateFlow(false)
    val isSeriesLoading: StateFlow<Boolean> = _isSeriesLoading

    private val _isLiveLoading = MutableStateFlow(false)
    val isLiveLoading: StateFlow<Boolean> = _isLiveLoading

    private val loadedCategories = mutableSetOf<String>()
    /**
     * Copies only the Xtream identity fields and the M3U attributes from the channel.
     */
    private fun ChannelModel.toXtreamMetadata() = XtreamContentMetadata(
        xtreamId = xtreamId,
        parentId = parentId,
        episodeId = episodeId,
        type = type,
        m3uAttributes = m3uAttributes
    )

    // scroll position
    val homeListState = LazyListState()
    /**
     * These scroll states are held in the ViewModel, so positions are kept across recompositions
     * and screen changes for as long as the ViewModel lives.
     */
    val moviesGridState = LazyGridState()
    val seriesGridState = LazyGridState()
    val liveListState = LazyListState()
    val moviesCategoryState = LazyListState()
    val seriesCategoryState = LazyListState()
    val liveCategoryState = LazyListState()

    /**
     * A concurrent map, so coroutines on different dispatchers can read and write entries without
     * external locking.
     */
    val mediaDetailCache = ConcurrentHashMap<String, MediaDetailModel>()

}

/**
 * ARGB literals with alpha FF, so every default is fully opaque.
 */
data class UiColors(
    val bg: Color = Color(0xFF0F172A),
    val blue: Color = Color(0xFF3B82F6),
    val danger: Color = Color(0xFFEF4444),
    val textMuted: Color = Color(0xFF94A3B8)
)

/**
 * progress and duration are in milliseconds. The seconds fields use integer division and truncate,
 * so 90_500 ms becomes 90 s. The type is stored as its enum name.
 */
fun ChannelModel.toHistoryModel(progress: Long, duration: Long, watchedAt: Long) = WatchProgressModel(
    url = fullUrl,
    imdbId = imdbId,
    type = type.name,
    progress = progress,
    duration = duration,
    watchedAt = watchedAt,
    xtreamId = xtreamId,
    progressSeconds = progress / 1000,
    durationSeconds = duration / 1000
)
