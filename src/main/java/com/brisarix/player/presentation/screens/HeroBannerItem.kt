/*
 * Puts the featured carousel into a lazy list item: FeaturedCarousel wraps its arguments in a
 * HeroBannerItem and invokes it, which passes the items to HeroBanner and routes its callbacks to
 * the click handler and to the view model's list membership calls.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.components.HeroBanner
import com.brisarix.player.presentation.viewmodels.HomeViewModel

// Hero Banner
private class HeroBannerItem(
    private val featuredItems: List<ChannelModel>,
    private val onItemClick: (ChannelModel, Long) -> Unit,
    private val viewModel: HomeViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Play and info both forward the channel with 0 as the Long argument; the toggle asks
        // isInMyList first, so a channel already in the list is removed and any other is added.
        HeroBanner(
            featuredItems = featuredItems,
            onPlayClick = { onItemClick(it, 0) },
            onInfoClick = { onItemClick(it, 0) },
            onMyListToggle = { item ->
                if (viewModel.isInMyList(item)) viewModel.removeFromMyList(item) else viewModel.addToMyList(item)
            },
            isInMyList = { item -> viewModel.isInMyList(item) }
        )
    }
}

/** The featured carousel that HomeScreen's first item shows. */
@Composable
internal fun LazyItemScope.FeaturedCarousel(
    items: List<ChannelModel>,
    onItemClick: (ChannelModel, Long) -> Unit,
    viewModel: HomeViewModel
) = HeroBannerItem(items, onItemClick, viewModel)(this)
