/*
 * Draws one row of a lazy channel list, marking it as selected or favorite and passing it the
 * actions that change those states.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel

/**
 * Every row built from one instance shares the same selected channel and favorites counter, so a
 * change made from any row updates all rows.
 */
internal class LiveTVChannelItem(
    private val items: List<ChannelModel>,
    private val selectedChannel: MutableState<ChannelModel?>,
    private val favoritesVersion: MutableIntState,
    private val viewModel: HomeViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val channel = items[index]
        // Selection is matched by id, so a different object with the same id still counts as
        // selected. A null selection leaves every row unselected.
        LiveChannelListItem(
            channel = channel,
            isSelected = selectedChannel.value?.id == channel.id,
            // Re-evaluated whenever favoritesVersion changes.
            isFavorite = remember(favoritesVersion.intValue) { viewModel.isInMyList(channel) },
            onToggleFavorite = ToggleFavoriteAction(viewModel, channel, favoritesVersion),
            onSelect = SelectChannelAction(channel, selectedChannel),
        )
    }
}
