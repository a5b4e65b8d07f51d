/*
 * Decides where the app goes at start-up by asking SubscriptionService for the device's access
 * status and publishing the outcome as a SplashUiState through uiState. retryCheck turns the
 * service's raw status map into a DeviceStatusResponse and passes it to handleDeviceStatus, which
 * branches on maintenance, update, active or trial, expired, banned, or anything else. For active
 * or trial devices it fetches the playlists, compares a hash of them with the one stored in
 * UserPreferencesRepository, clears stale sync data and cache when they differ, then picks a
 * playlist or asks the user to choose one. proceedWithPlaylist checks Xtream credentials when the
 * chosen URL parses as Xtream and ends in sync, home, login or an expiry screen.
 * onPlaylistSelected and changePlaylist re-enter this flow and share the same stored selection,
 * hash and sync flags.
 */
package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.R
import com.brisarix.player.data.local.DataCacheManager
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.data.models.M3ULink
import com.brisarix.player.data.services.M3UService
import com.brisarix.player.data.services.SubscriptionService
import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.data.services.XtreamSubscriptionException
import com.brisarix.player.utils.XtreamUrlParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SplashViewModel(application: Application) : AndroidViewModel(application) {

    private val subscriptionService = SubscriptionService.getInstance(application)
    private val m3uService = M3UService.getInstance()
    private val userPrefsRepo = UserPreferencesRepository(application)
    private val dataCacheManager = DataCacheManager(application)

    /**
     * Starts as Loading and is written only inside this class; screens read it through the
     * read-only uiState.
     */
    private val _uiState = MutableStateFlow<SplashUiState>(SplashUiState.Loading)
    val uiState: StateFlow<SplashUiState> = _uiState

    init {
        // Runs a normal, non-silent check as soon as the view model is created.
        retryCheck()
    }

    /**
     * A silent check leaves the current state in place instead of showing Loading, and it
     * suppresses the maintenance, login and connection-error states. Update-required, expired,
     * banned, playlist-selection and navigation states are still emitted.
     */
    fun retryCheck(isManualRefresh: Boolean = false, isSilentCheck: Boolean = false) {
        if (!isSilentCheck) _uiState.value = SplashUiState.Loading
        viewModelScope.launch {
            try {
                Log.d("SplashViewModel", "retryCheck called. Manual: $isManualRefresh, Silent: $isSilentCheck")
                // The Boolean result is not used; the lines after it read lastStatus, isNoInternet
                // and isUpdateRequired from the service instead.
                subscriptionService.hasAccess(forceRefresh = true)
                
                // Each field of this raw map is read with a safe cast, so a value of the wrong
                // type becomes null or its default instead of throwing. For example, a days_left
                // of 12.7 becomes "12".
                val fullStatus = subscriptionService.lastStatus
                
                // A missing status becomes "not_found", which falls through to the login branch. A
                // missing days_left becomes "0".
                val status = DeviceStatusResponse(
                    status = fullStatus?.get("status") as? String ?: "not_found",
                    message = if (subscriptionService.isNoInternet) getApplication<Application>().getString(R.string.no_internet) else null,
                    expiry = fullStatus?.get("expiry") as? String,
                    plan = fullStatus?.get("plan") as? String,
                    daysLeft = (fullStatus?.get("days_left") as? Number)?.toInt()?.toString() ?: "0",
                    contactInfo = fullStatus?.get("contact_info") as? String,
                    updateRequired = subscriptionService.isUpdateRequired,
                    minVersion = fullStatus?.get("min_version") as? String
                )
                
                // Runs in a separate coroutine launched by handleDeviceStatus.
                handleDeviceStatus(status, isManualRefresh, isSilentCheck)
            } catch (e: Exception) {
                if (!isSilentCheck) {
                    _uiState.value = SplashUiState.Error(e.message ?: getApplication<Application>().getString(R.string.error_connection_failed))
                }
            }
        }
    }

    /**
     * Branches are tested in order, so status "active" with updateRequired true still ends in
     * UpdateRequired, and "maintenance" wins over both.
     */
    private fun handleDeviceStatus(status: DeviceStatusResponse, isManualRefresh: Boolean = false, isSilentCheck: Boolean = false) {
        viewModelScope.launch {
            if (status.status == "maintenance") {
                if (!isSilentCheck) {
                    _uiState.value = SplashUiState.Maintenance(status.message ?: getApplication<Application>().getString(R.string.system_maintenance), status.contactInfo)
                }
            } else if (status.updateRequired == true || status.status == "update_required") {
                // Shows an empty version string when min_version is absent.
                _uiState.value = SplashUiState.UpdateRequired(status.minVersion ?: "")
            } else if (status.status == "active" || status.status == "trial") {
                try {
                    val playlistsResponse = subscriptionService.fetchPlaylists()
                    if (playlistsResponse == null) {
                        if (!isSilentCheck) _uiState.value = SplashUiState.NavigateToLogin(getApplication<Application>().getString(R.string.missing_playlist_config))
                        return@launch
                    }

                    // Accepts several encodings: true, a non-zero number, "true" in any case, or
                    // "1" count as having a playlist. "yes", 0, null or a missing key do not.
                    val hasM3u = when (val value = playlistsResponse["has_m3u"]) {
                        is Boolean -> value
                        is Number -> value.toInt() != 0
                        is String -> value.toBoolean() || value == "1"
                        else -> false
                    }

                    if (!hasM3u) {
                        if (!isSilentCheck) _uiState.value = SplashUiState.NavigateToLogin(getApplication<Application>().getString(R.string.error_no_playlist))
                        return@launch
                    }

                    // 1. Fetch data and detect changes
                    val playlists = playlistsResponse["playlists"] as? List<Map<String, Any>>
                    val m3uUrl = playlistsResponse["m3u_url"] as? String ?: ""
                    // Joins id, url and name per playlist, e.g. "3_a_X|4_b_Y", and a missing key
                    // appears as "null". With no playlist list, the m3u_url alone serves as the
                    // hash.
                    val subscriptionHash = playlists?.joinToString("|") { "${it["id"]}_${it["url"]}_${it["name"]}" } ?: m3uUrl
                    
                    // Selection and deletion checks use the service's cachedPlaylists objects. The
                    // raw playlists map above feeds only the hash.
                    val fetchedPlaylists = subscriptionService.cachedPlaylists
                    var selectedUrl = userPrefsRepo.getSelectedPlaylistUrl()
                    val lastKnownHash = userPrefsRepo.getLastSubscriptionHash()
                    
                    // 2. Auto-detect changes and clear stale cache if playlists changed on server
                    val isHashChanged = !lastKnownHash.isNullOrEmpty() && lastKnownHash != subscriptionHash
                    // A first run with no stored hash never counts as changed, and an empty
                    // selection never counts as deleted.
                    val isSelectedUrlDeleted = !selectedUrl.isNullOrEmpty() && !fetchedPlaylists.any { it.url == selectedUrl }
                    
                    if (isHashChanged || isSelectedUrlDeleted) {
                        Log.d("SplashViewModel", "Playlist changed or deleted on website. Clearing stale cache! isHashChanged: $isHashChanged")
                        userPrefsRepo.clearSyncData()
                        dataCacheManager.clearCache()
                        userPrefsRepo.saveSelectedPlaylistUrl("")
                        // Clearing the local selection here makes the later steps treat the device
                        // as having no choice yet. With several playlists, that leads to the
                        // selection prompt.
                        selectedUrl = ""
                    }
                    
                    // Update hash
                    userPrefsRepo.saveSubscriptionHash(subscriptionHash)

                    // 3. Evaluate state requirements
                    val hasCachedData = dataCacheManager.hasCachedData()
                    val isSyncCompleted = userPrefsRepo.isSyncCompleted()
                    
                    // Use selected or first playlist as target
                    val targetUrlForCache = if (!selectedUrl.isNullOrEmpty()) selectedUrl else fetchedPlaylists.firstOrNull()?.url ?: m3uUrl
                    // A target that parses as Xtream does not need local cached data to skip
                    // syncing; any other URL does.
                    val isXtream = XtreamUrlParser.parse(targetUrlForCache) != null
                    
                    // For example, a non-Xtream target with cached data, sync completed, no server
                    // change and no manual refresh gives false and leads to home. Any one of the
                    // listed conditions forces a sync.
                    val needsSync = isManualRefresh || (isSelectedUrlDeleted || isHashChanged) || (!isXtream && !hasCachedData) || (!isSyncCompleted)
                    
                    // 4. Decide whether to auto-select or prompt user
                    if (fetchedPlaylists.size > 1 && !isManualRefresh && selectedUrl.isNullOrEmpty()) {
                        _uiState.value = SplashUiState.NavigateToPlaylistSelection(fetchedPlaylists, status)
                        return@launch
                    }

                    // Auto-select: keep a still valid selection, otherwise fall back to the first playlist
                    val autoSelectedUrl = fetchedPlaylists.firstOrNull()?.url ?: m3uUrl
                    // If there are no playlists and m3u_url was absent, this is an empty string.
                    val finalUrl = if (selectedUrl.isNullOrEmpty() || !fetchedPlaylists.any { it.url == selectedUrl }) autoSelectedUrl else selectedUrl
                    userPrefsRepo.saveSelectedPlaylistUrl(finalUrl)
                    userPrefsRepo.saveSubscriptionHash(subscriptionHash)
                    
                    proceedWithPlaylist(finalUrl, status, needsSync, isManualRefresh, hasCachedData, isSyncCompleted)
                    
                } catch (e: Exception) {
                    // Any exception in this branch, including from preferences or cache calls, is
                    // shown as a failed verification on the login screen.
                    if (!isSilentCheck) _uiState.value = SplashUiState.NavigateToLogin(getApplication<Application>().getString(R.string.failed_verify_access))
                }
            } else if (status.status == "expired") {
                _uiState.value = SplashUiState.AppSubscriptionExpired(status.contactInfo)
            } else if (status.status == "banned") {
                _uiState.value = SplashUiState.Error(getApplication<Application>().getString(R.string.error_device_banned))
            } else {
                if (!isSilentCheck) _uiState.value = SplashUiState.NavigateToLogin(getApplication<Application>().getString(R.string.error_not_activated))
            }
        }
    }

    /**
     * Called after the user picks from the selection screen. isManualRefresh is passed as true, so
     * a later network failure during Xtream authentication never falls back to cached data.
     */
    fun onPlaylistSelected(playlist: M3ULink, deviceStatus: DeviceStatusResponse) {
        viewModelScope.launch {
            _uiState.value = SplashUiState.Loading
            val newUrl = playlist.url
            
            val lastSyncedUrl = userPrefsRepo.getLastSyncedPlaylistUrl()
            val isSamePlaylist = newUrl == lastSyncedUrl

            // A different playlist from the last synced one invalidates its sync flags, so
            // hasCachedData and isSyncCompleted are forced to false below.
            if (!isSamePlaylist) {
                userPrefsRepo.clearSyncData()
            }
            
            userPrefsRepo.saveSelectedPlaylistUrl(newUrl)
            
            val hasCachedData = if (isSamePlaylist) dataCacheManager.hasCachedData() else false
            val isSyncCompleted = if (isSamePlaylist) userPrefsRepo.isSyncCompleted() else false
            // Re-picking the same playlist with a completed sync skips syncing, even when
            // hasCachedData is false.
            val needsSync = !isSamePlaylist || !isSyncCompleted
            
            proceedWithPlaylist(newUrl, deviceStatus, needsSync, true, hasCachedData, isSyncCompleted)
        }
    }

    /**
     * Emptying the selection makes the following check show the selection screen whenever more
     * than one playlist exists.
     */
    fun changePlaylist() {
        viewModelScope.launch {
            userPrefsRepo.saveSelectedPlaylistUrl("")
            retryCheck(isManualRefresh = false)
        }
    }

    /**
     * Only URLs that parse as Xtream cause a network call here. Any other URL goes straight to
     * sync or home.
     */
    private suspend fun proceedWithPlaylist(m3uUrl: String, status: DeviceStatusResponse, needsSync: Boolean, isManualRefresh: Boolean, hasCachedData: Boolean, isSyncCompleted: Boolean) {

        val xtreamParams = XtreamUrlParser.parse(m3uUrl)
        if (xtreamParams != null) {
            try {
                val authResult = XtreamService().authenticate(
                    xtreamParams.baseUrl, xtreamParams.username, xtreamParams.password
                )
                // A response without user_info is not treated as an error; the flow continues to
                // sync or home unchanged.
                if (authResult.containsKey("user_info")) {
                    val userInfo = authResult["user_info"] as? Map<String, Any>
                    
                    // Merge Xtream account details into the subscription status
                    val currentStatus = subscriptionService.lastStatus?.toMutableMap() ?: mutableMapOf()
                    
                    // exp_date is preferred over expiry, and the literal text "null" is treated as
                    // missing.
                    val rawExp = userInfo?.get("exp_date")?.toString() ?: userInfo?.get("expiry")?.toString()
                    val formattedExpiry = if (!rawExp.isNullOrEmpty() && rawExp != "null") formatExpiryDate(rawExp) else null
                    
                    if (formattedExpiry != null) currentStatus["xtream_expiry"] = formattedExpiry
                    currentStatus["xtream_status"] = userInfo?.get("status")?.toString() ?: "Active"
                    currentStatus["active_cons"] = userInfo?.get("active_cons")?.toString() ?: "0"
                    currentStatus["max_cons"] = userInfo?.get("max_connections")?.toString() ?: "0"
                    
                    subscriptionService.updateStatus(currentStatus)
                }
            } catch (e: Exception) {
                // A provider-side expiry shows its own screen, with the expiry formatted when one
                // is present.
                if (e is XtreamSubscriptionException) {
                    val formattedExp = e.expiry?.let { formatExpiryDate(it) }
                    _uiState.value = SplashUiState.SubscriptionExpired(
                        getApplication<Application>().getString(R.string.error_provider_expired),
                        formattedExp,
                        status.contactInfo
                    )
                    return
                } else if (hasCachedData && isSyncCompleted && !isManualRefresh && !needsSync) {
                    Log.d("SplashViewModel", "ProceedWithPlaylist: Network error but using cache as fallback.")
                    _uiState.value = SplashUiState.NavigateToHome(status)
                    return
                } else {
                    val errorMsg = e.message ?: getApplication<Application>().getString(R.string.error_provider_connection)
                    _uiState.value = SplashUiState.NavigateToLogin(errorMsg)
                    return
                }
            }
        }
        // Reached for non-Xtream URLs and after successful Xtream authentication.
        if (needsSync) {
            _uiState.value = SplashUiState.NavigateToSync
        } else {
            _uiState.value = SplashUiState.NavigateToHome(status)
        }
    }

    /**
     * Treats a string made only of digits as Unix seconds and formats it in the device's default
     * time zone. An empty string, text with other characters, or a number too large for Long is
     * returned unchanged.
     */
    private fun formatExpiryDate(expiryRaw: String): String {
        return try {
            // Anything that is not a plain digit string is returned as it is
            if (expiryRaw.any { !it.isDigit() }) return expiryRaw
            
            val timestamp = expiryRaw.toLongOrNull() ?: return expiryRaw
            // A zero timestamp is shown as "Unlimited" rather than the epoch.
            if (timestamp == 0L) return "Unlimited"
            
            // Converts seconds to milliseconds, e.g. 90 becomes 90000, as Date expects.
            val date = Date(timestamp * 1000)
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
            format.format(date)
        } catch (e: Exception) {
            // Any formatting failure returns the input unchanged.
            expiryRaw
        }
    }
}
