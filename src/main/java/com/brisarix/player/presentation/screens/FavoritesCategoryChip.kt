/*
 * Draws the favorites category chip and, on click, asks the view model to select the literal
 * "Favorites" category.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.brisarix.player.presentation.components.CategoryChip
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class FavoritesCategoryChip(
    private val favoritesText: String,
    private val selectedCategory: State<String>,
    private val viewModel: HomeViewModel
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        CategoryChip(
            label = favoritesText,
            selected = selectedCategory.value == "Favorites" || selectedCategory.value == favoritesText,
            onClick = { viewModel.setSelectedLiveCategory("Favorites") }
        )
    }
}
