/*
 * Renders the media card for one lazy row index, flagged when its channel id equals lastFocusedId,
 * with focus and click actions bound to that channel.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brisarix.player.data.models.ChannelModel

class TvContentRowItemsContent(
    private val items: List<ChannelModel>,
    private val lastFocusedId: String?,
    private val onItemFocused: (String) -> Unit,
    private val onItemClick: (ChannelModel, Long) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // A null lastFocusedId flags no card, because ids are non-null Strings.
        TvMediaCard(
            item,
            (item.id == lastFocusedId),
            TvContentRowFocusAction(onItemFocused, item),
            TvContentRowClickAction(onItemClick, item)
        )
    }
}
