/*
 * Closed set of login outcomes: idle, loading, success with optional device status and Xtream
 * credentials, an error message, or a required minimum version.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.utils.XtreamCredentials

sealed class LoginUiState {
    object Idle : LoginUiState()
    object Loading : LoginUiState()
    data class Success(
        val deviceStatus: DeviceStatusResponse?,
        val xtreamCredentials: XtreamCredentials? = null
    ) : LoginUiState()

    data class Error(val message: String) : LoginUiState()
    data class UpdateRequired(val minVersion: String) : LoginUiState()
}
