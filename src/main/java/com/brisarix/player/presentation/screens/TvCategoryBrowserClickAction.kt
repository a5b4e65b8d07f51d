/*
 * Click handler bound to one channel that calls onItemClick with that channel and a fixed 0L
 * second argument.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class TvCategoryBrowserClickAction(
    private val onItemClick: (ChannelModel, Long) -> Unit,
    private val item: ChannelModel
) : () -> Unit {
    override fun invoke() {
        onItemClick(item, 0L)
    }
}
