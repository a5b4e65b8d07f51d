/*
 * Shows a gold check icon only while the current sort state equals this option and draws nothing
 * otherwise. The icon is given no content description.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

internal class SortOptionCheck(private val option: HomeViewModel.SortOption, private val currentSort: State<HomeViewModel.SortOption>) {
    @Composable operator fun invoke() {
        if (currentSort.value == option)
            Icon(Icons.Default.Check, null, tint = NetflixColors.gold)
    }
}
