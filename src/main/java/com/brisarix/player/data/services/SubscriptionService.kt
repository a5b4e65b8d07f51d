/*
 * Decides whether this device may use the player by asking a server about its subscription, and
 * falls back to a status cached in SharedPreferences when needed. hasAccess is the entry point.
 * With a usable cached active or trial status it returns at once and re-checks on a background
 * coroutine; otherwise it runs performNetworkCheck. That check posts device details, merges the
 * answer into the status map that backs statusFlow, and sets the isNoInternet, isServerDown,
 * isUpdateRequired and isOfflineMode flags. The same preferences file also holds the status
 * timestamp and the playlist list saved by fetchPlaylists, and construction reloads both so they
 * survive a restart.
 */
package com.brisarix.player.data.services

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brisarix.player.data.api.RetrofitClient
import com.brisarix.player.data.models.DeletePlaylistRequest
import com.brisarix.player.data.models.DeviceInfoRequest
import com.brisarix.player.data.models.M3ULink
import com.brisarix.player.data.models.MacRequest
import com.brisarix.player.utils.DeviceService
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Keeps the given Context for preference and DeviceService lookups; getInstance always passes the
 * application context here.
 */
class SubscriptionService(private val context: Context) {

    /**
     * One file holds three keys: last_check_status, last_check_time and cached_playlists, and
     * clearSubscriptionCache removes all three.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()
    
    /**
     * Null means no status is known yet; loadSavedStatus, updateStatus, performNetworkCheck and
     * checkOfflineAccess each replace the whole map.
     */
    private val _statusFlow = MutableStateFlow<Map<String, Any?>?>(null)
    val statusFlow: StateFlow<Map<String, Any?>?> = _statusFlow
    
    private val _accessStream = MutableStateFlow(false)
    val accessStream: StateFlow<Boolean> = _accessStream
    
    /**
     * A view over _statusFlow, so every assignment to lastStatus is also emitted to statusFlow
     * collectors.
     */
    var lastStatus: Map<String, Any?>?
        get() = _statusFlow.value
        private set(value) { _statusFlow.value = value }

    // True when every server was unreachable during the last check
    var isNoInternet: Boolean = false
        private set

    // True when access was last granted from the cached status instead of a server answer.
    var isOfflineMode: Boolean = false
        private set

    // True when the server answered with an error or its response could not be handled.
    var isServerDown: Boolean = false
        private set

    // True when server told us a forced update is required.
    var isUpdateRequired: Boolean = false
        private set
        
    private var _cachedPlaylists: List<M3ULink> = emptyList()
    val cachedPlaylists: List<M3ULink> get() = _cachedPlaylists

    /**
     * Status is loaded before playlists, and each loader catches its own errors, so corrupt JSON
     * in one key leaves that value at its default without blocking the other.
     */
    init {
        loadSavedStatus()
        loadSavedPlaylists()
    }

    /**
     * Persists the map with a fresh timestamp whatever its content, but checkOfflineAccess still
     * refuses it later unless its status key is active or trial.
     */
    fun updateStatus(newStatus: Map<String, Any?>) {
        _statusFlow.value = newStatus
        saveLastSuccessfulCheck(newStatus)
    }

    private fun loadSavedPlaylists() {
        try {
            val json = prefs.getString("cached_playlists", null)
            if (json != null) {
                val type = object : TypeToken<List<M3ULink>>() {}.type
                _cachedPlaylists = gson.fromJson(json, type)
                Log.d("SubscriptionService", "Loaded ${_cachedPlaylists.size} cached playlists from disk")
            }
        } catch (e: Exception) {
            Log.e("SubscriptionService", "Error loading cached playlists: ${e.message}")
        }
    }

    private fun loadSavedStatus() {
        try {
            val json = prefs.getString("last_check_status", null)
            if (json != null) {
                val type = object : TypeToken<Map<String, Any?>>() {}.type
                // Gson turns JSON numbers inside a Map<String, Any?> into Double, so a days_left
                // saved as 12 reads back as 12.0.
                val savedStatus: Map<String, Any?> = gson.fromJson(json, type)
                lastStatus = savedStatus
                Log.d("SubscriptionService", "Loaded saved status: $lastStatus")
            }
        } catch (e: Exception) {
            Log.e("SubscriptionService", "Error loading saved status: ${e.message}")
        }
    }

    /**
     * Returns true without waiting for the network when forceRefresh is false and the cache allows
     * access; otherwise it returns the result of a full network check.
     */
    suspend fun hasAccess(forceRefresh: Boolean = false): Boolean {
        val mac = DeviceService.getDeviceId(context)
        
        // Optimistic offline access
        if (!forceRefresh && checkOfflineAccess(ignoreTimeLimit = true)) {
            Log.d("SubscriptionService", "Fast Path: Access granted from cache. Verifying in background...")
            verifyInBackground(mac)
            return true
        }

        return performNetworkCheck(mac)
    }

    private fun verifyInBackground(mac: String) {
        // A new scope is created on each call and no caller keeps it, so nothing cancels the
        // check; its result only reaches accessStream.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val hasServerAccess = performNetworkCheck(mac)
                // performNetworkCheck also returns false for unreachable servers, a forced update,
                // an expired status and HTTP errors without valid cache, so accessStream becomes
                // false in each of those cases as well.
                if (!hasServerAccess) {
                    Log.d("SubscriptionService", "Background Verification Failed: Access Revoked")
                    _accessStream.value = false
                } else {
                    Log.d("SubscriptionService", "Background Verification Success")
                }
            } catch (e: Exception) {
                Log.d("SubscriptionService", "Background Verification Network Error: ${e.message}")
            }
        }
    }

    private suspend fun performNetworkCheck(mac: String): Boolean {
        // Only these two flags are cleared at the start, so they describe this call alone;
        // isOfflineMode and isUpdateRequired keep their earlier values until a branch below sets
        // them.
        isServerDown = false
        isNoInternet = false
        try {
            val pin = DeviceService.getDevicePin(context)
            val model = DeviceService.getDeviceModel()
            val os = DeviceService.getOsVersion()
            val appV = DeviceService.getAppVersion(context)

            Log.d("SubscriptionService", "Sending device info (POST): MAC=$mac, PIN=***, Model=$model, OS=$os, App=$appV")

            val request = DeviceInfoRequest(mac, pin, model, os, appV)

            val response = RetrofitClient.tryWithFallback { it.checkDeviceStatus(request = request) }

            Log.d("SubscriptionService", "API Response: Code=${response.code()}, Success=${response.isSuccessful}")
            if (response.body() != null) {
                Log.d("SubscriptionService", "Response Body: ${gson.toJson(response.body())}")
            } else {
                Log.e("SubscriptionService", "Response Body is NULL")
            }

            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!

                Log.d("SubscriptionService", "Device Status: ${body.status}, Plan: ${body.plan}, Expiry: ${body.expiry}")

                val statusStr = body.status
                val updateReq = body.updateRequired
                // Normalises the flag: a Boolean is used as is, "true" in any letter case or "1"
                // gives true, and a Number counts after truncation, so 1 and 1.9 both give true
                // while 0.5 gives false.
                val updateReqBool = when (updateReq) {
                    is Boolean -> updateReq
                    is String -> updateReq.toBoolean() || updateReq == "1"
                    is Number -> updateReq.toInt() == 1
                    else -> false
                }
                
                // Status-based check also forces update!
                val finalUpdateRequired = (statusStr == "update_required") || updateReqBool
                
                // minVersion wins; requiredVersion is used only when minVersion is null.
                val minV = body.minVersion ?: body.requiredVersion
                
                val isActive = (statusStr == "active" || statusStr == "trial")

                // Starts from the previous status, so keys not overwritten below, such as ones
                // passed to updateStatus, carry over into the new map.
                val currentStatusMap = lastStatus?.toMutableMap() ?: mutableMapOf()

                currentStatusMap.putAll(mapOf(
                    "status" to statusStr,
                    "expiry" to body.expiry,
                    "plan" to body.plan,
                    "mac" to mac,
                    "days_left" to body.daysLeft?.toIntOrNull(),
                    "contact_info" to body.contactInfo,
                    "min_version" to minV,
                    "is_trial" to (statusStr == "trial"),
                    "active" to isActive
                ))
                lastStatus = currentStatusMap

                // Only active or trial answers reach disk; an expired answer changes lastStatus in
                // memory, while the preferences keep the previous active copy and its time.
                if (isActive) {
                    saveLastSuccessfulCheck(lastStatus!!)
                }
                
                // This check runs after the save, so an active status that needs an update is
                // still cached as active, yet the call returns false.
                if (finalUpdateRequired) {
                    isUpdateRequired = true
                    return false
                }
                
                isUpdateRequired = false
                isOfflineMode = false
                return isActive

            } else {
                // HTTP error — server is reachable but rejected the request; fall back to the cached status.
                Log.e("SubscriptionService", "API Error: Code=${response.code()}, Message=${response.message()}, Body=${response.errorBody()?.string()}")
                // isServerDown stays true even when the cache then grants access, so it and
                // isOfflineMode can both be true after this branch.
                isServerDown = true
                return checkOfflineAccess()
            }

        } catch (e: IOException) {
            // ALL server URLs failed — network is completely unreachable
            Log.w("SubscriptionService", "Network unreachable (all servers failed) — ${e.javaClass.simpleName}: ${e.message}")
            isNoInternet = true
            // Unlike the HTTP-error branch, this path does not consult the cache.
            return false
        } catch (e: Exception) {
            // Non-network exception (e.g. parsing crash) — treat as server error, not network
            Log.e("SubscriptionService", "Unexpected error: ${e.javaClass.simpleName} - ${e.message}")
            isServerDown = true
            return false
        }
    }
    
    private fun saveLastSuccessfulCheck(status: Map<String, Any?>) {
        // Wall-clock milliseconds; checkOfflineAccess measures the grace period against this
        // value.
        val now = System.currentTimeMillis()
        prefs.edit()
            .putString("last_check_status", gson.toJson(status))
            .putLong("last_check_time", now)
            .apply()
    }

    /**
     * Needs both the saved JSON and a non-zero time. With a status saved 100 hours ago, 100 < 168
     * grants access; at 200 hours access is refused unless ignoreTimeLimit is set.
     */
    private fun checkOfflineAccess(ignoreTimeLimit: Boolean = false): Boolean {
        return try {
            val json = prefs.getString("last_check_status", null)
            val lastTime = prefs.getLong("last_check_time", 0L)
            
            if (json != null && lastTime != 0L) {
                val type = object : TypeToken<Map<String, Any?>>() {}.type
                val savedStatus: Map<String, Any?> = gson.fromJson(json, type)
                // Divides by 3,600,000 ms per hour, giving fractional hours for the log and the
                // limit.
                val hoursSinceLastCheck = (System.currentTimeMillis() - lastTime) / (1000.0 * 60 * 60)
                
                // Only allow offline access if less than 7 days (168h) have passed 
                // OR if we are forcing the cache check for the Fast Path
                if (ignoreTimeLimit || hoursSinceLastCheck < 168) { 
                    val status = savedStatus["status"] as? String
                    val isValid = status == "active" || status == "trial"
                    
                    if (isValid) {
                        // Replaces the in-memory status with the disk copy, discarding any fields
                        // merged in memory since the last save.
                        lastStatus = savedStatus
                        isOfflineMode = true   // tag as offline — not a network error
                        Log.d("SubscriptionService", "Offline Mode: Granted access based on last check (${"%.1f".format(hoursSinceLastCheck)}h ago)")
                        true
                    } else false
                } else {
                    Log.d("SubscriptionService", "Offline grace period expired (${"%.1f".format(hoursSinceLastCheck)}h since last check)")
                    false
                }
            } else false
        } catch (e: Exception) {
            Log.e("SubscriptionService", "Error checking offline access: ${e.message}")
            false
        }
    }

    /**
     * Returns null when the request fails, the body is missing or is not a Map, or any exception
     * is thrown; the cast does not check the key types.
     */
    suspend fun getRemoteConfig(): Map<String, Any?>? {
        val mac = DeviceService.getDeviceId(context)
        
        try {
            val response = RetrofitClient.tryWithFallback { it.getRemoteConfig(request = MacRequest(mac)) }
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()
                if (body is Map<*, *>) return body as Map<String, Any?>
            }
        } catch (e: Exception) {
            Log.e("SubscriptionService", "Error fetching remote config: ${e.message}")
        }
        return null
    }

    /**
     * Returns the raw response map and, as a side effect, replaces the playlist cache in memory
     * and on disk.
     */
    suspend fun fetchPlaylists(): Map<String, Any?>? {
        val mac = DeviceService.getDeviceId(context)
        
        try {
            val response = RetrofitClient.tryWithFallback { it.getM3UPlaylists(request = MacRequest(mac)) }
            Log.d("SubscriptionService", "API Response Status [get_m3u]: ${response.code()}")
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()
                val map = body as? Map<String, Any?>
                Log.d("SubscriptionService", "getM3UPlaylists response body: $map")
                
                // Extract the playlists array and map them to M3ULink
                val playlistsJson = map?.get("playlists")
                // A missing or non-list "playlists" value gives an empty list, and that empty list
                // still overwrites the cache; items that are not maps are dropped.
                val parsedPlaylists = (playlistsJson as? List<*>)?.mapNotNull { item ->
                    if (item is Map<*, *>) {
                        val itemMap = item as Map<String, Any?>
                        val id = itemMap["id"]?.toString()
                        // A missing URL becomes an empty string and a missing name becomes
                        // "Playlist".
                        val url = itemMap["url"] as? String ?: ""
                        val name = itemMap["name"] as? String ?: "Playlist"
                        val pin = itemMap["pin"] as? String
                        
                        // The last argument is true only when the item carries a non-empty pin
                        // string; the pin value itself is not kept.
                        M3ULink(id, url, name, null, null, !pin.isNullOrEmpty())
                    } else null
                } ?: emptyList()
                
                // Reached only on success; a failed request leaves both the memory and disk copies
                // untouched.
                _cachedPlaylists = parsedPlaylists
                // Saved where loadSavedPlaylists reads it, so the list outlives a restart.
                prefs.edit().putString("cached_playlists", gson.toJson(parsedPlaylists)).apply()
                return map
            }
        } catch (e: Exception) {
            Log.e("SubscriptionService", "Error fetching playlists: ${e.message}")
        }
        return null
    }

    /**
     * Tell the server this device has gone offline.
     * Runs fire-and-forget; failures are only logged.
     */
    fun setDeviceOffline() {
        // The id is read on the calling thread before the coroutine starts.
        val mac = DeviceService.getDeviceId(context)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                RetrofitClient.tryWithFallback { it.setOffline(request = MacRequest(mac)) }
                Log.d("SubscriptionService", "Device marked offline on server (mac=$mac)")
            } catch (e: Exception) {
                Log.w("SubscriptionService", "setDeviceOffline failed (ignored): ${e.message}")
            }
        }
    }

    suspend fun deletePlaylist(url: String): Boolean {
        try {
            val mac = DeviceService.getDeviceId(context)
            // The URL is the key sent to the server; _cachedPlaylists is not changed here, so the
            // caller must refetch to see the removal.
            val response = RetrofitClient.tryWithFallback { it.deletePlaylist(request = DeletePlaylistRequest(mac, url)) }
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()
                val map = body as? Map<String, Any?>
                // True only when the body's status equals exactly "success".
                return map?.get("status") == "success"
            }
        } catch (e: Exception) {
            Log.e("SubscriptionService", "Error deleting playlist from server: ${e.message}")
        }
        return false
    }

    /**
     * Nuclear reset — clears playlists + subscription status.
     * After calling this, hasAccess() will do a fresh network check.
     */
    fun clearSubscriptionCache() {
        Log.w("SubscriptionService", "Clearing subscription cache (playlists, last check status)")
        // The status flags such as isOfflineMode are not reset here.
        _cachedPlaylists = emptyList()
        prefs.edit()
            .remove("last_check_status")
            .remove("last_check_time")
            .remove("cached_playlists")
            .apply()
        _statusFlow.value = null
        lastStatus = null
    }

    /**
     * The Boolean result is discarded; callers read the outcome from statusFlow, lastStatus and
     * the status flags.
     */
    suspend fun init() {
        // Trigger status check
        hasAccess(forceRefresh = false)
    }

    companion object {
        @Volatile
        private var INSTANCE: SubscriptionService? = null

        fun getInstance(context: Context): SubscriptionService {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SubscriptionService(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
