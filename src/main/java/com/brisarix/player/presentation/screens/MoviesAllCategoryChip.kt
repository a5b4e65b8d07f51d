/*
 * Renders the chip that sets the selected movie category to the fixed value "All". Its label is
 * the separately passed display text.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.brisarix.player.presentation.components.CategoryChip
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class MoviesAllCategoryChip(private val allText: String, private val selectedCategory: State<String>, private val viewModel: HomeViewModel) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CategoryChip(
            label = allText,
            selected = selectedCategory.value == "All" || selectedCategory.value == allText,
            onClick = { viewModel.setSelectedMovieCategory("All") }
        )
    }
}
