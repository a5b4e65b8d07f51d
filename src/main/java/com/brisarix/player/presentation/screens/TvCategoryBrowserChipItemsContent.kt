/*
 * Renders the category chip for one lazy list index, highlighting it when it matches the shared
 * selected state; clicking the chip sets that state to the chip's category.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class TvCategoryBrowserChipItemsContent(
    private val items: List<String>,
    private val selectedCategoryState: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val category = items[index]
        // Reading the state here makes each chip recompose when another chip changes the
        // selection.
        val isSelected = category == selectedCategoryState.value
        // Reuse the remembered click action unless the category changed
        val remembered = remember(category) { TvCategorySelectAction(category, selectedCategoryState) }
        TvCategoryChip(category, isSelected, remembered)
    }
}
