/*
 * Renders the phone Settings tab as a scrolling column of cards and defines the card layout they
 * share. Settings state comes from SettingsViewModel, and subscription and auto-sync state come
 * from the HomeViewModel the caller passes in. Two remembered flags decide whether the language
 * dialog or the auto-sync dialog is shown; the cards receive the flags, and each dialog's dismiss
 * request clears its own flag. Missing data falls back to the localized unknown string, so no card
 * is left blank.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brisarix.player.R
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.presentation.viewmodels.SettingsViewModel
import com.brisarix.player.ui.theme.NetflixColors

/** Phone Settings tab: the settings cards, with the language and auto-sync dialogs. */
@Composable
fun SettingsScreen(homeViewModel: HomeViewModel, viewModel: SettingsViewModel = viewModel()) {
    // The context is kept for the website card and the background-sync button, which both take it
    // as a parameter.
    val context = LocalContext.current
    val uiState = viewModel.settingsState.collectAsState()
    val homeState by homeViewModel.uiState.collectAsState()
    val autoSyncEnabled = homeViewModel.autoSyncEnabled.collectAsState()
    val autoSyncIntervalHours = homeViewModel.autoSyncIntervalHours.collectAsState()
    val showLanguageDialog = remember { mutableStateOf(false) }
    val showAutoSyncDialog = remember { mutableStateOf(false) }
    // Subscription details exist only when the home state is Success. In any other state info is
    // null, and the subscription and provider cards show unknown.
    val info = (homeState as? HomeUiState.Success)?.subscriptionInfo
    val unknown = stringResource(R.string.unknown)
    // Language codes are paired with their display names. The language card shows the name whose
    // code equals currentLanguage, so "ar" shows the Arabic label, and an unmatched code shows
    // unknown.
    val languages = listOf("en" to stringResource(R.string.english), "ar" to stringResource(R.string.arabic))
    // Interval choices are given in hours, with 0 for syncing on every launch. The list is handed
    // to the auto-sync dialog together with autoSyncIntervalHours.
    val intervals = listOf(
        0 to stringResource(R.string.sync_every_launch),
        12 to stringResource(R.string.sync_every_12h),
        24 to stringResource(R.string.sync_every_24h),
        48 to stringResource(R.string.sync_every_48h)
    )

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The status falls back to unknown, but a missing expiry stays null, so
        // SubscriptionCardContent decides how to show a missing date.
        SubscriptionCardContent(info?.get("status")?.toString() ?: unknown, info?.get("expiry")?.toString())
        ProviderCardContent(info?.get("xtream_expiry")?.toString() ?: unknown)
        LanguageCardContent(languages.firstOrNull { it.first == uiState.value.currentLanguage }?.second ?: unknown, showLanguageDialog)
        AutoSyncCardContent(
            stringResource(if (autoSyncEnabled.value) R.string.auto_sync_enabled else R.string.auto_sync_disabled),
            showAutoSyncDialog
        )
        RefreshCardContent(stringResource(R.string.refresh_data_subtitle), homeViewModel)
        VersionCardContent(uiState)
        WebsiteCardContent(context)
    }

    // Each dialog is composed only while its flag is true. The dialogs sit outside the scrolling
    // column.
    if (showLanguageDialog.value) {
        AlertDialog(
            onDismissRequest = { showLanguageDialog.value = false },
            confirmButton = { LanguageDialogDismissButton(showLanguageDialog) },
            title = { Text(stringResource(R.string.select_language)) },
            text = { LanguageOptions(languages, viewModel, showLanguageDialog, uiState) },
            containerColor = NetflixColors.surface,
            titleContentColor = NetflixColors.textPrimary
        )
    }
    if (showAutoSyncDialog.value) {
        // getLastSyncTime is called each time the dialog text recomposes, and a null result falls
        // back to unknown.
        AlertDialog(
            onDismissRequest = { showAutoSyncDialog.value = false },
            confirmButton = { BackgroundSyncButton(homeViewModel, context, showAutoSyncDialog) },
            dismissButton = { DismissAutoSyncButton(showAutoSyncDialog) },
            title = { Text(stringResource(R.string.auto_sync_title)) },
            text = {
                AutoSyncSettingsContent(homeViewModel.getLastSyncTime() ?: unknown, intervals, homeViewModel, autoSyncEnabled, autoSyncIntervalHours)
            },
            containerColor = NetflixColors.surface,
            titleContentColor = NetflixColors.textPrimary
        )
    }
}

/**
 * The shared card layout is a gold icon, then a title over a smaller secondary subtitle. The whole
 * card is the click target for onClick.
 */
@Composable
internal fun MobileSettingsCard(title: String, subtitle: String, icon: ImageVector, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = NetflixColors.surface)
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon has no content description, so the title and subtitle text carry the card's
            // meaning.
            Icon(icon, null, tint = NetflixColors.gold)
            Spacer(Modifier.width(16.dp))
            Column {
                Text(title, color = NetflixColors.textPrimary, style = MaterialTheme.typography.titleMedium)
                Text(subtitle, color = NetflixColors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
