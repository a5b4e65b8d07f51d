/*
 * Drives the login screen by checking subscription access and publishing the outcome as a
 * LoginUiState flow for the UI to observe. connectToServer sets Loading, asks SubscriptionService
 * whether access is granted, and then either rebuilds a DeviceStatusResponse from the service's
 * cached status or maps the service's failure flags to an error. handleDeviceStatus turns that
 * response into UpdateRequired, Success or Error. When a playlist link parses as Xtream
 * credentials, it authenticates them first in a second coroutine, so the state stays Loading until
 * that call ends. resetState returns the screen to Idle.
 */
package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.R
import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.data.services.SubscriptionService
import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.utils.XtreamCredentials
import com.brisarix.player.utils.XtreamUrlParser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel(private val app: Application) : AndroidViewModel(app) {
    private val subscriptionService = SubscriptionService.getInstance(app)
    /**
     * Holds the only writable state. The UI sees it through the read-only uiState view below.
     */
    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val uiState: StateFlow<LoginUiState> = _uiState
    
    fun connectToServer() {
        viewModelScope.launch {
            _uiState.value = LoginUiState.Loading
            try {
                
                // Access decides the branch. The cached status and flags read next come from this
                // same service.
                val hasAccess = subscriptionService.hasAccess()
                
                if (hasAccess) {
                    
                    val cachedStatus = subscriptionService.lastStatus
                    if (cachedStatus != null) {
                        // Rebuilds a response from the cached map. A missing status becomes
                        // "unknown" and days_left becomes Int then String, for example 12.7 gives
                        // "12" and absent gives "0".
                        val response = DeviceStatusResponse(
                            cachedStatus["status"] as? String ?: "unknown",
                            null,
                            expiry = cachedStatus["expiry"] as? String,
                            plan = cachedStatus["plan"] as? String,
                            daysLeft = ((cachedStatus["days_left"] as? Number)?.toInt() ?: 0).toString(),
                            updateRequired = subscriptionService.isUpdateRequired,
                            minVersion = cachedStatus["min_version"] as? String,
                            m3uLinks = subscriptionService.cachedPlaylists
                        )
                        handleDeviceStatus(response)
                    } else {
                        
                        // Access is granted but nothing is cached, so the UI receives Success with
                        // no status object.
                        _uiState.value = LoginUiState.Success(null)
                    }
                } else {
                    
                    // Flags are checked in a fixed order. An update requirement wins over
                    // no-internet, which wins over server-down, and anything else is access
                    // denied.
                    val isUpdate = subscriptionService.isUpdateRequired
                    if (isUpdate) {
                        _uiState.value = LoginUiState.UpdateRequired(app.getString(R.string.update_required_text))
                    } else if (subscriptionService.isNoInternet) {
                        _uiState.value = LoginUiState.Error(app.getString(R.string.error_no_internet))
                    } else if (subscriptionService.isServerDown) {
                        _uiState.value = LoginUiState.Error(app.getString(R.string.error_server_down))
                    } else {
                        _uiState.value = LoginUiState.Error(app.getString(R.string.error_access_denied))
                    }
                }
            } catch (e: Exception) {
                // Catches failures in this coroutine only. The nested launch in handleDeviceStatus
                // has its own try.
                _uiState.value = LoginUiState.Error(e.message ?: app.getString(R.string.error_network))
            }
        }
    }
    
    private fun handleDeviceStatus(status: DeviceStatusResponse) {
        // updateRequired is accepted as true, "1" or 1, or the status string itself may say
        // update_required.
        if (status.updateRequired == true || 
            status.updateRequired == "1" || 
            status.updateRequired == 1 || 
            status.status == "update_required") {
            // The minimum version, or "Unknown", becomes the UpdateRequired message.
            _uiState.value = LoginUiState.UpdateRequired(status.minVersion ?: "Unknown")
            return
        }
        
        if (status.status == "active" || status.status == "trial") {
            val m3uLinks = status.m3uLinks
            var credentials: XtreamCredentials? = null
            
            // Use the first M3U link that parses as Xtream credentials
            if (!m3uLinks.isNullOrEmpty()) {
                // The first link whose URL parses wins. If every parse returns null, credentials
                // stays null.
                for (link in m3uLinks) {
                    credentials = XtreamUrlParser.parse(link.url)
                    if (credentials != null) {
                        break
                    }
                }
            }
            
            if (credentials != null) {
                Log.d("LoginViewModel", "Auto-detected Xtream credentials from M3U link")
                val creds = credentials
                // This launches separately, so connectToServer's coroutine finishes while the
                // state is still Loading.
                viewModelScope.launch {
                    try {
                        val service = XtreamService()
                        service.authenticate(creds.baseUrl, creds.username, creds.password)
                        
                        // This is reached only if authenticate returned without throwing. Success
                        // then carries both the status and the credentials.
                        _uiState.value = LoginUiState.Success(status, creds)
                    } catch (e: Exception) {
                        Log.e("LoginViewModel", "Xtream Auto-Auth Failed: ${e.message}")
                        _uiState.value = LoginUiState.Error(e.message ?: app.getString(R.string.error_connection_failed))
                    }
                }
            } else {
                 // This covers active or trial with no usable Xtream link. Success carries just
                 // the status.
                 _uiState.value = LoginUiState.Success(status)
            }
        } else if (status.status == "expired") {
            _uiState.value = LoginUiState.Error(app.getString(R.string.error_subscription_expired))
        } else if (status.status == "banned") {
            _uiState.value = LoginUiState.Error(app.getString(R.string.error_device_banned))
        } else {
            // An unrecognised status string is shown verbatim in the error.
            _uiState.value = LoginUiState.Error("Unknown status: ${status.status}")
        }
    }
    
    fun resetState() {
        _uiState.value = LoginUiState.Idle
    }
    
    fun isOfflineMode(): Boolean {
        return subscriptionService.isOfflineMode
    }
}
