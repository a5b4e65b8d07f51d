/*
 * Renders the media card for one grid index, flagged when its channel id equals lastFocusedId,
 * with focus and click actions bound to that channel.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.brisarix.player.data.models.ChannelModel

class TvCategoryBrowserGridItemsContent(
    private val items: List<ChannelModel>,
    private val lastFocusedId: String?,
    private val onItemFocused: (String) -> Unit,
    private val onItemClick: (ChannelModel, Long) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val item = items[index]
        // New action objects are built on each composition; a null lastFocusedId flags no card,
        // because ids are non-null Strings.
        TvMediaCard(
            item,
            (item.id == lastFocusedId),
            TvCategoryBrowserFocusAction(onItemFocused, item),
            TvCategoryBrowserClickAction(onItemClick, item)
        )
    }
}
