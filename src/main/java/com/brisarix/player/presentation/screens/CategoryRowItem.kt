package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.components.ContentRow

/**
 * Builds the same row as CategoryRowContent: the category as title, at most 15 channels, and clicks
 * passed on with 0 as the second argument.
 */
private class CategoryRowItem(
    private val channelItems: List<ChannelModel>,
    private val category: String,
    private val onItemClick: (ChannelModel, Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val items = channelItems.take(15)
        ContentRow(
            title = category,
            items = items,
            onItemClick = { onItemClick(it, 0) },
            modifier = Modifier.padding(top = 24.dp),
            false,
            {}
        )
    }
}
