/*
 * Keeps the settings screen's state in a StateFlow. On construction it fills the state at once
 * with device details and stored language preferences, then adds the playlist URL when a coroutine
 * fetch returns. Each setter saves its value through the preferences repository before copying it
 * into the state. Playlist selection and account switching hand off to StorageWipeUtils, using the
 * subscription service's cached playlists.
 */
package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.M3ULink
import com.brisarix.player.data.services.SubscriptionService
import com.brisarix.player.utils.DeviceService
import com.brisarix.player.utils.StorageWipeUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * SettingsViewModel — Reactive state for device info and playlist management.
 */
class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val subscriptionService = SubscriptionService.getInstance(application)

    private val _settingsState = MutableStateFlow(SettingsUiState())
    val settingsState: StateFlow<SettingsUiState> = _settingsState.asStateFlow()
    private val userPrefs = UserPreferencesRepository(application)

    /**
     * Kotlin runs initializers in declaration order, so this block runs after userPrefs exists;
     * placing it above that property would let loadSettingsInfo read an uninitialized repository.
     */
    init {
        loadSettingsInfo()
    }

    val subscriptionStatus = subscriptionService.statusFlow

    private fun loadSettingsInfo() {
        val context = getApplication<Application>()
        // Replaces the whole state object, so any field not listed here goes back to its
        // SettingsUiState default.
        _settingsState.value = SettingsUiState(
            macAddress = DeviceService.getDeviceId(context),
            devicePin = DeviceService.getDevicePin(context),
            deviceModel = DeviceService.getDeviceModel(),
            appVersion = DeviceService.getAppVersion(context),
            currentLanguage = userPrefs.getLanguage(),
            preferredAudioLanguage = userPrefs.getPreferredAudioLanguage(),
            preferredSubtitleLanguage = userPrefs.getPreferredSubtitleLanguage()
        )
        
        // Also fetch playlist info for the UI
        viewModelScope.launch {
            try {
                val playlists = subscriptionService.fetchPlaylists()
                // If the result is null, lacks the key or holds a non-String value, m3uUrl stays
                // unchanged.
                val url = playlists?.get("m3u_url") as? String
                if (url != null) {
                    // Copies the current value rather than the snapshot built above, so language
                    // changes made during the fetch are kept.
                    _settingsState.value = _settingsState.value.copy(m3uUrl = url)
                }
            } catch (e: Exception) {
                // A failed fetch is only logged, and the state keeps its default m3uUrl.
                Log.e("SettingsViewModel", "Failed to fetch playlists for UI: ${e.message}")
            }
        }
    }

    /**
     * Get the cached list of available playlists, sorted by name.
     */
    fun getAvailablePlaylists(): List<M3ULink> {
        // Sorting ignores case, and a null name counts as an empty string, so ["beta", "Alpha",
        // null] becomes [null, "Alpha", "beta"].
        return subscriptionService.cachedPlaylists.sortedBy { it.name?.lowercase() ?: "" }
    }

    /**
     * Get the currently selected playlist URL.
     */
    fun getSelectedPlaylistUrl(): String? {
        return UserPreferencesRepository(getApplication()).getSelectedPlaylistUrl()
    }

    /**
     * Select a different playlist by performing an account switch wipe.
     */
    fun selectPlaylist(url: String) {
        Log.i("SettingsViewModel", "Switching playlist to: $url")
        
        // Use the cached list in Subscription service
        val currentPlaylists = subscriptionService.cachedPlaylists
        
        StorageWipeUtils.performAccountSwitchWipe(getApplication(), currentPlaylists, url)
    }

    /**
     * Performs a deep wipe of local data.
     */
    fun switchAccount() {
        Log.w("SettingsViewModel", "User requested account switch. Performing deep wipe...")
        StorageWipeUtils.performDeepWipe(getApplication())
    }

    /**
     * Set the application language and update the UI state.
     */
    fun setLanguage(languageCode: String) {
        // Any code starting with "ar", such as "ar-EG", becomes "ar", and any other code, such as
        // "fr", becomes "en".
        val appCode = if (languageCode.startsWith("ar")) "ar" else "en"
        Log.i("SettingsViewModel", "Setting language to: $appCode")
        userPrefs.saveLanguage(appCode)
        _settingsState.value = _settingsState.value.copy(currentLanguage = appCode)

        // Update AppCompatDelegate for system-wide locale
        val localeTag = if (appCode == "ar") "ar-u-nu-latn" else appCode
        // The BCP 47 tag "ar-u-nu-latn" asks for Arabic with Latin digits.
        val appLocale = androidx.core.os.LocaleListCompat.forLanguageTags(localeTag)
        androidx.appcompat.app.AppCompatDelegate.setApplicationLocales(appLocale)
    }

    fun setPreferredAudioLanguage(lang: String) {
        userPrefs.savePreferredAudioLanguage(lang)
        // Reads the value back from storage rather than using lang, so the state shows what the
        // repository returns.
        _settingsState.value = _settingsState.value.copy(preferredAudioLanguage = userPrefs.getPreferredAudioLanguage())
    }

    fun setPreferredSubtitleLanguage(lang: String) {
        userPrefs.savePreferredSubtitleLanguage(lang)
        _settingsState.value = _settingsState.value.copy(preferredSubtitleLanguage = userPrefs.getPreferredSubtitleLanguage())
    }
}
