/*
 * Click callback for one grid item that passes the item to onItemClick, always with position 0L.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class TvMediaGridItemClick(
    private val onItemClick: (ChannelModel, Long) -> Unit,
    private val item: ChannelModel
) : () -> Unit {
    override fun invoke() {
        onItemClick(item, 0L)
    }
}
