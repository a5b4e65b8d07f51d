/*
 * Click handler for one category chip that stores its category in the shared selected-category
 * state.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState

internal class TvCategorySelectAction(
    private val category: String,
    private val selectedCategoryState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedCategoryState.value = category
    }
}
