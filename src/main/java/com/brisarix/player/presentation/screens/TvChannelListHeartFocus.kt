package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState

internal class TvChannelListHeartFocus(
    private val isHeartFocused: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        // Tracks both gaining and losing focus, with no callback.
        isHeartFocused.value = focused
    }
}
