/*
 * Holds the values shown on a settings screen, with empty strings, "en" or null as defaults.
 */
package com.brisarix.player.presentation.viewmodels

data class SettingsUiState(
    val macAddress: String = "",
    val devicePin: String = "",
    val deviceModel: String = "",
    val appVersion: String = "",
    val currentLanguage: String = "en",
    val m3uUrl: String? = null,
    val preferredAudioLanguage: String? = null,
    val preferredSubtitleLanguage: String? = null
)
