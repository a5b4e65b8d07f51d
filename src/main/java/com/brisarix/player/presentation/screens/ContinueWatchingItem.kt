/*
 * Shows the watch-history row of a lazy list, handing the current history list and the click
 * callback to ContinueWatchingRow unchanged.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.presentation.components.ContinueWatchingRow

// Continue Watching
private class ContinueWatchingItem(
    private val onItemClick: (ChannelModel, Long) -> Unit,
    private val watchHistory: State<List<WatchProgressModel>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading the State's value during composition subscribes this item to it, so a new
        // history list recomposes the row with that list.
        ContinueWatchingRow(
            watchList = watchHistory.value,
            onItemClick = onItemClick,
            modifier = Modifier.padding(top = 16.dp)
        )
    }
}
