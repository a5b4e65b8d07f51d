/*
 * Writes each reported focus flag into the shared state that drives the item's focused styling.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState

internal class TvCategoryListFocusChanged(
    private val isFocused: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        isFocused.value = focused
    }
}
