/*
 * Renders one category as a lazy-list row: CategoryRow builds a CategoryRowContent from its
 * arguments and invokes it at once with the receiving item scope, which draws a ContentRow titled
 * with the category.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.components.ContentRow

// Category Rows
private class CategoryRowContent(
    private val channelItems: List<ChannelModel>,
    private val category: String,
    private val onItemClick: (ChannelModel, Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Keeps at most the first 15 channels; take returns a shorter list whole, so 40 channels
        // show 15 and 6 channels show all 6.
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

@Composable
internal fun LazyItemScope.CategoryRow(items: List<ChannelModel>, title: String, onItemClick: (ChannelModel, Long) -> Unit) =
    CategoryRowContent(items, title, onItemClick)(this)
