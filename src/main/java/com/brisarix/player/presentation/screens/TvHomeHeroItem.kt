/*
 * Shows the hero section for featuredItem, and nothing at all when featuredItem is null.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brisarix.player.data.models.ChannelModel

internal class TvHomeHeroItem(
    private val featuredItem: ChannelModel?,
    private val onItemClick: (ChannelModel, Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Hero clicks always pass position 0L, unlike continue-watching entries, which pass their
        // saved position.
        featuredItem?.let { item ->
            TvHeroSection(featuredItem = item, onItemClick = { onItemClick(item, 0L) })
        }
    }
}
