/*
 * Builds the TV Movies tab from the view model's state flows and hands TvCatalogueLayout a sidebar
 * list and a grid. The selected category chooses one of three grid branches: continue watching,
 * which comes from the watch history; all movies; or any other category, which shows
 * filteredMovies. Focusing a poster writes its image URL to focusedImageUrl, which becomes the
 * backdrop, and reports the id so lastFocused can restore focus later. Category clicks from the
 * sidebar and the headers all go to setSelectedMovieCategory.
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
 * The TV Movies tab: All, Favorites, Continue Watching and the provider's categories in the sidebar
 * and the chips, and the view model's filtered, sorted movies as posters. A poster opens its movie
 * (position 0); a continue-watching poster resumes at its saved position.
 */
@Composable
fun TvMoviesScreenContent(viewModel: HomeViewModel, onChannelSelected: (ChannelModel, Long) -> Unit) {
    val uiState by viewModel.uiState.collectAsState()
    val movies by viewModel.filteredMovies.collectAsState()
    val history by viewModel.watchHistory.collectAsState()
    val selected by viewModel.selectedMovieCategory.collectAsState()
    val lastFocused by viewModel.lastFocusedMovieId.collectAsState()
    val allText = stringResource(R.string.all)
    val favoritesText = stringResource(R.string.favorites)
    val continueWatchingText = stringResource(R.string.continue_watching)
    // distinct folds a provider category that equals one of the three fixed labels into that
    // label, so it is listed only once.
    val categories = (listOf(allText, favoritesText, continueWatchingText) +
        (uiState as? HomeUiState.Success)?.movieCategories.orEmpty()).distinct()
    // Only history entries whose type is exactly "movie" are kept; the comparison is
    // case-sensitive.
    val continueWatching = history.filter { it.channel.type == "movie" }
    val focusedImageUrl = remember { mutableStateOf<String?>(null) }
    val categoriesFocused = remember { mutableStateOf(false) }
    val sidebarFocusRequester = remember { FocusRequester() }
    val onCategoryChange: (String) -> Unit = viewModel::setSelectedMovieCategory
    val onCategorySelect: (String) -> Unit = { TvMoviesCategoryClick(it, allText, onCategoryChange)() }
    val onMovieClick: (ChannelModel) -> Unit = { onChannelSelected(it, 0L) }
    // The saved position is looked up by channel id in the filtered history. A movie that is not
    // found starts at 0.
    val onResume: (ChannelModel) -> Unit = { ch -> onChannelSelected(ch, continueWatching.firstOrNull { it.channel.id == ch.id }?.position ?: 0L) }
    val onItemFocused: (String) -> Unit = viewModel::setLastFocusedMovie

    TvCatalogueLayout(
        categoryState = viewModel.moviesCategoryState,
        gridState = viewModel.moviesGridState,
        backdropUrl = focusedImageUrl.value,
        categoriesFocused = categoriesFocused,
        sidebar = {
            val row = TvMoviesSidebarItem(categories, selected, allText, favoritesText, continueWatchingText, onCategoryChange, sidebarFocusRequester, categoriesFocused)
            items(
                categories.size,
                key = TvMoviesSidebarKey({ it }, categories),
                contentType = TvMoviesSidebarContentType(TvMoviesSidebarNullContentType, categories)
            ) { row(this, it) }
        },
        grid = {
            TvMoviesChipsHeader(categories, selected, onCategorySelect, onCategoryChange, categoriesFocused)(this)
            TvMoviesLabelHeader(categories, selected, onCategorySelect, onCategoryChange, categoriesFocused)(this)
            when (selected) {
                // The branches are checked in order. Both the "All" key and the localized all
                // label show every movie. Favorites and provider categories fall through to the
                // last branch.
                continueWatchingText -> {
                    val key = ContinueWatchingKeyFunction({ (it as WatchProgressModel).channel.id }, continueWatching)
                    val poster = ContinueWatchingGridItemContent(continueWatching, lastFocused, onResume, onItemFocused, focusedImageUrl)
                    // The key function's result is asserted non-null, so an entry without a key
                    // would throw here.
                    items(
                        continueWatching.size,
                        key = { key(it)!! },
                        span = ContinueWatchingSpanFunction(OneCell, continueWatching),
                        contentType = ContinueWatchingContentTypeFunction(NullContinueWatchingContentType, continueWatching)
                    ) { poster(this, it) }
                }
                "All", allText -> {
                    val key = MovieKeyFunction({ (it as ChannelModel).id }, movies)
                    // The wrapper drops null ids before they reach setLastFocusedMovie.
                    val poster = TvMoviesAllGridItem(movies, lastFocused, onMovieClick, { it?.let(onItemFocused) }, focusedImageUrl)
                    items(
                        movies.size,
                        key = { key(it)!! },
                        span = MovieSpanFunction(OneCell, movies),
                        contentType = TvMoviesAllGridContentType(NullMovieContentType, movies)
                    ) { with(poster) { invoke(it) } }
                }
                else -> {
                    val poster = TvMoviesCategoryGridItem(movies, lastFocused, onMovieClick, { it?.let(onItemFocused) }, focusedImageUrl)
                    items(
                        movies.size,
                        key = TvMoviesCategoryGridKey({ it.id }, movies),
                        span = TvMoviesCategoryGridSpan(OneCell, movies),
                        contentType = TvMoviesCategoryGridContentType(TvMoviesCategoryGridNullContentType(), movies)
                    ) { with(poster) { invoke(it) } }
                }
            }
        }
    )
}
