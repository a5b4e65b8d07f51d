/*
 * Renders one series grid cell: it takes the channel at index, caches its my-list status keyed on
 * the shared favorites counter, and passes a poster card that flag, a favorite toggle sharing the
 * counter and a navigation callback.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel

class SeriesItemContent(
    private val items: List<ChannelModel>,
    private val favoritesVersion: MutableIntState,
    private val viewModel: HomeViewModel,
    private val onNavigateToSeries: (ChannelModel) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The index must lie within items, or get throws.
        val channel = items.get(index)
        // Reading intValue during composition subscribes this cell, so a counter change recomposes
        // it and refreshes the cached flag.
        val currentVersion = favoritesVersion.intValue
        // Re-evaluated whenever the favorites version changes
        val isFavorite = remember(currentVersion) {
            viewModel.isInMyList(channel)
        }
        SeriesPosterCard(
            channel,
            isFavorite,
            SeriesFavoriteToggle(viewModel, channel, favoritesVersion),
            SeriesNavigation(onNavigateToSeries, channel)
        )
    }
}
