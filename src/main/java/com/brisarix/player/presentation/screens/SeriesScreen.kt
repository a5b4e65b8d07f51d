/*
 * Renders a series browsing screen from HomeViewModel flows, where uiState chooses between a
 * spinner, the content and a no-results message. In the content, the search text, sort option and
 * selected category are read from the view model and written back through its setters. The grid
 * shows whatever filteredSeries emits, so filtering and sorting happen in the view model and this
 * screen only redraws. The chip row and grid scroll states are taken from the view model rather
 * than remembered here, so they last as long as that instance. Favorites are read and toggled
 * through the view model, and a local counter makes cards re-query after each toggle.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

/**
 * Series Screen
 *
 * Shows series as poster cards in an adaptive grid.
 * - Search bar and sort menu at the top
 * - Category chips: All, Favorites and the series categories
 * - Each poster has a "SERIES" badge and a favorite toggle
 */
@Composable
fun SeriesScreen(
    model: HomeViewModel = viewModel(),
    onSeriesClick: (ChannelModel) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // collectAsState turns each flow into Compose state, so any emission recomposes this screen;
    // for example, a new query value re-renders the search field text.
    val uiState by model.uiState.collectAsState()
    val selectedCategory by model.selectedSeriesCategory.collectAsState()
    val searchQuery by model.seriesSearchQuery.collectAsState()
    // These are not collected. They are list and grid state objects owned by the view model, and
    // passing them to LazyRow and LazyVerticalGrid ties scroll offsets to the view model instead
    // of to this composition.
    val seriesCategoryState = model.seriesCategoryState
    val seriesGridState = model.seriesGridState

    // The background fills the whole screen behind all three uiState branches, so the loading and
    // empty states share the same backdrop as the content.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(NetflixColors.background)
    ) {
        // Binding uiState to a local val lets the Success branch smart-cast and read
        // seriesCategories. Any state other than Loading or Success falls to the else branch.
        when (val state = uiState) {
            is HomeUiState.Loading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = NetflixColors.gold)
                }
            }
            is HomeUiState.Success -> {
                // This flow is collected only inside the Success branch, so it is observed only
                // while content is shown. Its list already has the query, category and sort
                // applied.
                val filteredSeries by model.filteredSeries.collectAsState()
                val seriesCategories = state.seriesCategories

                // These strings are resolved once so that the chip label, the selection comparison
                // and the value sent to setSelectedSeriesCategory are the same localized text.
                // Selection is plain string equality against selectedSeriesCategory.
                val allText = stringResource(R.string.all)
                val favoritesText = stringResource(R.string.favorites)
                // Bumped on every favorite toggle so the grid items re-read the favorite state
                val favoritesVersion = remember { mutableIntStateOf(0) }

                Column(modifier = Modifier.fillMaxSize()) {
                    // ── Search + Sort Row ───────────────────────────────────
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Search bar
                        Box(modifier = Modifier.weight(1f)) {
                            // The field is controlled. It shows the view model's query, and each
                            // keystroke goes through setSeriesSearchQuery and must come back
                            // through seriesSearchQuery before the displayed text changes.
                            SeriesSearchBar(
                                query = searchQuery,
                                onQueryChange = { model.setSeriesSearchQuery(it) }
                            )
                        }
                        Spacer(Modifier.width(8.dp))
                        // Sort button
                        val currentSort by model.seriesSortOption.collectAsState()
                        // Menu visibility is local UI state remembered in this composition. It is
                        // not kept in the view model.
                        var showSortMenu by remember { mutableStateOf(false) }
                        // Maps the current sort to a label for the button. DEFAULT and any other
                        // value fall to else and show the "all" string, so the button reads "sort
                        // by" with that label until another option is chosen.
                        val sortLabel = when (currentSort) {
                            HomeViewModel.SortOption.A_Z -> stringResource(R.string.sort_a_z)
                            HomeViewModel.SortOption.Z_A -> stringResource(R.string.sort_z_a)
                            HomeViewModel.SortOption.HIGHEST_RATING -> stringResource(R.string.sort_rating)
                            HomeViewModel.SortOption.NEWEST_YEAR -> stringResource(R.string.sort_year)
                            else -> stringResource(R.string.all)
                        }
                        // The wrapping Box anchors the DropdownMenu to the sort button, so the
                        // menu opens at the button's position.
                        Box(modifier = Modifier) {
                            Row(
                                modifier = Modifier
                                    .height(52.dp)
                                    .wrapContentWidth()
                                    .background(NetflixColors.surface, RoundedCornerShape(12.dp))
                                    .border(1.dp, NetflixColors.border, RoundedCornerShape(12.dp))
                                    .clickable { showSortMenu = true }
                                    .padding(horizontal = 16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The tint signals an active sort: gold for any option other than
                                // DEFAULT, and the primary text color for DEFAULT.
                                Icon(
                                    imageVector = Icons.AutoMirrored.Filled.Sort,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp),
                                    tint = if (currentSort != HomeViewModel.SortOption.DEFAULT)
                                        NetflixColors.gold else NetflixColors.textPrimary
                                )
                                Spacer(Modifier.width(8.dp))
                                // sort_by_label is a format string that takes the chosen label as
                                // its single argument.
                                Text(
                                    text = stringResource(R.string.sort_by_label, sortLabel),
                                    color = NetflixColors.textPrimary,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                            // expanded follows showSortMenu. A tap outside the menu calls
                            // onDismissRequest, which resets the flag and closes it.
                            DropdownMenu(
                                expanded = showSortMenu,
                                onDismissRequest = { showSortMenu = false },
                                modifier = Modifier.background(NetflixColors.surface)
                            ) {
                                // Lists five options in a fixed order with DEFAULT first. The
                                // current option gets a gold label and a check icon. Choosing any
                                // option, including the current one, calls setSeriesSortOption and
                                // then closes the menu.
                                listOf(
                                    HomeViewModel.SortOption.DEFAULT to R.string.all,
                                    HomeViewModel.SortOption.A_Z to R.string.sort_a_z,
                                    HomeViewModel.SortOption.Z_A to R.string.sort_z_a,
                                    HomeViewModel.SortOption.HIGHEST_RATING to R.string.sort_rating,
                                    HomeViewModel.SortOption.NEWEST_YEAR to R.string.sort_year,
                                ).forEach { (option, labelRes) ->
                                    DropdownMenuItem(
                                        text = {
                                            Text(
                                                text = stringResource(labelRes),
                                                color = if (currentSort == option)
                                                    NetflixColors.gold else NetflixColors.textPrimary
                                            )
                                        },
                                        onClick = {
                                            model.setSeriesSortOption(option)
                                            showSortMenu = false
                                        },
                                        leadingIcon = {
                                            if (currentSort == option) {
                                                // Only the selected entry draws a leading icon; the
                                                // other entries leave the slot empty.
                                                Icon(
                                                    imageVector = Icons.Filled.Check,
                                                    contentDescription = null,
                                                    tint = NetflixColors.gold
                                                )
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }

                    // ── Category chips ──────────────────────────────────────
                    LazyRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        state = seriesCategoryState,
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The "all" and favorites chips are fixed entries that always come before
                        // the data-driven categories.
                        item {
                            SeriesCategoryChip(
                                text = allText,
                                selected = selectedCategory == allText,
                                onClick = { model.setSelectedSeriesCategory(allText) }
                            )
                        }
                        item {
                            // This chip sends the localized favorites text as the category value,
                            // which is the same string it compares against to show selection.
                            SeriesCategoryChip(
                                text = favoritesText,
                                selected = selectedCategory == favoritesText,
                                onClick = { model.setSelectedSeriesCategory(favoritesText) }
                            )
                        }
                        // Use filtered categories excluding system entries
                        val categories = seriesCategories.filterNot {
                            // Drops entries that would duplicate the two fixed chips, matching
                            // both the English literals and the localized strings. For example, on
                            // a non-English locale, a list containing both "All" and the localized
                            // "all" text loses both entries.
                            it == "All" || it == allText || it == "Favorites" || it == favoritesText
                        }
                        // No key is given, so chips are identified by position. Each category name
                        // serves directly as the chip label and as the selection value.
                        items(categories) { category ->
                            SeriesCategoryChip(
                                text = category,
                                selected = selectedCategory == category,
                                onClick = { model.setSelectedSeriesCategory(category) }
                            )
                        }
                    }

                    // Adaptive cells fit as many columns of at least 110dp as possible. For a
                    // 400dp width minus 32dp padding = 368dp, (368 + 10) / (110 + 10) gives 3
                    // columns, each (368 − 2×10) / 3 = 116dp wide.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(minSize = 110.dp),
                        state = seriesGridState,
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        contentPadding = PaddingValues(16.dp)
                    ) {
                        // Keying by id keeps each card's identity when the list is re-sorted or
                        // filtered. Compose rejects duplicate keys in a lazy grid, so ids must be
                        // unique within filteredSeries.
                        items(
                            filteredSeries,
                            key = { it.id }
                        ) { series ->
                            val isFav = favoritesVersion.intValue >= 0 && model.isFavorite(series)

                            // isFav reads favoritesVersion, and its >= 0 test holds while the
                            // counter stays non-negative, so the read exists only to subscribe.
                            // The toggle calls toggleFavorite first and then bumps the counter,
                            // which recomposes the items so each one calls isFavorite again.
                            SeriesPosterCard(
                                series = series,
                                isFavorite = isFav,
                                onFavoriteToggle = {
                                    model.toggleFavorite(series)
                                    favoritesVersion.intValue++
                                },
                                onClick = { onSeriesClick(series) }
                            )
                        }
                    }
                }
            }
            else -> {
                // Reached for any uiState other than Loading and Success. It shows
                // no_results_match formatted with the localized series string.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        stringResource(R.string.no_results_match, stringResource(R.string.series)),
                        color = NetflixColors.textSecondary
                    )
                }
            }
        }
    }
}

// ═══════════════════════════════════════════════════════
// Series Search Bar
// ═══════════════════════════════════════════════════════
@Composable
private fun SeriesSearchBar(
    query: String,
    onQueryChange: (String) -> Unit
) {
    // This composable holds no text of its own and shows exactly query, so the caller owns the
    // value and decides what each change does.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        textStyle = LocalTextStyle.current.copy(fontSize = 14.sp),
        placeholder = {
            Text(
                stringResource(R.string.series),
                color = NetflixColors.textSecondary,
                fontSize = 14.sp
            )
        },
        leadingIcon = {
            Icon(Icons.Filled.Search, contentDescription = null, tint = NetflixColors.textSecondary)
        },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Clearing sends an empty string through onQueryChange, the same path as typing.
                // The button is present only while the query is non-empty.
                IconButton(
                    onClick = { onQueryChange("") }
                ) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = NetflixColors.textPrimary,
            unfocusedTextColor = NetflixColors.textPrimary,
            focusedContainerColor = NetflixColors.surface,
            unfocusedContainerColor = NetflixColors.surface,
            focusedBorderColor = NetflixColors.gold,
            unfocusedBorderColor = NetflixColors.border,
            cursorColor = NetflixColors.gold
        )
    )
}

/**
 * Draws one 2:3 poster with the series image, a dark bottom gradient behind the name, a badge at
 * the top left and a favorite heart at the top right. The card holds no state: the heart changes
 * only when the caller recomposes it with a new isFavorite. The heart's IconButton takes its own
 * taps, so toggling a favorite does not also fire onClick.
 */
@Composable
internal fun SeriesPosterCard(
    series: ChannelModel,
    isFavorite: Boolean = false,
    onFavoriteToggle: () -> Unit = {},
    onClick: () -> Unit
) {
    // Focus handling comes from tvFocusable, called with a no-op focus callback, a 1.1 scale and a
    // border flag. clickable then makes the whole column open the series.
    Column(
        modifier = Modifier
            .tvFocusable(onFocusChanged = { }, focusScale = 1.1f, showBorder = true)
            .clickable(onClick = onClick)
    ) {
        // aspectRatio derives the height from the cell width; a 116dp cell gives a card about
        // 174dp tall.
        Card(
            modifier = Modifier
                .aspectRatio(2f / 3f) // Poster aspect ratio
                .clip(RoundedCornerShape(8.dp)),
            colors = CardDefaults.cardColors(containerColor = NetflixColors.surface)
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // The request decodes at 300×450 pixels, which matches the card's 2:3 ratio, and
                // crossfade fades the image in once it loads. Crop fills the card and trims the
                // edges of images with a different ratio.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(series.logoUrl)
                        .crossfade(true)
                        .size(300, 450)
                        .build(),
                    contentDescription = series.name,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Bottom gradient for text readability
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(80.dp)
                        .align(Alignment.BottomCenter)
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Transparent, Color.Black.copy(alpha = 0.9f))
                            )
                        )
                )
                // Drawn after the gradient so the name sits on top of the darkened area. It wraps
                // to at most two lines, then ends in an ellipsis.
                Text(
                    text = series.name,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(8.dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.labelMedium
                )
                // SERIES badge - top left
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .background(
                            NetflixColors.gold.copy(alpha = 0.9f),
                            RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    // The badge inverts the usual palette, placing the screen background color on
                    // a gold fill.
                    Text(
                        text = stringResource(R.string.series_badge),
                        color = NetflixColors.background,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // ❤️ Favorite heart - top right
                IconButton(
                    onClick = onFavoriteToggle,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(32.dp)
                        .padding(4.dp)
                ) {
                    // Shows a gold filled heart when isFavorite is true and a white outline
                    // otherwise. No content description is set.
                    Icon(
                        imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                        contentDescription = null,
                        tint = if (isFavorite) NetflixColors.gold else Color.White
                    )
                }
            }
        }
    }
}

/**
 * A FilterChip whose selected flag and click handler both come from the caller. Selected chips get
 * a gold fill and gold border with the label in the background color; unselected chips use the
 * surface fill and the regular border color.
 */
@Composable
internal fun SeriesCategoryChip(text: String, selected: Boolean, onClick: () -> Unit) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(text) },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = NetflixColors.surface,
            labelColor = NetflixColors.textSecondary,
            selectedContainerColor = NetflixColors.gold,
            selectedLabelColor = NetflixColors.background
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = selected,
            borderColor = NetflixColors.border,
            selectedBorderColor = NetflixColors.gold
        )
    )
}
