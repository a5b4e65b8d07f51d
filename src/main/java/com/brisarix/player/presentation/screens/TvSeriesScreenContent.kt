/*
 * Builds the TV series tab from HomeViewModel flows: UI state, filtered series, watch history, the
 * selected category and the last focused id. These go to TvCatalogueLayout as a category sidebar
 * and a poster grid. The sidebar and both header rows read the same categories list and selected
 * value, and each category change goes back through setSelectedSeriesCategory; the next emission
 * of selected then picks the grid branch. Scroll states come from the view model, and poster focus
 * is reported through setLastFocusedSeries, so both are held there rather than in this composable.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel

/**
 * The TV Series tab: the Movies tab's layout over the view model's filtered, sorted series. A
 * poster opens its series (position 0); a continue-watching poster resumes its episode.
 */
@Composable
fun TvSeriesScreenContent(viewModel: HomeViewModel, onChannelSelected: (ChannelModel, Long) -> Unit) {
    // Each collectAsState makes this function recompose when its flow emits.
    val uiState by viewModel.uiState.collectAsState()
    val series by viewModel.filteredSeries.collectAsState()
    val history by viewModel.watchHistory.collectAsState()
    val selected by viewModel.selectedSeriesCategory.collectAsState()
    val lastFocused by viewModel.lastFocusedSeriesId.collectAsState()
    val allText = stringResource(R.string.all)
    val favoritesText = stringResource(R.string.favorites)
    val continueWatchingText = stringResource(R.string.continue_watching)
    // The three fixed entries come first, followed by the loaded categories, and distinct drops
    // any loaded category whose name equals one of the fixed labels. Until the state is Success,
    // the list holds only the three fixed entries.
    val categories = (listOf(allText, favoritesText, continueWatchingText) +
        (uiState as? HomeUiState.Success)?.seriesCategories.orEmpty()).distinct()
    // Only history entries whose channel type is exactly "series" feed the continue-watching grid
    // and the resume lookup.
    val continueWatching = history.filter { it.channel.type == "series" }
    // Shared state: grid posters write the focused logo here, and the layout reads it as the
    // backdrop.
    val focusedImageUrl = remember { mutableStateOf<String?>(null) }
    // The same MutableState object goes to the layout, the sidebar and both header rows, so a
    // write from any of them is seen by all.
    val categoriesFocused = remember { mutableStateOf(false) }
    val sidebarFocusRequester = remember { FocusRequester() }
    val onCategoryChange: (String) -> Unit = viewModel::setSelectedSeriesCategory
    // Each call builds a TvSeriesCategoryClick with the localized All label and invokes it
    // straight away.
    val onCategorySelect: (String) -> Unit = { TvSeriesCategoryClick(it, allText, onCategoryChange)() }
    val onSeriesClick: (ChannelModel) -> Unit = { onChannelSelected(it, 0L) }
    // Finds the progress record by channel id and resumes at its position; with no match, playback
    // starts at 0. Example: a history entry for this channel at position 125000 resumes at 125000.
    val onResume: (ChannelModel) -> Unit = { ch -> onChannelSelected(ch, continueWatching.firstOrNull { it.channel.id == ch.id }?.position ?: 0L) }
    val onItemFocused: (String) -> Unit = viewModel::setLastFocusedSeries

    TvCatalogueLayout(
        categoryState = viewModel.seriesCategoryState,
        gridState = viewModel.seriesGridState,
        backdropUrl = focusedImageUrl.value,
        categoriesFocused = categoriesFocused,
        sidebar = {
            val row = TvSeriesSidebarItem(categories, selected, allText, favoritesText, continueWatchingText, onCategoryChange, sidebarFocusRequester, categoriesFocused)
            items(
                categories.size,
                key = TvSeriesSidebarKey({ it }, categories),
                contentType = TvSeriesSidebarContentType(TvSeriesSidebarNullContentType(), categories)
            ) { with(row) { invoke(it) } }
        },
        grid = {
            TvSeriesChipsHeader(categories, selected, onCategorySelect, onCategoryChange, categoriesFocused)(this)
            TvSeriesLabelHeader(categories, selected, onCategorySelect, onCategoryChange, categoriesFocused)(this)
            when (selected) {
                // Branches are checked in order against the localized labels. The All branch also
                // accepts the literal "All", and every other value, Favorites included, falls
                // through to the category branch.
                continueWatchingText -> {
                    // Keys are channel ids, and the !! in the key lambda expects a non-null key
                    // for every entry. Lazy grids need unique keys, so each channel must appear
                    // only once among the series history entries.
                    val key = ContinueWatchingSeriesGridKey({ (it as WatchProgressModel).channel.id }, continueWatching)
                    // Posters in this branch call onResume, so they continue from the saved
                    // position instead of starting at 0.
                    val poster = TvSeriesContinueWatchingItem(continueWatching, lastFocused ?: "", onResume, onItemFocused, focusedImageUrl)
                    items(
                        continueWatching.size,
                        key = { key(it)!! },
                        span = TvSeriesContinueWatchingSpan(OneCell, continueWatching),
                        contentType = TvSeriesContinueWatchingContentType(ContinueWatchingSeriesGridNullContentType, continueWatching)
                    ) { poster(this, it) }
                }
                "All", allText -> {
                    // Same key, span and content-type setup as above, but over the filtered
                    // series, with onSeriesClick opening at position 0.
                    val key = AllSeriesGridKey({ (it as ChannelModel).id }, series)
                    val poster = AllSeriesGridContent(series, lastFocused ?: "", onSeriesClick, onItemFocused, focusedImageUrl)
                    items(
                        series.size,
                        key = { key(it)!! },
                        span = AllSeriesGridSpan(OneCell, series),
                        contentType = AllSeriesGridContentType(AllSeriesGridNullContentType, series)
                    ) { poster(this, it) }
                }
                else -> {
                    // Shows whatever filteredSeries holds; this composable does no filtering by
                    // category itself.
                    val key = CategorySeriesGridKey({ (it as ChannelModel).id }, series)
                    val poster = CategorySeriesGridContent(series, lastFocused ?: "", onSeriesClick, onItemFocused, focusedImageUrl)
                    items(
                        series.size,
                        key = { key(it)!! },
                        span = CategorySeriesGridSpan(OneCell, series),
                        contentType = CategorySeriesGridContentType(CategorySeriesGridNullContentType, series)
                    ) { poster(this, it) }
                }
            }
        }
    )
}
