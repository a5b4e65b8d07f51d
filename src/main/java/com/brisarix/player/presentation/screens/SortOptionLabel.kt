/*
 * Shows the string-resource text for one sort option, gold while the current sort state equals
 * that option and in the primary text colour otherwise. Reading the state here makes the label
 * recompose when the sort changes.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

internal class SortOptionLabel(private val labelRes: Int, private val option: HomeViewModel.SortOption, private val currentSort: State<HomeViewModel.SortOption>) {
    @Composable operator fun invoke() {
        Text(
            stringResource(labelRes),
            color = if (currentSort.value == option) NetflixColors.gold else NetflixColors.textPrimary
        )
    }
}
