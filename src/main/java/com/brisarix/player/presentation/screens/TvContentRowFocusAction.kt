/*
 * Row focus handler that passes only its bound channel's id to onItemFocused.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class TvContentRowFocusAction(
    private val onItemFocused: (String) -> Unit,
    private val item: ChannelModel
) : () -> Unit {
    override fun invoke() {
        onItemFocused(item.id)
    }
}
