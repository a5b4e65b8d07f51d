/*
 * Draws one continue-watching grid cell for a given index. It takes the WatchProgressModel at that
 * index and marks it focused when its channel id equals lastFocusedItemId. It then builds click
 * and focus handlers from the shared callbacks and the focusedImageUrl state. All three go to
 * TvContinueWatchingPosterCard, so cells share that state and those callbacks.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel

class ContinueWatchingGridItemContent(
    private val items: List<WatchProgressModel>,
    private val lastFocusedItemId: String?,
    private val onMovieClick: (ChannelModel) -> Unit,
    private val onItemFocused: (String) -> Unit,
    private val focusedImageUrl: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val item = items[index]
        // A null lastFocusedItemId matches no card, since channel ids are passed on as non-null
        // Strings.
        val isLastFocused = item.channel.id == lastFocusedItemId

        TvContinueWatchingPosterCard(
            item,
            WatchProgressClickAction(onMovieClick, item),
            isFocused = isLastFocused,
            onFocus = WatchProgressFocusAction(item, onItemFocused, focusedImageUrl)
        )
    }
}
