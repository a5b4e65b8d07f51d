/*
 * Draws the continue-watching card for one index of items and wires its click to a
 * TvContinueWatchingRowClick built from that entry and onItemClick.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel

class TvContinueWatchingItem(
    private val items: List<WatchProgressModel>,
    private val onItemClick: (ChannelModel, Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        items[index].let { progress ->
            TvContinueWatchingCard(
                progress = progress,
                onClick = TvContinueWatchingRowClick(onItemClick, progress),
            )
        }
    }
}
