/*
 * Builds the TV home screen: a vertical nav bar on the left and, beside it, the content of the tab
 * held in the view model's `selectedTab`. Tabs are 1 live, 2 movies, 3 series, 4 search, 5
 * settings and -2 favorites. Any other value, 0 included, shows the dashboard, and nav index 6
 * leaves Home instead. All data comes from the view model's flows through `collectAsState`. The
 * view model also owns the dashboard's list state and the search grid state, so their scroll
 * positions outlive the tab composables. Rows and grids key items as type plus id, and labels pick
 * Arabic or English from the first configured locale.
 */
package com.brisarix.player.presentation.screens

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.presentation.components.AccountInfoModalDialog
import com.brisarix.player.presentation.components.SortSelectionModalDialog
import com.brisarix.player.presentation.components.TvActionButton
import com.brisarix.player.presentation.components.TvRightFloatingSortDock
import com.brisarix.player.presentation.components.TvSectionHeader
import com.brisarix.player.presentation.components.TvShimmerGrid
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

/** The nav bar's Favorites entry (tabIndex -2) shows the My List grid as a tab of its own. */
private const val FAVORITES_TAB = -2

/** Arabic labels when the first configured locale is Arabic, as the TV components decide it. */
@Composable
private fun tvIsArabic(): Boolean = LocalConfiguration.current.locales[0].language.lowercase().startsWith("ar")

/** Item keys: ids are unique within a type, and My List and search mix the types. */
private fun tvItemKey(item: ChannelModel): Any = "${item.type}_${item.id}"

// ═══════════════════════════════════════════════════════════════════════════════
//  TV Home: vertical nav bar + the selected tab
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
fun TvHomeScreen(
    homeViewModel: HomeViewModel,
    onChannelSelected: (ChannelModel, Long) -> Unit,
    onChangePlaylist: () -> Unit
) {
    // Read once here and passed down, so every tab uses the same language decision.
    val isArabic = tvIsArabic()
    // Tab changes go through the view model's setter, and this value drives both the `when` below
    // and the Back handler.
    val selectedTab by homeViewModel.selectedTab.collectAsState()
    val uiState by homeViewModel.uiState.collectAsState()
    // Movies and Series keep separate sort options; the two lines below choose which one is shown
    // and which one is changed.
    val movieSort by homeViewModel.movieSortOption.collectAsState()
    val seriesSort by homeViewModel.seriesSortOption.collectAsState()
    // Dialog flags live only in this composable and are not kept in the view model.
    var showInfo by remember { mutableStateOf(false) }
    var showSort by remember { mutableStateOf(false) }

    // Sorting applies to the Series tab while it is open and to Movies otherwise.
    val sortOption = if (selectedTab == 3) seriesSort else movieSort
    // Uses the same `selectedTab == 3` test as `sortOption`, so the dock and the dialog always
    // change the option they display. Any other tab writes the movie sort.
    val onSortChange: (HomeViewModel.SortOption) -> Unit = {
        if (selectedTab == 3) homeViewModel.setSeriesSortOption(it) else homeViewModel.setMovieSortOption(it)
    }

    // The info dialog and the settings read the provider's account map, which a login refreshes.
    LaunchedEffect(Unit) { homeViewModel.refreshAccountInfo() }

    // The app-wide Back handler is off on TV past tab 0, so every other tab returns to tab 0 here.
    BackHandler(enabled = selectedTab != 0) { homeViewModel.setSelectedTab(0) }

    // The nav bar keeps its own width, and the content Box takes all the remaining space through
    // `weight(1f)`.
    Row(
        modifier = Modifier.fillMaxSize().background(NetflixColors.background),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Refresh asks the view model for a background sync with `true`. Favorites and Search jump
        // straight to tabs -2 and 4.
        TvVerticalNavBar(
            selectedTab = selectedTab,
            isArabic = isArabic,
            // Tab 6 is "Switch": it leaves Home for the playlist choice.
            onNavigate = { if (it == 6) onChangePlaylist() else homeViewModel.setSelectedTab(it) },
            onRefresh = { homeViewModel.triggerBackgroundSync(true) },
            onFavorites = { homeViewModel.setSelectedTab(FAVORITES_TAB) },
            onInfo = { showInfo = true },
            onSearch = { homeViewModel.setSelectedTab(4) },
            onSort = { showSort = true }
        )
        // The tab content and the floating sort dock share this Box, so the dock can overlay the
        // tab's top end.
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            // Every unlisted index falls to `else`, so an unexpected value shows the dashboard
            // rather than nothing.
            when (selectedTab) {
                1 -> TvLiveTvScreen(homeViewModel, onChannelSelected)
                2 -> TvMoviesScreenContent(homeViewModel, onChannelSelected)
                3 -> TvSeriesScreenContent(homeViewModel, onChannelSelected)
                4 -> TvSearchTab(homeViewModel, isArabic, onChannelSelected)
                5 -> TvSettingsScreen(homeViewModel, isArabic)
                FAVORITES_TAB -> TvFavoritesTab(homeViewModel, isArabic, onChannelSelected)
                else -> TvDashboard(homeViewModel, uiState, isArabic, onChannelSelected)
            }
            // Drawn after the tab content, so it sits on top of it. It appears only on Movies and
            // Series, the two tabs the sort options apply to.
            if (selectedTab == 2 || selectedTab == 3) {
                TvRightFloatingSortDock(sortOption, onSortChange, Modifier.align(Alignment.TopEnd).padding(16.dp))
            }
        }
    }

    // The subscription info is null unless the home state is `Success`; the dialog receives that
    // null as is.
    if (showInfo) {
        AccountInfoModalDialog((uiState as? HomeUiState.Success)?.subscriptionInfo, onDismiss = { showInfo = false })
    }
    // A choice goes through the same `onSortChange` as the dock, then closes the dialog.
    if (showSort) {
        SortSelectionModalDialog(
            isArabic = isArabic,
            currentOption = sortOption,
            onSelect = { onSortChange(it); showSort = false },
            onDismiss = { showSort = false }
        )
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
//  Dashboard (tab 0)
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
private fun TvDashboard(
    homeViewModel: HomeViewModel,
    uiState: HomeUiState,
    isArabic: Boolean,
    onItemClick: (ChannelModel, Long) -> Unit
) {
    // Kept as `State` objects rather than delegated values, because the section builders below
    // take the `State` itself. The list reads `.value` only to decide whether a section appears.
    val watchHistory = homeViewModel.watchHistory.collectAsState()
    val myList = homeViewModel.myList.collectAsState()
    // Every section below needs the loaded lists, so only the `Success` state gets past this
    // point.
    val state = uiState as? HomeUiState.Success
    // Loading shows a shimmer grid and Error shows its message; any other state shows a plain "no
    // content" text.
    if (state == null) {
        when (uiState) {
            is HomeUiState.Loading -> TvShimmerGrid(modifier = Modifier.padding(24.dp))
            is HomeUiState.Error -> TvMessage(uiState.message)
            else -> TvMessage(if (isArabic) "لا يوجد محتوى" else "No content")
        }
        // Returns early so the `LazyColumn` is never built without loaded data.
        return
    }
    // The hero features the first movie, falling back to the first series; it is null when both
    // lists are empty.
    val featured = state.movies.firstOrNull() ?: state.series.firstOrNull()
    // A plain section title. Compare `tabHeader` below, which is also focusable and opens a tab.
    val header = @Composable { title: String -> TvSectionHeader(title, modifier = Modifier.padding(start = 24.dp, top = 16.dp)) }
    // The Movies, Series and Live TV headers are buttons that open their tabs (2, 3 and 1).
    val tabHeader = @Composable { title: String, tab: Int ->
        val open = { homeViewModel.setSelectedTab(tab) }
        // `tvFocusable` and `clickable` both get the same `open`, so remote selection and a direct
        // click both switch tabs.
        TvSectionHeader(title, modifier = Modifier.padding(start = 24.dp, top = 16.dp).tvFocusable(onClick = open).clickable(onClick = open))
    }

    // The scroll state comes from the view model, so coming back to tab 0 restores the position.
    // The fixed string keys stop sections that appear or vanish from shifting the state of the
    // others.
    LazyColumn(state = homeViewModel.homeListState, contentPadding = PaddingValues(bottom = 32.dp)) {
        // The hero is always the first item, even when `featured` is null.
        item("hero") { TvHomeHeroItem(featured, onItemClick)(this) }
        // Each section is added only when its data is non-empty, so no header appears over an
        // empty row. The order is history, My List, movies, series, live, then the category
        // browser.
        if (watchHistory.value.isNotEmpty()) item("history") {
            Column {
                header(if (isArabic) "متابعة المشاهدة" else "Continue Watching")
                // `this@item` hands the builder the enclosing item's `LazyItemScope`, because
                // inside the `Column` the receiver `this` is a `ColumnScope`.
                TvHomeWatchHistorySection(onItemClick, watchHistory)(this@item)
            }
        }
        if (myList.value.isNotEmpty()) item("myList") {
            Column {
                header(if (isArabic) "قائمتي" else "My List")
                TvHomeMyListSection(onItemClick, myList)(this@item)
            }
        }
        if (state.movies.isNotEmpty()) item("movies") {
            Column {
                tabHeader(if (isArabic) "أفلام" else "Movies", 2)
                TvHomeMoviesSection(state.movies, onItemClick)(this@item)
            }
        }
        if (state.series.isNotEmpty()) item("series") {
            Column {
                tabHeader(if (isArabic) "مسلسلات" else "Series", 3)
                TvHomeSeriesSection(state.series, onItemClick)(this@item)
            }
        }
        if (state.live.isNotEmpty()) item("live") {
            Column {
                tabHeader(if (isArabic) "البث المباشر" else "Live TV", 1)
                TvHomeLiveSection(state.live, onItemClick)(this@item)
            }
        }
        // The browser is given only the movie categories and the movie list; series and live items
        // never appear in it.
        if (state.movieCategories.isNotEmpty()) item("browser") {
            Column {
                header(if (isArabic) "تصفح حسب الفئة" else "Browse by Category")
                TvCategoryBrowser(state.movieCategories, state.movies, onItemClick)
            }
        }
    }
}

/**
 * Fills the available space and centres the text, so the message sits in the middle of the content
 * area.
 */
@Composable
private fun TvMessage(text: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text, color = NetflixColors.textSecondary, fontSize = 16.sp)
    }
}

/**
 * A 300dp banner with an image, a gradient and a text column, used to feature one item with a
 * Watch Now button.
 */
@Composable
fun TvHeroSection(featuredItem: ChannelModel, onItemClick: () -> Unit) {
    // Reads the locale itself instead of taking an `isArabic` parameter like the other tabs do.
    val isArabic = tvIsArabic()
    Box(modifier = Modifier.fillMaxWidth().height(300.dp)) {
        // Uses the first backdrop if there is one, otherwise the logo, and crops it to fill the
        // banner.
        AsyncImage(
            model = featuredItem.backdropPath?.firstOrNull() ?: featuredItem.logoUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        // Darkens the left and the bottom so the text stays readable over any image.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(listOf(NetflixColors.background, NetflixColors.background.copy(alpha = 0.6f), Color.Transparent))
            )
        )
        // The text column is capped at 420dp and anchored to the start, over the darkest part of
        // the gradient.
        Column(
            modifier = Modifier.align(Alignment.CenterStart).padding(start = 32.dp).width(420.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The name is allowed two lines before the ellipsis, since a hero title is larger than
            // a card label.
            Text(featuredItem.name, color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Nulls are dropped and genre falls back to `categoryId`. For example, year 2020,
            // rating 7.5, no genre and category "12" give "2020  •  ★ 7.5  •  12".
            val meta = listOfNotNull(featuredItem.year, featuredItem.rating?.let { "★ $it" }, featuredItem.genre ?: featuredItem.categoryId)
            // The meta line is left out entirely when none of the three values is known.
            if (meta.isNotEmpty()) Text(meta.joinToString("  •  "), color = NetflixColors.gold, fontSize = 13.sp)
            // The plot is shown only when present and is cut to three lines.
            featuredItem.plot?.let { Text(it, color = NetflixColors.textSecondary, fontSize = 13.sp, maxLines = 3, overflow = TextOverflow.Ellipsis) }
            // The button calls `onItemClick` directly; this composable does not choose the start
            // position.
            TvActionButton(text = if (isArabic) "شاهد الآن" else "Watch Now", onClick = onItemClick, modifier = Modifier.width(180.dp))
        }
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
//  Rows and cards
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
fun TvContentRow(items: List<ChannelModel>, onItemClick: (ChannelModel, Long) -> Unit) {
    // The row remembers its last focused card, which keeps a quiet outline after focus moves on.
    var lastFocusedId by remember { mutableStateOf<String?>(null) }
    // A horizontal row of cards with 24dp side padding and 14dp gaps, matching the other home
    // rows.
    LazyRow(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        // Keys are type plus id, so a movie and a series sharing an id stay distinct items.
        items(
            items.size,
            key = TvContentRowItemsKey(::tvItemKey, items),
            contentType = TvContentRowItemsContentType(TvContentRowItemsNullType, items)
        ) { TvContentRowItemsContent(items, lastFocusedId, { lastFocusedId = it }, onItemClick)(this, it) }
    }
}

/**
 * A 2:3 poster card, 130dp wide. `onFocused` runs only when focus is gained, and
 * `isRecentlyWatched` becomes the focus helper's selected flag.
 */
@Composable
fun TvMediaCard(item: ChannelModel, isRecentlyWatched: Boolean = false, onFocused: () -> Unit = {}, onClick: () -> Unit) {
    // The fixed width sets the poster's size through `aspectRatio`, and the title below shares
    // that width.
    Column(modifier = Modifier.width(130.dp)) {
        // Clip comes before background, so the surface colour behind a loading or missing image
        // keeps the rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .tvFocusable(onFocusChanged = { if (it) onFocused() }, isSelected = isRecentlyWatched, onClick = onClick)
                .clickable(onClick = onClick)
                .clip(RoundedCornerShape(8.dp))
                .background(NetflixColors.surfaceLight)
        ) {
            // Cropped to fill the poster box, so images of any shape fill the 2:3 frame.
            AsyncImage(model = item.logoUrl, contentDescription = item.name, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
        }
        // The name is cut to one line, so every card in a row has the same height.
        Text(
            item.name,
            color = NetflixColors.textPrimary,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp)
        )
    }
}

/**
 * Each item's key is built from its channel alone, in the same type-plus-id form as the other
 * rows.
 */
@Composable
fun TvContinueWatchingRow(items: List<WatchProgressModel>, onItemClick: (ChannelModel, Long) -> Unit) {
    // Uses the same padding and spacing as `TvContentRow`, so continue-watching lines up with the
    // other rows.
    LazyRow(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        items(
            items.size,
            key = TvContinueWatchingItemKey({ tvItemKey(it.channel) }, items),
            contentType = TvContinueWatchingContentType(TvContinueWatchingDefaultContentType, items)
        ) { TvContinueWatchingItem(items, onItemClick)(this, it) }
    }
}

/**
 * A 16:9 card, 220dp wide, with a gold badge in the top-left corner and a progress bar along the
 * bottom edge.
 */
@Composable
fun TvContinueWatchingCard(progress: WatchProgressModel, onClick: () -> Unit) {
    // The image and name come from the progress entry's channel.
    val channel = progress.channel
    // Wider than the poster cards, because the image is landscape.
    Column(modifier = Modifier.width(220.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .tvFocusable(onClick = onClick)
                .clickable(onClick = onClick)
                .clip(RoundedCornerShape(8.dp))
                .background(NetflixColors.surfaceLight)
        ) {
            // Prefers the first backdrop, which fits a landscape frame, and falls back to the
            // logo.
            AsyncImage(
                model = channel.backdropPath?.firstOrNull() ?: channel.logoUrl,
                contentDescription = channel.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // A gold rounded box in the top-left corner, holding a label built from the whole
            // progress entry.
            Box(Modifier.align(Alignment.TopStart).padding(8.dp).background(NetflixColors.gold, RoundedCornerShape(4.dp))) {
                TvContinueWatchingCardLabel(progress)()
            }
            // Drawn only for a positive duration, so the fraction never divides by zero. The
            // fraction is clamped, so 120 of 100 draws a full bar.
            if (progress.duration > 0) {
                LinearProgressIndicator(
                    progress = { (progress.position.toFloat() / progress.duration).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth().height(4.dp).align(Alignment.BottomCenter),
                    color = NetflixColors.gold,
                    trackColor = NetflixColors.Overlay
                )
            }
        }
        // The channel name under the card, cut to one line.
        Text(channel.name, color = NetflixColors.textPrimary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
//  Category browser: chips above a two-row grid of the chosen category
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
fun TvCategoryChip(text: String, isSelected: Boolean, onClick: () -> Unit) {
    // Set only through `tvFocusable`, whose own border is turned off so this chip's border is the
    // only outline.
    var isFocused by remember { mutableStateOf(false) }
    // The pill shape is applied by clip and again by border, so the fill and the outline share the
    // same 18dp corners.
    Box(
        modifier = Modifier
            .tvFocusable(onFocusChanged = { isFocused = it }, showBorder = false, onClick = onClick)
            .clickable(onClick = onClick)
            .clip(RoundedCornerShape(18.dp))
            .background(
                when {
                    // Focus is checked first, so a chip that is both focused and selected shows
                    // the focused look.
                    isFocused -> NetflixColors.gold
                    isSelected -> NetflixColors.gold.copy(alpha = 0.18f)
                    else -> Color.White.copy(alpha = 0.06f)
                }
            )
            .border(1.dp, if (isSelected || isFocused) NetflixColors.gold else Color.White.copy(alpha = 0.15f), RoundedCornerShape(18.dp))
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // The text is bold whenever the chip is selected, whether or not it has focus.
        Text(
            text,
            color = if (isFocused) Color.Black else if (isSelected) NetflixColors.gold else Color.White,
            fontSize = 13.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        )
    }
}

/**
 * Chip row above a two-row grid of movies filtered by the chosen chip. Both lists scroll
 * horizontally.
 */
@Composable
private fun TvCategoryBrowser(categories: List<String>, movies: List<ChannelModel>, onItemClick: (ChannelModel, Long) -> Unit) {
    // Needs a non-empty list; the dashboard adds this browser only when the categories are
    // non-empty. The selection resets to the first category whenever a new categories list
    // arrives.
    val selectedCategoryState = remember(categories) { mutableStateOf(categories.first()) }
    // The localized "all" label, matched against the selection in the filter below.
    val all = stringResource(R.string.all)
    val selected = selectedCategoryState.value
    // The literal "All" or the localized label keeps every movie. Any other selection keeps only
    // movies whose `categoryId` equals it, so "Drama" keeps movies with category "Drama". The
    // result is recomputed only when the movies or the selection change.
    val gridItems = remember(movies, selected) { movies.filter { selected == "All" || selected == all || it.categoryId == selected } }
    // Shared by every grid cell, so it marks the last focused movie across the whole grid.
    var lastFocusedId by remember { mutableStateOf<String?>(null) }
    // Chips are keyed by their text, and each chip writes straight into `selectedCategoryState`.
    LazyRow(contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        items(
            categories.size,
            key = TvCategoryBrowserChipItemsKey({ it }, categories),
            contentType = TvCategoryBrowserChipItemsContentType(TvCategoryBrowserChipItemsNullType, categories)
        ) { TvCategoryBrowserChipItemsContent(categories, selectedCategoryState)(this, it) }
    }
    // The fixed 460dp height gives the horizontal grid a bounded height; the dashboard's vertical
    // `LazyColumn` would otherwise measure it with unbounded height.
    LazyHorizontalGrid(
        rows = GridCells.Fixed(2),
        modifier = Modifier.fillMaxWidth().height(460.dp),
        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Every cell spans one row slot, so items fill the two rows column by column.
        items(
            gridItems.size,
            key = TvCategoryBrowserGridItemsKey(::tvItemKey, gridItems),
            span = TvCategoryBrowserGridItemsSpan({ _, _ -> GridItemSpan(1) }, gridItems),
            contentType = TvCategoryBrowserGridItemsContentType(TvCategoryBrowserGridItemsNullType, gridItems)
        ) { TvCategoryBrowserGridItemsContent(gridItems, lastFocusedId, { lastFocusedId = it }, onItemClick)(this, it) }
    }
}

// ═══════════════════════════════════════════════════════════════════════════════
//  Search (tab 4) and Favorites
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
private fun TvSearchTab(homeViewModel: HomeViewModel, isArabic: Boolean, onChannelSelected: (ChannelModel, Long) -> Unit) {
    // Both the query and the results live in the view model, so they are kept while other tabs are
    // open.
    val query by homeViewModel.searchQuery.collectAsState()
    val results by homeViewModel.searchResults.collectAsState()
    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        // The field takes 60% of the width, and every change goes to `setSearchQuery`.
        OutlinedTextField(
            value = query,
            onValueChange = homeViewModel::setSearchQuery,
            placeholder = { Text(if (isArabic) "ابحث عن أفلام، مسلسلات، قنوات…" else "Search movies, series, channels…") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = NetflixColors.gold) },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = NetflixColors.gold,
                cursorColor = NetflixColors.gold
            ),
            modifier = Modifier.fillMaxWidth(0.6f)
        )
        // Gap between the field and the grid.
        Spacer(Modifier.height(16.dp))
        // Adaptive columns are at least 130dp wide, matching the width of the media cards. The
        // grid state is owned by the view model.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(130.dp),
            state = homeViewModel.searchGridState,
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Keys are type plus id because results mix movies, series and channels. A click plays
            // from position 0.
            items(results.size, key = { tvItemKey(results[it]) }) {
                TvSearchItemContent(results, { media -> onChannelSelected(media, 0L) })(this, it)
            }
        }
    }
}

/**
 * Grid of the My List entries under a header that shows their count.
 */
@Composable
private fun TvFavoritesTab(homeViewModel: HomeViewModel, isArabic: Boolean, onChannelSelected: (ChannelModel, Long) -> Unit) {
    // The same flow that feeds the dashboard's My List row.
    val myList by homeViewModel.myList.collectAsState()
    var lastFocusedId by remember { mutableStateOf<String?>(null) }
    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        // The count is the current size of My List.
        TvSectionHeader(if (isArabic) "المفضلة" else "Favorites", count = myList.size)
        // When My List is empty a message is shown, and the grid below then has no items.
        if (myList.isEmpty()) TvMessage(if (isArabic) "لا توجد عناصر في المفضلة" else "No favorites yet")
        // Adaptive columns at least 130dp wide, the same layout as the search grid.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(130.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Items are keyed by type plus id and each spans one cell. Clicks go to
            // `onChannelSelected`, which is also the handler for the other home tabs.
            items(
                myList.size,
                key = TvMediaGridItemKey(::tvItemKey, myList),
                span = TvMediaGridItemSpan({ _, _ -> GridItemSpan(1) }, myList),
                contentType = TvMediaGridContentType(TvMediaGridDefaultContentType, myList)
            ) { TvMediaGridItem(myList, lastFocusedId, { lastFocusedId = it }, onChannelSelected)(this, it) }
        }
    }
}
