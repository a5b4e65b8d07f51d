package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.data.models.M3ULink

/**
 * Represents different UI states for the Splash Screen.
 */
sealed class SplashUiState {
    /** Initial loading state */
    object Loading : SplashUiState()

    /** Navigate to login screen */
    data class NavigateToLogin(val message: String) : SplashUiState()

    /** Navigate to M3U playlist selection screen */
    data class NavigateToPlaylistSelection(
        val playlists: List<M3ULink>,
        val deviceStatus: DeviceStatusResponse
    ) : SplashUiState()

    /** Navigate to home screen */
    data class NavigateToHome(val deviceStatus: DeviceStatusResponse) : SplashUiState()

    /** Navigate to sync screen */
    object NavigateToSync : SplashUiState()

    /** Global maintenance state */
    data class Maintenance(val message: String, val contactInfo: String?) : SplashUiState()

    /** Global app subscription expiry */
    data class AppSubscriptionExpired(val contactInfo: String? = null) : SplashUiState()

    /** Update required state */
    data class UpdateRequired(val minVersion: String) : SplashUiState()

    /** Subscription expired state */
    data class SubscriptionExpired(val message: String, val expiryDate: String?, val contactInfo: String? = null) : SplashUiState()

    /** Error state */
    data class Error(val message: String) : SplashUiState()
}
