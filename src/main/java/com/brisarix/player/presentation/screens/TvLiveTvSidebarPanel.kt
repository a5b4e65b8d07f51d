/*
 * Draws the live TV sidebar under a top bar: a search field bound to the view model's live search
 * query, then a scrolling list of categories. Tapping the search field sets the shared search-mode
 * flag. Choosing a category passes it to the view model, and a long press moves focus to the
 * channel list. The panel holds no state of its own; everything arrives through the constructor or
 * the view model's flows.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.components.TvScreenTopBar
import com.brisarix.player.presentation.components.TvSidebarItem
import com.brisarix.player.presentation.components.TvSidebarSearchBar
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class TvLiveTvSidebarPanel(
    private val viewModel: HomeViewModel,
    private val searchFocus: FocusRequester,
    private val categoryState: LazyListState,
    private val isSearchMode: MutableState<Boolean>,
    private val categories: List<String>,
    private val favoritesText: String,
    private val categoryFocusRequester: FocusRequester,
    private val selectedCategory: State<String>,
    private val channels: List<ChannelModel>,
    private val channelFocusRequester: FocusRequester,
) {
    @Composable
    fun ColumnScope.Content() {
        TvScreenTopBar(title = stringResource(R.string.live_tv))

        // Search bar at top
        val liveQuery by viewModel.liveSearchQuery.collectAsState()
        // The field shows whatever the view model's query flow holds, and each edit goes back
        // through setLiveSearchQuery.
        TvSidebarSearchBar(
            query = liveQuery,
            onQueryChange = { viewModel.setLiveSearchQuery(it) },
            placeholder = stringResource(R.string.search_channels_placeholder),
            requester = searchFocus,
            onClick = remember { { isSearchMode.value = true } },
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Categories
        LazyColumn(
            state = categoryState,
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            itemsIndexed(categories) { index, cat ->
                val isSelected = cat == selectedCategory.value
                // Exactly one category receives the shared categoryFocusRequester: the selected
                // one, or the first item when the selected category is missing from the list.
                // Every other item gets its own remembered requester. For example, with categories
                // [A, B, C] and "B" selected, B gets the shared requester. With "X" selected, A
                // does, because index 0 and an absent selection make this false.
                val shouldUseDynamicFocus = !isSelected && (index != 0 || selectedCategory.value in categories)
                // The heart icon appears only on the item whose text equals favoritesText.
                TvSidebarItem(
                    text = cat,
                    selected = isSelected,
                    icon = if (cat == favoritesText) Icons.Filled.Favorite else null,
                    onClick = { viewModel.setSelectedLiveCategory(cat) },
                    onLongClick = {
                        // Move focus over to the channel list when it has entries
                        if (channels.isNotEmpty()) {
                            channelFocusRequester.requestFocus()
                        }
                    },
                    requester = if (shouldUseDynamicFocus) remember { FocusRequester() } else categoryFocusRequester,
                )
            }
        }
    }
}
