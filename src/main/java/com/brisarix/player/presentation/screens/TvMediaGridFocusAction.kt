/*
 * Focus callback for one grid item that reports only that item's id to onItemFocused.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class TvMediaGridFocusAction(
    private val onItemFocused: (String) -> Unit,
    private val item: ChannelModel
) : () -> Unit {
    override fun invoke() {
        onItemFocused(item.id)
    }
}
