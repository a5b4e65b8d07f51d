/*
 * Renders one search-grid cell by looking up the channel at the given index and showing it as a TV
 * media card whose click hands that same channel to the navigation callback.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.brisarix.player.data.models.ChannelModel

class TvSearchItemContent(
    private val items: List<ChannelModel>,
    private val onNavigateToMedia: (ChannelModel) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items.get(index)
        TvMediaCard(
            item = item,
            onClick = MediaClickAction(onNavigateToMedia, item)::invoke
        )
    }
}
