/*
 * Shows the watchHistory entries in a continue-watching row, passing onItemClick through
 * unchanged.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel

internal class TvHomeWatchHistorySection(
    private val onItemClick: (ChannelModel, Long) -> Unit,
    private val watchHistory: State<List<WatchProgressModel>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading watchHistory.value here lets the row recompose when that State changes, and the
        // full list is passed with no item cap.
        TvContinueWatchingRow(
            items = watchHistory.value,
            onItemClick = onItemClick
        )
    }
}
