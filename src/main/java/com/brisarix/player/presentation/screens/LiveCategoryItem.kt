/*
 * Indexed lazy list content that draws one chip for a category name and selects it on click.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.brisarix.player.presentation.components.CategoryChip
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class LiveCategoryItem(
    private val items: List<String>,
    private val selectedCategory: State<String>,
    private val viewModel: HomeViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws; selection below needs an exact string
        // match.
        val category: String = items[index]

        CategoryChip(
            label = category,
            selected = selectedCategory.value == category,
            onClick = SelectCategoryAction(viewModel, category)
        )
    }
}
