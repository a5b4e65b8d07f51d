/*
 * Shows a text button that only closes the auto-sync dialog, by setting the caller's shared flag
 * to false, without starting any sync.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

@Composable
internal fun DismissAutoSyncButton(showAutoSyncDialog: MutableState<Boolean>) {
    TextButton(
        onClick = { showAutoSyncDialog.value = false }
    ) { Text(stringResource(com.brisarix.player.R.string.btn_dismiss)) }
}
