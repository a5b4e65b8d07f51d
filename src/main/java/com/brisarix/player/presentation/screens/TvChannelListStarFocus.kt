/*
 * Writes every focus change of the star, both gained and lost, into the shared isStarFocused
 * state.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState

internal class TvChannelListStarFocus(
    private val isStarFocused: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        isStarFocused.value = focused
    }
}
