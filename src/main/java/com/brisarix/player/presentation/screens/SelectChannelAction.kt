/*
 * Click callback that writes its channel into the shared selectedChannel state, so composables
 * reading that state recompose.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState

import com.brisarix.player.data.models.ChannelModel

internal class SelectChannelAction(
    private val channel: ChannelModel,
    private val selectedChannel: MutableState<ChannelModel?>
) : Function0<Unit> {
    override fun invoke() {
        selectedChannel.value = channel
    }
}
