/*
 * Shows a text button that starts a background sync through the view model, closes the auto-sync
 * dialog by clearing the caller's shared flag, and shows a short toast saying syncing goes on in
 * the background.
 */
package com.brisarix.player.presentation.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.brisarix.player.presentation.viewmodels.HomeViewModel

@Composable
internal fun BackgroundSyncButton(
    homeViewModel: HomeViewModel,
    context: Context,
    showAutoSyncDialog: MutableState<Boolean>
) {
    TextButton(
        onClick = {
            homeViewModel.triggerBackgroundSync(true)
            showAutoSyncDialog.value = false
            Toast.makeText(context, context.getString(com.brisarix.player.R.string.syncing_in_background), Toast.LENGTH_SHORT).show()
        }
    ) { Text(stringResource(com.brisarix.player.R.string.btn_sync_background)) }
}
