/*
 * Draws the "All" category chip and, on click, asks the view model to select the literal "All"
 * category.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.brisarix.player.presentation.components.CategoryChip
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class AllCategoryChip(
    private val allText: String,
    private val selectedCategory: State<String>,
    private val viewModel: HomeViewModel
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        CategoryChip(
            label = allText,
            selected = selectedCategory.value == "All" || selectedCategory.value == allText,
            onClick = { viewModel.setSelectedLiveCategory("All") }
        )
    }
}
