/*
 * Draws the poster for one index of a category grid. It reads the movie from items, builds its
 * click and focus actions, and flags the card to take focus back when its id equals
 * lastFocusedItemId.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brisarix.player.data.models.ChannelModel

/**
 * items must be the same list the grid was sized from, because invoke reads it by index with no
 * bounds check.
 */
class TvMoviesCategoryGridItem(private val items: List<ChannelModel>, private val lastFocusedItemId: String?, private val onMovieClick: (ChannelModel) -> Unit, private val onItemFocused: (String?) -> Unit, private val focusedImageUrl: MutableState<String?>){
    @Composable
    fun LazyGridItemScope.invoke(index: Int){
        // Focus stores this item's logo URL before calling onItemFocused. Only the item matching
        // lastFocusedItemId is flagged to restore focus.
        val item = items[index]
        // The click and focus actions are new objects built for each item, and each holds its own
        // movie.
        TvPosterCard(
        id = item.id,
        title = item.name,
        imageUrl = item.logoUrl,
        rating = item.rating,
        onClick = ChannelItemClickAction(onMovieClick, item),
        isRestoreFocus = item.id == lastFocusedItemId,
        onFocused = ChannelItemFocusAction(item, onItemFocused, focusedImageUrl)
        )
    }
}
