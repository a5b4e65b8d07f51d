/*
 * Renders the home screen by collecting the view model's UI state and showing one full-screen
 * composable per state: loading, empty, playlist required, success or error. In the success state,
 * one lazy column shows a featured carousel, then user rows that appear only when their flows hold
 * items, then category rows built by grouping channels on their category id. The list scroll state
 * is read from the view model instead of being remembered here, so it lasts as long as the view
 * model does. Item clicks go upward unchanged through onItemClick, which receives a channel and a
 * Long.
 */
package com.brisarix.player.presentation.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.components.ContinueWatchingRow
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

/**
 * Entry point for the home screen. With no model passed, viewModel() supplies the instance scoped
 * to the nearest ViewModelStoreOwner, and the default click handler ignores every click.
 */
@Composable
fun HomeScreen(
    model: HomeViewModel = viewModel(),
    onItemClick: (ChannelModel, Long) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    // collectAsState subscribes to the state flow and recomposes this function on each emission,
    // and the delegate always reads the latest value.
    val state by model.uiState.collectAsState()
    val homeListState = model.homeListState

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(NetflixColors.background),
        contentAlignment = Alignment.TopStart
    ) {
        // Binding the state to a local val allows a smart cast in each branch, which a delegated
        // property like state does not allow.
        when (val s = state) {
            is HomeUiState.Loading -> LoadingScreen(s.message)
            is HomeUiState.Empty -> EmptyScreen()
            is HomeUiState.PlaylistRequired -> PlaylistRequiredScreen(s.mac)
            is HomeUiState.Success -> NetflixHomeContent(
                s.movies,
                s.series,
                s.live,
                s.movieCategories,
                s.seriesCategories,
                s.liveCategories,
                onItemClick,
                homeListState,
                model
            )
            is HomeUiState.Error -> ErrorScreen(s.message)
        }
    }
}

/**
 * Builds the scrolling body of the success state from already-loaded channel lists plus the view
 * model's user flows. Rows are added in a fixed order: carousel, continue watching, my list,
 * recent movies, recent series, movie categories, series categories, bottom spacer.
 */
@Composable
private fun NetflixHomeContent(
    movies: List<ChannelModel>,
    series: List<ChannelModel>,
    live: List<ChannelModel>,
    movieCategories: List<String>,
    seriesCategories: List<String>,
    liveCategories: List<String>,
    onItemClick: (ChannelModel, Long) -> Unit,
    listState: LazyListState,
    viewModel: HomeViewModel
) {
    // Featured carousel items - mix of movies and series
    val featuredItems = remember(movies, series) {
        (movies.take(3) + series.take(2)).shuffled().take(5)
    }

    // Group items by category
    val moviesByCategory = remember(movies) {
        // groupBy keeps keys in order of first appearance and puts channels with a null categoryId
        // under the fallback title. For example, ids [A, null, A, B] give A with 2 items, then
        // Movies with 1, then B with 1, and this order decides which groups survive take(5) below.
        movies.groupBy { it.categoryId ?: "Movies" }
    }
    val seriesByCategory = remember(series) {
        // Series are grouped the same way, with null ids falling under the Series title, and only
        // the first three groups in appearance order are shown.
        series.groupBy { it.categoryId ?: "Series" }
    }
    val liveByCategory = remember(live) {
        live.groupBy { it.categoryId ?: "Live TV" }
    }

    // Collect user async states
    val history by viewModel.watchHistory.collectAsState()
    // Each of these user flows is collected separately, so a change in one recomposes this
    // content. Its row is added only when its list is non-empty.
    val myList by viewModel.myList.collectAsState()
    val recentMovies by viewModel.recentMovies.collectAsState()
    val recentSeries by viewModel.recentSeries.collectAsState()

    // Using the view model's LazyListState ties the scroll position to the view model, so the same
    // state object is reused whenever this content is composed again.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState
    ) {
        // Featured Banner Carousel
        item {
            // featuredItems are shuffled inside remember keyed on movies and series. The order
            // therefore stays the same across recompositions and changes only when either list
            // changes. At most 3 movies plus 2 series are combined, so the final take(5) never
            // drops an item.
            FeaturedCarousel(
                items = featuredItems,
                onItemClick = onItemClick,
                viewModel = viewModel
            )
        }

        // User Rows
        if (history.isNotEmpty()) {
            // The row is wrapped in its own item only when history has entries, so no empty row
            // takes up space in the list.
            item {
                ContinueWatchingRow(
                    watchList = history,
                    onItemClick = onItemClick
                )
            }
        }

        if (myList.isNotEmpty()) {
            item {
                MyListRow(
                    items = myList,
                    onItemClick = onItemClick
                )
            }
        }

        if (recentMovies.isNotEmpty()) {
            item {
                RecentMoviesRow(
                    items = recentMovies,
                    onItemClick = onItemClick
                )
            }
        }

        if (recentSeries.isNotEmpty()) {
            item {
                RecentSeriesRow(
                    items = recentSeries,
                    onItemClick = onItemClick
                )
            }
        }

        // Movies Categories - limit to 5 categories
        moviesByCategory.entries.take(5).forEach { (category, items) ->
            item {
                // Each category group becomes a separate lazy item titled by its group key, which
                // is either the raw categoryId or the fallback title. If there are seven groups,
                // only the first five in appearance order are emitted.
                CategoryRow(
                    items = items,
                    title = category,
                    onItemClick = onItemClick
                )
            }
        }

        // Series Categories - limit to 3 categories
        seriesByCategory.entries.take(3).forEach { (category, items) ->
            item {
                // Same pattern as the movie rows, limited to the first three series groups.
                CategoryRow(
                    items = items,
                    title = category,
                    onItemClick = onItemClick
                )
            }
        }

        // Bottom padding
        item {
            // Final item that leaves 16dp of space below the last row.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Centered spinner with a caption. A null message falls back to the loading_content string
 * resource.
 */
@Composable
private fun LoadingScreen(message: String? = null) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(48.dp),
                color = NetflixColors.gold,
                strokeWidth = 3.dp
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = message ?: stringResource(com.brisarix.player.R.string.loading_content),
                color = NetflixColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

@Composable
private fun EmptyScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Static empty state. The headline formats no_results_match with an empty argument,
            // and the line below shows the add_playlist_started resource.
            Text("📺", style = MaterialTheme.typography.displayLarge)
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(com.brisarix.player.R.string.no_results_match, ""),
                color = NetflixColors.textPrimary,
                style = MaterialTheme.typography.titleLarge
            )
            Text(
                text = stringResource(com.brisarix.player.R.string.add_playlist_started),
                color = NetflixColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Public screen shown when a playlist is required. It explains how to add one, offers a button
 * that opens an external web page and shows the device MAC passed in by the state.
 */
@Composable
fun PlaylistRequiredScreen(mac: String) {
    val context = LocalContext.current
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("🎬", style = MaterialTheme.typography.displayLarge)
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(com.brisarix.player.R.string.add_playlist_title),
                color = NetflixColors.textPrimary,
                style = MaterialTheme.typography.headlineMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(com.brisarix.player.R.string.visit_website_instruction),
                color = NetflixColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(horizontal = 32.dp)
            )
            // ACTION_VIEW is sent to whatever app handles web links. ActivityNotFoundException is
            // caught so that, when no app can handle it, the tap does nothing instead of crashing.
            TextButton(onClick = {
                try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://website.example/"))) } catch (_: ActivityNotFoundException) {}
            }) {
                Text(stringResource(com.brisarix.player.R.string.visit_website), color = NetflixColors.gold)
            }
            Spacer(modifier = Modifier.height(24.dp))
            Card(
                colors = CardDefaults.cardColors(containerColor = NetflixColors.surface)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Label text is the mac_address resource with a colon appended, and the raw
                    // mac value is shown below it in the highlight color.
                    Text(
                        text = "${stringResource(com.brisarix.player.R.string.mac_address)}:",
                        color = NetflixColors.textSecondary,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Text(
                        text = mac,
                        color = NetflixColors.gold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }
    }
}

/**
 * Shows a fixed error heading from error_occured, with the state's message as body text beneath
 * it.
 */
@Composable
private fun ErrorScreen(message: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("⚠️", style = MaterialTheme.typography.displayLarge)
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(com.brisarix.player.R.string.error_occured),
                color = NetflixColors.textPrimary,
                style = MaterialTheme.typography.headlineMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = message,
                color = NetflixColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
