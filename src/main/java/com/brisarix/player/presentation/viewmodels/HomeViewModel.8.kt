package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.services.SubscriptionService
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val userPrefsRepo = UserPreferencesRepository(application)
    private val subscriptionService = SubscriptionService()
    private var cachedCredentials: com.brisarix.player.utils.XtreamCredentials? = null

    private val _uiState = kotlinx.coroutines.flow.MutableStateFlow<HomeUiState>(HomeUiState.Loading)

    private val loadedCategories = mutableSetOf<String>()

    /**
     * Non-map items are skipped, and entries with a blank id or name are dropped. Ids are
     * sanitized whether they arrive as a number or a string, so both forms give the same key. A
     * later entry with the same id overwrites the earlier name.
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

    private fun loadAccountInfo() {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            try {
                // A null result means no playlist URL was found, and a null creds means the URL
                // did not parse. Either case ends without touching the state.
                val (creds, _) = getXtreamCreds() ?: return@launch
                if (creds == null) return@launch
                val xService = com.brisarix.player.data.services.XtreamService()
                val result = xService.authenticate(creds.baseUrl, creds.username, creds.password)
                if (result.containsKey("user_info")) {
                    val user = result["user_info"] as? Map<*, *>
                    // The first of these expiry keys present in user_info is used.
                    val expiryRaw = (user?.get("exp_date")?.toString()
                        ?: user?.get("expiry")?.toString()
                        ?: user?.get("expire_date")?.toString())
                    val rawStatus = user?.get("status")?.toString()
                    val activeCons = user?.get("active_cons")?.toString()
                    val maxConnections = user?.get("max_connections")?.toString()
                    
                    Log.d("HomeViewModel", "Account Info Loaded: Status=$rawStatus, ExpiryRaw=$expiryRaw")
                    
                    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                        // The account fields are merged only into a Success state, so a result
                        // that arrives while loading is discarded.
                        _uiState.update { state ->
                            if (state is HomeUiState.Success) {
                                state.copy(
                                    expiredDate = expiryRaw?.let { formatExpiryDate(it) },
                                    accountStatus = rawStatus,
                                    activeCons = activeCons,
                                    maxConnections = maxConnections
                                )
                            } else state
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Error loading account info: ${e.message}")
                val msg = e.message?.lowercase() ?: ""
                // Matching is by substring on the lowercased message, so "401" or "403" anywhere
                // in the text counts.
                val isExpired = msg.contains("expired") || msg.contains("inactive") || 
                                msg.contains("banned") || msg.contains("authentication failed") || 
                                msg.contains("disabled") || msg.contains("401") || msg.contains("403")
                
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                    _uiState.update { state ->
                        if (state is HomeUiState.Success) {
                            state.copy(isServerOffline = isExpired)
                        } else state
                    }
                }
            }
        }
    }

    /**
     * The raw value is read as Unix seconds and multiplied by 1000 for Date, so "86400" gives
     * 86400000 ms, one day after the epoch. "0" means no expiry, and text holding any non-digit,
     * including a minus sign, is returned unchanged.
     */
    private fun formatExpiryDate(expiryRaw: String): String {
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

    fun loadMovies(forceRefresh: Boolean = false) {
        val current = _uiState.value as? HomeUiState.Success
        // Without forceRefresh, a non-empty list is kept and no fetch starts.
        if (!forceRefresh && !current?.movies.isNullOrEmpty()) return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            fetchMovies(current?.movies ?: emptyList())
        }
    }

    fun loadSeries(forceRefresh: Boolean = false) {
        val current = _uiState.value as? HomeUiState.Success
        if (!forceRefresh && !current?.series.isNullOrEmpty()) return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            fetchSeries(current?.series ?: emptyList())
        }
    }

    fun loadLive(forceRefresh: Boolean = false) {
        val current = _uiState.value as? HomeUiState.Success
        if (!forceRefresh && !current?.live.isNullOrEmpty()) return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            fetchLive(current?.live ?: emptyList())
        }
    }

    fun loadStreamsByCategory(type: String, categoryName: String) {
        val allText = getApplication<Application>().getString(com.brisarix.player.R.string.all)
        val favText = getApplication<Application>().getString(com.brisarix.player.R.string.favorites)
        // The literal "All" is checked as well as the localized text, so both spellings are
        // skipped.
        if (categoryName == allText || categoryName == "All" || categoryName == favText) return
        // The key joins type and name with an underscore, and a key already in loadedCategories is
        // never fetched again.
        val key = "${type}_${categoryName}"
        if (loadedCategories.contains(key)) return
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            fetchStreamsForCategory(type, categoryName, key)
        }
    }

    /**
     * Streams are appended only while the state is Success; otherwise they are dropped. Duplicates
     * are checked by id against the list already held, so repeats inside newStreams itself are
     * still added.
     */
    private suspend fun appendStreamsToState(type: String, newStreams: List<com.brisarix.player.data.models.ChannelModel>) {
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

    private suspend fun getXtreamCreds(): Pair<com.brisarix.player.utils.XtreamCredentials?, String>? {
        // The subscription service is asked only when no playlist is saved locally.
        var url = userPrefsRepo.getSelectedPlaylistUrl()
        if (url.isNullOrEmpty()) {
            val result = subscriptionService.fetchPlaylists()
            url = result?.get("m3u_url") as? String
        }
        if (url == null) return null
        val creds = com.brisarix.player.utils.XtreamUrlParser.parse(url)
        // cachedCredentials changes only on a successful parse. The log holds the base URL and
        // username but not the password.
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
}
