/*
 * Shows the data refresh settings row, and a tap asks the home view model to resync, with the
 * subtitle supplied by the caller.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R
import com.brisarix.player.presentation.viewmodels.HomeViewModel

@Composable
internal fun RefreshCardContent(
    refreshSubtitle: String,
    homeViewModel: HomeViewModel,
) {
    MobileSettingsCard(
        title = stringResource(R.string.refresh_data),
        subtitle = refreshSubtitle,
        icon = Icons.Default.Refresh,
        onClick = { homeViewModel.forceResync() }
    )
}
