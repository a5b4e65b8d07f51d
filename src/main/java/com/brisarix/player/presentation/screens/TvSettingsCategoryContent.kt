/*
 * Renders the panel for whichever TV settings category is selected, acting as the content of an
 * animated category transition. It is built with account strings that are already formatted, the
 * two view models and Compose state holders. Each state's value is read inside invoke, so changes
 * to those states trigger recomposition with fresh values. The account, language and about panels
 * draw on SettingsViewModel and its ui state. The sync panel reads the sync states and sends
 * toggles, interval changes and sync requests to HomeViewModel, showing a short toast in the
 * chosen language for manual and forced syncs.
 */
package com.brisarix.player.presentation.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.presentation.viewmodels.SettingsUiState
import com.brisarix.player.presentation.viewmodels.SettingsViewModel

internal class TvSettingsCategoryContent(
    private val isArabic: Boolean,
    private val homeExpiry: String?,
    private val displayExpiry: String,
    private val providerExpiryFormatted: String,
    private val providerStatus: String,
    private val activeCons: String,
    private val maxCons: String,
    private val viewModel: SettingsViewModel,
    private val uiState: State<SettingsUiState>,
    private val showAccountDialog: MutableState<Boolean>,
    private val autoSyncEnabled: State<Boolean>,
    private val autoSyncIntervalHours: State<Int>,
    private val isSilentSyncing: State<Boolean>,
    private val lastSyncTimestamp: State<Long>,
    private val homeViewModel: HomeViewModel,
    private val context: Context
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, category: TvSettingsCategory) {
        // The when covers every enum constant, so adding a category makes this statement
        // non-exhaustive and compilation fails until a branch is added here.
        when (category) {
            TvSettingsCategory.ACCOUNT -> {
                // The current expiry prefers homeExpiry and falls back to displayExpiry only when
                // homeExpiry is null. The playlist URL and the playlist list are fetched from the
                // view model on each composition. remember keeps a single dialog-opening lambda
                // across recompositions.
                AccountSettingsPanel(
                    isArabic = isArabic,
                    uiState = uiState.value,
                    currentExpiry = homeExpiry ?: displayExpiry,
                    providerExpiry = providerExpiryFormatted,
                    providerStatus = providerStatus,
                    activeCons = activeCons,
                    maxCons = maxCons,
                    selectedPlaylistUrl = viewModel.getSelectedPlaylistUrl(),
                    availablePlaylists = viewModel.getAvailablePlaylists(),
                    onShowChangePlaylistDialog = remember { { showAccountDialog.value = true } }
                )
            }
            TvSettingsCategory.SYNC -> {
                // Manual sync calls triggerBackgroundSync(true), while force sync calls
                // forceResync. Each then immediately shows a short toast, which appears whether or
                // not the request later succeeds.
                SyncSettingsPanel(
                    isArabic = isArabic,
                    autoSyncEnabled = autoSyncEnabled.value,
                    autoSyncIntervalHours = autoSyncIntervalHours.value,
                    isSyncing = isSilentSyncing.value,
                    lastSyncTimestamp = lastSyncTimestamp.value,
                    onAutoSyncEnabledChange = { homeViewModel.setAutoSyncEnabled(it) },
                    onAutoSyncIntervalChange = { homeViewModel.setAutoSyncIntervalHours(it) },
                    onManualSync = {
                        homeViewModel.triggerBackgroundSync(true)
                        Toast.makeText(
                            context,
                            if (isArabic) "جاري تحديث المحتوى في الخلفية..." else "Updating content in background...",
                            Toast.LENGTH_SHORT
                        ).show()
                    },
                    onForceSync = {
                        homeViewModel.forceResync()
                        Toast.makeText(
                            context,
                            if (isArabic) "جاري إعادة تحميل وتحديث جميع البيانات..." else "Resyncing all data...",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                )
            }
            TvSettingsCategory.LANGUAGE -> {
                // All three language values come from the same uiState snapshot, and each change
                // callback forwards straight to the matching SettingsViewModel setter.
                LanguageSettingsPanel(
                    isArabic = isArabic,
                    currentLanguage = uiState.value.currentLanguage,
                    preferredAudioLanguage = uiState.value.preferredAudioLanguage,
                    preferredSubtitleLanguage = uiState.value.preferredSubtitleLanguage,
                    onLanguageChange = { lang -> viewModel.setLanguage(lang) },
                    onAudioLanguageChange = { audio -> viewModel.setPreferredAudioLanguage(audio) },
                    onSubtitleLanguageChange = { sub -> viewModel.setPreferredSubtitleLanguage(sub) }
                )
            }
            TvSettingsCategory.ABOUT -> {
                // Only the app version from uiState is passed on.
                AboutSettingsPanel(
                    isArabic = isArabic,
                    appVersion = uiState.value.appVersion
                )
            }
        }
    }
}
