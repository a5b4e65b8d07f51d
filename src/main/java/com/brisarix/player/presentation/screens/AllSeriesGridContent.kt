/*
 * Draws one cell of the series grid: it looks up the item at the given index and renders it as a
 * poster card, with click and focus actions bound to that item.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.brisarix.player.data.models.ChannelModel

internal class AllSeriesGridContent(private val items: List<Any?>, private val lastFocusedItemId: String, private val onSeriesClick: (ChannelModel) -> Unit, private val onItemFocused: (String) -> Unit, private val focusedImageUrl: MutableState<String?>) {

    @Composable operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // If the list holds an element that is not a ChannelModel, this throws ClassCastException,
        // and an out-of-range index throws as List.get does.
        val item = items[index] as ChannelModel
        // The boolean argument is true only for the card whose id equals lastFocusedItemId.
        TvPosterCard(item.id, item.name, item.logoUrl, item.rating, AllSeriesClickAction(onSeriesClick, item), Modifier, item.id == lastFocusedItemId, AllSeriesFocusAction(item, onItemFocused, focusedImageUrl))
    }
}
