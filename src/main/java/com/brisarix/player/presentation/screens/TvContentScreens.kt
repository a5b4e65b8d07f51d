/*
 * Shared TV pieces for the Movies and Series catalogues: a layout that puts a category sidebar
 * beside a poster grid, plus helpers that add full-width chip and heading items to a grid. The
 * helpers add items to the LazyGridScope they are given, so they are called from inside the grid
 * content, before the posters. Series reuses the Movies chip row and differs only in the All label
 * of its heading. All four helpers share one parameter list, so the chip and label variants have
 * the same function shape.
 */
package com.brisarix.player.presentation.screens

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brisarix.player.R
import com.brisarix.player.presentation.components.TvSectionHeader
import com.brisarix.player.presentation.components.TvSidebarPanel
import com.brisarix.player.ui.theme.NetflixColors

/** Every poster of the TV grids takes one cell. */
internal val OneCell: (LazyGridItemSpanScope, Any?) -> GridItemSpan = { _, _ -> GridItemSpan(1) }

/**
 * The Movies and Series tabs: a category sidebar beside a poster grid, with the focused poster's
 * image faded behind. [categoriesFocused] holds whether the sidebar (or the chips) has focus.
 */
@Composable
internal fun TvCatalogueLayout(
    categoryState: LazyListState,
    gridState: LazyGridState,
    backdropUrl: String?,
    categoriesFocused: MutableState<Boolean>,
    sidebar: LazyListScope.() -> Unit,
    grid: LazyGridScope.() -> Unit,
) {
    Box(Modifier.fillMaxSize().background(NetflixColors.background)) {
        // The faded backdrop shows only while a poster URL is set and the sidebar does not have
        // focus. Moving focus into the categories therefore clears the background.
        if (backdropUrl != null && !categoriesFocused.value) {
            AsyncImage(
                model = backdropUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize().alpha(0.15f)
            )
        }
        Row(Modifier.fillMaxSize()) {
            // hasFocus is true while the panel or any of its children holds focus.
            // categoriesFocused therefore stays set as focus moves between sidebar rows.
            TvSidebarPanel(Modifier.width(220.dp).onFocusChanged { categoriesFocused.value = it.hasFocus }) {
                LazyColumn(state = categoryState, content = sidebar)
            }
            // weight(1f) gives the grid all the width left after the 220 dp sidebar.
            // Adaptive(120.dp) fits as many columns of at least 120 dp as that width allows after
            // spacing. For example, 800 dp minus 40 dp of padding leaves 760 dp, which fits 5
            // columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(120.dp),
                state = gridState,
                contentPadding = PaddingValues(20.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                modifier = Modifier.weight(1f),
                content = grid
            )
        }
    }
}

/** The category chips across the top of the Movies grid. */
fun tvMoviesGridChips(
    items: List<String>,
    selectedCategory: String,
    onCategorySelect: (String) -> Unit,
    onCategoryChange: (String) -> Unit,
    isFocused: MutableState<Boolean>,
    scope: LazyGridScope,
) {
    // The fixed key "chips" allows one chip row per grid. maxLineSpan makes the row span the full
    // width above the posters.
    scope.item(key = "chips", span = { GridItemSpan(maxLineSpan) }) {
        val chip = TvCategoryChipsRowItem(items, selectedCategory, onCategorySelect)
        // hasFocus covers focus on any chip, so isFocused stays true while focus moves along the
        // row.
        LazyRow(
            modifier = Modifier.onFocusChanged { isFocused.value = it.hasFocus },
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Chips are keyed by the category string, so the categories must be distinct for the
            // row's keys to be unique.
            items(
                items.size,
                key = TvCategoryChipsRowKey({ it }, items),
                contentType = TvCategoryChipsRowContentType(TvCategoryChipsRowDefaultContentType, items)
            ) { chip(this, it) }
        }
    }
}

/** The heading above the Movies posters: the selected category, "All Movies" for All. */
fun tvMoviesGridLabels(
    items: List<String>,
    selectedCategory: String,
    onCategorySelect: (String) -> Unit,
    onCategoryChange: (String) -> Unit,
    isFocused: MutableState<Boolean>,
    scope: LazyGridScope,
) = gridLabel(R.string.all_movies, selectedCategory, scope)

/** The category chips across the top of the Series grid. */
fun tvSeriesGridChips(
    items: List<String>,
    selectedCategory: String,
    onCategorySelect: (String) -> Unit,
    onCategoryChange: (String) -> Unit,
    isFocused: MutableState<Boolean>,
    scope: LazyGridScope,
) = tvMoviesGridChips(items, selectedCategory, onCategorySelect, onCategoryChange, isFocused, scope)

/** The heading above the Series posters: the selected category, "All Series" for All. */
fun tvSeriesGridLabels(
    items: List<String>,
    selectedCategory: String,
    onCategorySelect: (String) -> Unit,
    onCategoryChange: (String) -> Unit,
    isFocused: MutableState<Boolean>,
    scope: LazyGridScope,
) = gridLabel(R.string.all_series, selectedCategory, scope)

/**
 * Adds one full-width heading under the fixed key "label". allLabel decides which tab's All
 * wording is shown.
 */
private fun gridLabel(@StringRes allLabel: Int, selectedCategory: String, scope: LazyGridScope) {
    scope.item(key = "label", span = { GridItemSpan(maxLineSpan) }) {
        // The check matches both the literal "All" and the localized All string, so the tab's All
        // label is shown whichever form the selection holds, including in Arabic.
        val isAll = selectedCategory == "All" || selectedCategory == stringResource(R.string.all)
        TvSectionHeader(
            title = if (isAll) stringResource(allLabel) else selectedCategory,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}
