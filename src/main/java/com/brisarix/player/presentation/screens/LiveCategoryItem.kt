package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.brisarix.player.presentation.viewmodels.HomeViewModel

private class LiveCategoryItem(
    private val items: List<String>,
    private val selectedCategory: State<String>,
    private val viewModel: HomeViewModel
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(`$this$items`: LazyItemScope, index: Int) {
        val category: String = items[index]

        // Plain equality with the stored value, unlike the All and Favorites chips, which also
        // match a fixed key; a click stores this string.
        LiveCategoryChip(
            category = category,
            isSelected = selectedCategory.value == category,
            onClick = { viewModel.setSelectedLiveCategory(category) }
        )
    }
}
