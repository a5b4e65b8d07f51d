/*
 * Renders the category chip for one lazy-list index by reading the category string from the shared
 * items list. The chip is marked selected when that string equals the current selected-category
 * state.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.brisarix.player.presentation.components.CategoryChip
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class ChipItemContent(private val items: List<Any?>, private val selectedCategory: State<String>, private val viewModel: HomeViewModel) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The cast throws if the entry at this index is not a String.
        val category = items[index] as String
        CategoryChip(
            label = category,
            selected = selectedCategory.value == category,
            onClick = CategoryChipClick(viewModel, category)
        )
    }
}
