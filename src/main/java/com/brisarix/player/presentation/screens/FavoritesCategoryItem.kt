/*
 * Renders the "Favorites" chip of a lazy category list, reading the selection from shared state
 * and writing the new choice through the view model.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class FavoritesCategoryItem(
    private val favoritesText: String,
    private val selectedCategory: State<String>,
    private val viewModel: HomeViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Either the literal key "Favorites" or the favoritesText label marks it selected, while a
        // click always stores the key.
        SeriesCategoryChip(
            text = favoritesText,
            selected = selectedCategory.value == "Favorites" || selectedCategory.value == favoritesText,
            onClick = { viewModel.setSelectedSeriesCategory("Favorites") }
        )
    }
}
