/*
 * Checks the splash flow against the licence server and the provider, and checks how
 * SettingsViewModel normalises language settings. Each splash test waits for uiState to leave
 * Loading before asserting, because the licence check and the provider login run asynchronously.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.R
import com.brisarix.player.TestSupport
import com.brisarix.player.TestSupport.waitFor
import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.data.models.M3ULink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Application and the string resources that the expected messages are
 * read from.
 */
@RunWith(RobolectricTestRunner::class)
class SplashAndSettingsViewModelTest {
    private val app = TestSupport.app

    @Test
    fun startIsRefusedByTheLicenceServer() {
        val splash = SplashViewModel(app)
        waitFor { splash.uiState.value !is SplashUiState.Loading }
        // Without an activated device, the splash sends the user to login with the not-activated
        // message.
        assertEquals(SplashUiState.NavigateToLogin(app.getString(R.string.error_not_activated)), splash.uiState.value)
    }

    @Test
    fun aPickedPlaylistLogsInToTheProvider() {
        val splash = SplashViewModel(app)
        waitFor { splash.uiState.value !is SplashUiState.Loading }
        // An active status lets the test move straight to choosing a playlist.
        val status = DeviceStatusResponse("active")

        splash.onPlaylistSelected(M3ULink("1", TestSupport.xtreamPlaylistUrl(), "Home"), status)
        waitFor { splash.uiState.value !is SplashUiState.Loading }
        assertEquals(SplashUiState.NavigateToSync, splash.uiState.value)

        // A second pick with lapsed account credentials reaches the provider but ends in
        // SubscriptionExpired, with the expiry formatted as a date plus hours and minutes.
        splash.onPlaylistSelected(M3ULink("2", TestSupport.xtreamPlaylistUrl("lapsed", "lapsed123"), "Old"), status)
        waitFor { splash.uiState.value !is SplashUiState.Loading }
        val expired = splash.uiState.value as SplashUiState.SubscriptionExpired
        assertEquals(app.getString(R.string.error_provider_expired), expired.message)
        assertTrue(expired.expiryDate!!, Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}").matches(expired.expiryDate!!))
    }

    @Test
    fun settingsStoreLanguageAndTrackLanguages() {
        val settings = SettingsViewModel(app)
        // A region tag keeps only its language, so ar-EG is stored as ar.
        settings.setLanguage("ar-EG")
        assertEquals("ar", settings.settingsState.value.currentLanguage)
        // Track languages are trimmed and lowercased, and auto clears the preference to null.
        settings.setPreferredAudioLanguage("EN ")
        settings.setPreferredSubtitleLanguage("auto")
        assertEquals("en", settings.settingsState.value.preferredAudioLanguage)
        assertEquals(null, settings.settingsState.value.preferredSubtitleLanguage)
    }
}
