package com.brisarix.player.presentation.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

/**
 * Reading currentSort during composition makes the label turn gold or back whenever the selection
 * moves onto or off this option.
 */
internal class SortOptionLabel(
    private val labelRes: Int,
    private val option: HomeViewModel.SortOption,
    private val currentSort: State<HomeViewModel.SortOption>,
) {
    @Composable
    fun Content() {
        Text(
            text = stringResource(labelRes),
            color = if (currentSort.value == option) NetflixColors.gold else NetflixColors.textPrimary
        )
    }
}
