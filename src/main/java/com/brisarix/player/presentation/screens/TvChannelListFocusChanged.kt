/*
 * Writes each focus change of a channel row into the shared isRowFocused state. It calls
 * onChannelFocus with the bound channel only when focus is gained, never when it is lost.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState
import com.brisarix.player.data.models.ChannelModel

internal class TvChannelListFocusChanged(
    private val onChannelFocus: (ChannelModel) -> Unit,
    private val channel: ChannelModel,
    private val isRowFocused: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(focused: Boolean) {
        isRowFocused.value = focused
        if (focused) onChannelFocus(channel)
    }
}
