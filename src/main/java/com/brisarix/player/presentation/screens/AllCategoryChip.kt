package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.brisarix.player.presentation.viewmodels.HomeViewModel

private class AllCategoryChip(
    private val allText: String,
    private val selectedCategory: State<String>,
    private val viewModel: HomeViewModel
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(
        `$this$item`: LazyItemScope
    ) {
        // Highlighted when the state holds either the fixed key "All" or the shown label, but a
        // click always stores "All".
        LiveCategoryChip(
            category = allText,
            isSelected = selectedCategory.value == "All" || selectedCategory.value == allText,
            onClick = { viewModel.setSelectedLiveCategory("All") }
        )
    }
}
