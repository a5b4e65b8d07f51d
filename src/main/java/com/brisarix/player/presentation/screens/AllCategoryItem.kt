/*
 * Renders the "All" chip of a lazy category list, reading the selection from shared state and
 * storing changes through the view model.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class AllCategoryItem(
    private val allText: String,
    private val selectedCategory: State<String>,
    private val viewModel: HomeViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The chip counts as selected for the stored key "All" or for the allText label, but a
        // click stores only the key.
        SeriesCategoryChip(
            text = allText,
            selected = selectedCategory.value == "All" || selectedCategory.value == allText,
            onClick = { viewModel.setSelectedSeriesCategory("All") }
        )
    }
}
