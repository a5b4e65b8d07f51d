/*
 * Renders one channel of a grid by index as a TvMediaCard, with focus and click actions bound to
 * that channel.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.brisarix.player.data.models.ChannelModel

class TvMediaGridItem(private val items: List<ChannelModel>, private val lastFocusedId: String?, private val onItemFocused: (String) -> Unit, private val onItemClick: (ChannelModel, Long) -> Unit) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // A card counts as recently watched only when its id equals lastFocusedId.
        TvMediaCard(item = item, isRecentlyWatched = item.id == lastFocusedId, onFocused = TvMediaGridFocusAction(onItemFocused, item), onClick = TvMediaGridItemClick(onItemClick, item))
    }
}
