/*
 * Draws one continue-watching poster card for a lazy grid cell, marking it focused when its
 * channel id matches the last focused id and, on focus, reporting that id and publishing the
 * channel logo url through shared state.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel

// Renders one continue-watching poster in the series grid.
internal class TvSeriesContinueWatchingItem(
    private val items: List<WatchProgressModel>,
    private val lastFocusedItemId: String,
    private val onSeriesClick: (ChannelModel) -> Unit,
    private val onItemFocused: (String) -> Unit,
    private val focusedImageUrl: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val entry = items[index]
        // The channel id is the focus key compared against lastFocusedItemId.
        val progressKey = entry.channel.id
        TvContinueWatchingPosterCard(
            entry = entry,
            onClick = TvSeriesContinueWatchingClick(onSeriesClick, entry),
            isFocused = progressKey == lastFocusedItemId,
            onFocus = {
                onItemFocused(progressKey)
                focusedImageUrl.value = entry.channel.logoUrl
            }
        )
    }
}
