/*
 * Shows the Movies tab once the view model's UI state is HomeUiState.Success, with a gold spinner
 * until then. Search text, sort choice and category choice are written back to HomeViewModel
 * through its setters. The grid draws filteredMovies as the model emits it, and no movie is
 * filtered or sorted here. The sort menu's open flag is the only state remembered locally.
 * MoviePosterCard draws one poster cell with a dark gradient under its title.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

/** Phone Movies tab: search field, sort menu, category chips and the poster grid. */
@Composable
fun MoviesScreen(model: HomeViewModel, onNavigateToMovie: (ChannelModel) -> Unit) {
    val uiState by model.uiState.collectAsState()
    // Any state other than Success fails the safe cast and shows the spinner. The early return
    // also means the flows below are collected only after Success.
    val state = uiState as? HomeUiState.Success
    if (state == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = NetflixColors.gold) }
        return
    }
    // Both are kept as State objects, which the chip and sort-menu content receive as they are.
    val selectedCategory = model.selectedMovieCategory.collectAsState()
    val currentSort = model.movieSortOption.collectAsState()
    val query by model.movieSearchQuery.collectAsState()
    // Already filtered and sorted by the model; its size sets the grid's item count.
    val movies by model.filteredMovies.collectAsState()
    // Local to this composition, so the menu starts closed whenever the screen is composed again.
    var showSortMenu by remember { mutableStateOf(false) }
    val allText = stringResource(R.string.all)
    val favoritesText = stringResource(R.string.favorites)
    // Removes entries matching either the literal keys or their translated labels, because the two
    // fixed chips are drawn separately. For example, a list of All, Action, Favorites, Drama
    // leaves Action and Drama.
    val categories = state.movieCategories.filterNot { it == "All" || it == allText || it == "Favorites" || it == favoritesText }

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The field shows query from the model and sends each edit back, so typed text appears
            // only after the model updates that flow.
            OutlinedTextField(
                value = query,
                onValueChange = { model.setMovieSearchQuery(it) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                placeholder = { Text(stringResource(R.string.search_movies_placeholder), color = NetflixColors.textSecondary) },
                leadingIcon = { Icon(Icons.Default.Search, null, tint = NetflixColors.textSecondary) },
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = NetflixColors.textPrimary,
                    unfocusedTextColor = NetflixColors.textPrimary,
                    focusedBorderColor = NetflixColors.gold,
                    unfocusedBorderColor = NetflixColors.border
                )
            )
            // The Box anchors the dropdown to the sort icon's position.
            Box {
                IconButton(onClick = { showSortMenu = true }) {
                    // The gold tint marks that a sort other than DEFAULT is active.
                    Icon(
                        Icons.AutoMirrored.Filled.Sort,
                        stringResource(R.string.sort_by_label, ""),
                        tint = if (currentSort.value != HomeViewModel.SortOption.DEFAULT) NetflixColors.gold else NetflixColors.textPrimary
                    )
                }
                DropdownMenu(
                    expanded = showSortMenu,
                    onDismissRequest = { showSortMenu = false },
                    modifier = Modifier.background(NetflixColors.surface)
                ) {
                    // The five options, in display order, with DEFAULT reusing the All label. A
                    // click stores the option in the model and then closes the menu.
                    listOf(
                        HomeViewModel.SortOption.DEFAULT to R.string.all,
                        HomeViewModel.SortOption.A_Z to R.string.sort_a_z,
                        HomeViewModel.SortOption.Z_A to R.string.sort_z_a,
                        HomeViewModel.SortOption.HIGHEST_RATING to R.string.sort_rating,
                        HomeViewModel.SortOption.NEWEST_YEAR to R.string.sort_year,
                    ).forEach { (option, labelRes) ->
                        DropdownMenuItem(
                            text = { SortOptionLabel(labelRes, option, currentSort)() },
                            onClick = {
                                model.setMovieSortOption(option)
                                showSortMenu = false
                            },
                            leadingIcon = { SortOptionCheck(option, currentSort)() }
                        )
                    }
                }
            }
        }
        // The chip row's scroll position is held by the view model through moviesCategoryState.
        LazyRow(
            state = model.moviesCategoryState,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // invoke is a LazyItemScope extension declared inside the chip class. The with block
            // supplies the class as the dispatch receiver, and item supplies the scope.
            item { with(MoviesAllCategoryChip(allText, selectedCategory, model)) { invoke() } }
            item { with(MoviesFavoritesCategoryChip(favoritesText, selectedCategory, model)) { invoke() } }
            // ListItemKeyAt makes each category name its own key, so names must be unique. Every
            // chip gets a null content type.
            items(
                categories.size,
                key = ListItemKeyAt({ it as String }, categories),
                contentType = ContentTypeAt(NullMovieCategoryContentType, categories)
            ) { with(ChipItemContent(categories, selectedCategory, model)) { invoke(it) } }
        }
        // Adaptive fits as many columns as allow at least 110 dp each. On a 360 dp screen, 16 dp
        // padding per side leaves 328 dp, and (328 + 10) / (110 + 10) rounds down to 2 columns of
        // 159 dp.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 110.dp),
            state = model.moviesGridState,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            contentPadding = PaddingValues(16.dp)
        ) {
            // Cells are keyed by movie id and share one null content type. The cell content
            // receives onNavigateToMovie.
            items(
                movies.size,
                key = GridItemKeySelector({ (it as ChannelModel).id }, movies),
                contentType = GridItemContentTypeSelector(NullMovieGridContentType, movies)
            ) { with(GridPosterItemContent(movies, onNavigateToMovie)) { invoke(it) } }
        }
    }
}

/**
 * Poster cell: fills its column width at a 2:3 ratio and calls onClick when the card is tapped.
 */
@Composable
internal fun MoviePosterCard(movie: ChannelModel, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = NetflixColors.surface)
    ) {
        Box(Modifier.fillMaxSize()) {
            // Crop fills the whole card and trims image edges that do not match 2:3. The movie
            // name doubles as the description.
            AsyncImage(
                model = movie.logoUrl,
                contentDescription = movie.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // An 80 dp fade from clear to 90% black along the bottom edge keeps the white title
            // readable on bright posters.
            Box(
                Modifier.fillMaxWidth().height(80.dp).align(Alignment.BottomCenter)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.9f))))
            )
            // The title is drawn last, so it sits on the gradient, and it is limited to two
            // ellipsized lines.
            Text(
                text = movie.name,
                modifier = Modifier.align(Alignment.BottomStart).padding(8.dp),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
}
