/*
 * Shows the myList channels as a content row, read from a State so the row recomposes when that
 * list changes.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.brisarix.player.data.models.ChannelModel

internal class TvHomeMyListSection(
    private val onItemClick: (ChannelModel, Long) -> Unit,
    private val myList: State<List<ChannelModel>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Unlike the live, movie and series rows, this one passes the whole list without a 50-item
        // cap.
        TvContentRow(
            items = myList.value,
            onItemClick = onItemClick
        )
    }
}
