/*
 * Lambda for building a lazy grid that passes the grid scope plus its captured values to
 * tvMoviesGridLabels. Every field is a val fixed at construction, so a new selectedCategory or
 * items list needs a new instance.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState

class TvMoviesLabelHeader(
    private val items: List<String>,
    private val selectedCategory: String,
    private val onCategorySelect: (String) -> Unit,
    private val onCategoryChange: (String) -> Unit,
    private val isFocused: MutableState<Boolean>,
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        tvMoviesGridLabels(
            items = items,
            selectedCategory = selectedCategory,
            onCategorySelect = onCategorySelect,
            onCategoryChange = onCategoryChange,
            isFocused = isFocused,
            scope = scope,
        )
    }
}
