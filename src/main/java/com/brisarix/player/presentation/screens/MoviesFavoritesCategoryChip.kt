/*
 * Renders the chip that sets the selected movie category to the fixed value "Favorites". Its label
 * is the separately passed display text.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.brisarix.player.presentation.components.CategoryChip
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class MoviesFavoritesCategoryChip(private val favText: String, private val selectedCategory: State<String>, private val viewModel: HomeViewModel) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CategoryChip(
            label = favText,
            selected = selectedCategory.value == "Favorites" || selectedCategory.value == favText,
            onClick = { viewModel.setSelectedMovieCategory("Favorites") }
        )
    }
}
