/*
 * Shows a read-only card with the app version taken from the settings UI state.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R
import com.brisarix.player.presentation.viewmodels.SettingsUiState

@Composable
internal fun VersionCardContent(uiState: State<SettingsUiState>) {
    MobileSettingsCard(
        title = stringResource(R.string.app_version), 
        subtitle = uiState.value.appVersion, 
        icon = Icons.Default.Info, 
        onClick = { }
    )
}
