package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.data.local.DataCacheManager
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel
import com.brisarix.player.data.models.WatchProgressModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    application: Application,
    private val cacheManager: DataCacheManager,
    private val userPrefsRepo: UserPreferencesRepository
) : AndroidViewModel(application) {

    private var isDemoMode = false

    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading("Initializing..."))
    private val _watchHistory = MutableStateFlow<List<WatchProgressModel>>(emptyList())
    private val _myList = MutableStateFlow<List<ChannelModel>>(emptyList())
    private val _syncProgress = MutableStateFlow<SyncProgress>(SyncProgress.Idle)

    val epgList: StateFlow<List<EpgProgramModel>> = MutableStateFlow(emptyList())
    val fullEpgMap: StateFlow<Map<String, List<EpgProgramModel>>> = MutableStateFlow(emptyMap())
    val isMoviesLoading: StateFlow<Boolean> = MutableStateFlow(false)
    val isSeriesLoading: StateFlow<Boolean> = MutableStateFlow(false)
    val isLiveLoading: StateFlow<Boolean> = MutableStateFlow(false)

    fun refreshUserLists() {
        viewModelScope.launch {
            _watchHistory.value = userPrefsRepo.getContinueWatching()
            _myList.value = userPrefsRepo.getMyList()
        }
    }

    fun saveWatchProgress(channel: ChannelModel, position: Long, duration: Long) {
        viewModelScope.launch {
            userPrefsRepo.saveWatchProgress(channel, position, duration)
            // Called only after the save returns, so the reloaded lists include the new entry.
            refreshUserLists()
        }
    }

    fun saveNextEpisode(nextEpChannel: ChannelModel) {
        viewModelScope.launch {
            userPrefsRepo.saveNextEpisode(nextEpChannel)
            refreshUserLists()
        }
    }

    fun toggleFavorite(channel: ChannelModel) {
        viewModelScope.launch {
            // The check and the change are separate calls, and the result shows up only once
            // refreshUserLists finishes.
            if (userPrefsRepo.isInMyList(channel)) {
                userPrefsRepo.removeFromMyList(channel)
            } else {
                userPrefsRepo.addToMyList(channel)
            }
            refreshUserLists()
        }
    }

    fun isFavorite(channel: ChannelModel): Boolean {
        // Reads the last loaded snapshot, so it can lag behind a toggle still in flight. Entries
        // match only when both id and type are equal.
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
            val xtreamUrl = creds?.second
            val isXtream = creds?.first != null

            // A sync is needed when a playlist URL is known and it changed, nothing is cached, or the last sync did not finish
            if (xtreamUrl == null || (lastUrl == xtreamUrl && (isXtream || hasCache) && syncCompleted)) {
                Log.d("HomeViewModel", "LoadInitialData: Using cached data.")
                refreshData()
            } else {
                Log.d("HomeViewModel", "LoadInitialData: Sync needed. New URL: ${lastUrl != xtreamUrl}, No Cache: ${!hasCache}, isXtream: $isXtream")
                // Only resets progress to Idle. The uiState is left as it was.
                _syncProgress.value = SyncProgress.Idle
            }
        }
    }

    private fun refreshData() {
        // In demo mode the cache is never read and the uiState keeps its current value.
        if (isDemoMode) return
        viewModelScope.launch {
            // Set before switching to IO, so the loading message shows while the cache is read.
            _uiState.value = HomeUiState.Loading("Loading content from cache...")
            withContext(Dispatchers.IO) {
                loadCachedContent()
            }
        }
    }
}
