package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

internal class SortOptionCheck(
    private val option: HomeViewModel.SortOption,
    private val currentSort: State<HomeViewModel.SortOption>,
) {
    @Composable
    fun Content() {
        // Nothing is emitted for unselected options, so no space is kept for the check mark.
        if (currentSort.value == option) {
            // The null content description makes screen readers skip this mark.
            Icon(
                Icons.Default.Check,
                null,
                modifier = Modifier.size(16.dp),
                tint = NetflixColors.gold
            )
        }
    }
}
