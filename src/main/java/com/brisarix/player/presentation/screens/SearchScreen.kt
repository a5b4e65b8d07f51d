/*
 * Builds the search screen: a top bar whose title slot holds the query field and whose navigation
 * slot holds the back control, above an adaptive poster grid of the current results. The query and
 * the results are both read from one HomeViewModel as state, so each new results list recomposes
 * the grid. The grid's scroll state also lives in that view model, so its position lasts as long
 * as the view model does. Going back is left to onBack.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel


import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

/**
 * Global search: the query goes to the HomeViewModel, whose searchResults (three letters or more)
 * fill a poster grid; a tap hands the item to onChannelSelected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onChannelSelected: (ChannelModel) -> Unit
) {
    // viewModel() returns the HomeViewModel held by the current ViewModelStoreOwner and creates it
    // on first use. The query, the results and the grid state all come from this one instance.
    val homeViewModel: HomeViewModel = viewModel()
    // This is kept as a State object rather than delegated, so the text field slot receives the
    // State itself and reads the latest value on its own.
    val searchQuery = homeViewModel.searchQuery.collectAsState()
    val results by homeViewModel.searchResults.collectAsState()

    Scaffold(
        containerColor = NetflixColors.background,
        topBar = {
            TopAppBar(
                title = { SearchTextFieldSlot(searchQuery, homeViewModel)() },
                navigationIcon = { SearchBackIconSlot(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = NetflixColors.background)
            )
        }
    ) { padding ->
        LazyVerticalGrid(
            columns = GridCells.Adaptive(110.dp),
            state = homeViewModel.searchGridState,
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Live, movie and series ids may repeat across types, so the type is part of the key.
            items(
                results.size,
                key = SearchGridKeyAt({ (it as ChannelModel).let { item -> "${item.type}:${item.id}" } }, results),
                span = ItemSpanAt({ _, _ -> GridItemSpan(1) }, results),
                contentType = ItemContentTypeAt(NullSearchResultContentType, results)
            ) { index ->
                val item = results[index]
                // MediaClickAction binds the item read for this index, so a tap reports that
                // channel while only a no-argument click is passed down.
                MoviePosterCard(item, MediaClickAction(onChannelSelected, item)::invoke)
            }
        }
    }
}
