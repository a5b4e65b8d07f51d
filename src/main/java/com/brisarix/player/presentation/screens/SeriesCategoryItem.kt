/*
 * Renders the category chip at one lazy-list index, selected only when the shared state equals
 * that category exactly, with clicks routed through SeriesCategorySelector.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class SeriesCategoryItem(
    private val items: List<Any?>,
    private val selectedCategory: State<String>,
    private val viewModel: HomeViewModel,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The element at index must be a String; any other element or an out-of-range index
        // throws.
        val category = items[index] as String
        SeriesCategoryChip(
            text = category,
            selected = selectedCategory.value == category,
            onClick = SeriesCategorySelector(viewModel, category)
        )
    }
}
