/*
 * Shows the auto-sync settings row with a subtitle from the caller and asks for the auto-sync
 * dialog by raising a shared flag.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

@Composable
internal fun AutoSyncCardContent(
    autoSyncSubtitle: String,
    showAutoSyncDialog: MutableState<Boolean>,
) {
    // A tap only sets the flag to true, so the code that closes the dialog must set it back.
    MobileSettingsCard(
        title = stringResource(R.string.auto_sync_title),
        subtitle = autoSyncSubtitle,
        icon = Icons.Default.Sync,
        onClick = { showAutoSyncDialog.value = true }
    )
}
