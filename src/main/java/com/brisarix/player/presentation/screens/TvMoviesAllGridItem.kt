/*
 * Renders one movie poster of a lazy grid by taking the channel at the given index and handing its
 * id, name, logo URL and rating to TvPosterCard. Click and focus go through MovieItemClickAction
 * and MovieItemFocusAction objects, which hold the item, the callbacks and the shared
 * focusedImageUrl state.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.brisarix.player.data.models.ChannelModel

class TvMoviesAllGridItem(
    private val items: List<ChannelModel>,
    private val lastFocusedItemId: String?,
    private val onMovieClick: (ChannelModel) -> Unit,
    private val onItemFocused: (String?) -> Unit,
    private val focusedImageUrl: MutableState<String?>
) {
    @Composable
    fun LazyGridItemScope.invoke(index: Int) {
        val item = items[index]
        // isRestoreFocus is true for each poster whose id equals lastFocusedItemId.
        TvPosterCard(
            id = item.id,
            title = item.name,
            imageUrl = item.logoUrl,
            rating = item.rating,
            onClick = MovieItemClickAction(onMovieClick, item),
            isRestoreFocus = item.id == lastFocusedItemId,
            onFocused = MovieItemFocusAction(item, onItemFocused, focusedImageUrl)
        )
    }
}
