/*
 * Renders one row of a lazy list by index, passing that row's episode and a click callback bound
 * to it to EpisodeRowItem.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brisarix.player.data.models.EpisodeModel

class EpisodeItemContent(
    private val items: List<EpisodeModel>,
    private val onEpisodeClick: (EpisodeModel) -> Unit,
) {
    /**
     * Being an extension on LazyItemScope, this can only be called inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        // Recreate the click callback only when the handler or the episode changes
        val onClick = remember(onEpisodeClick, item) {
            { onEpisodeClick(item) }
        }
        EpisodeRowItem(
            episode = item,
            onClick = onClick
        )
    }
}
