/*
 * Builds the phone shell around one tab index held in HomeViewModel. The title bar shows the
 * selected tab's name, the middle area shows that tab's screen, and the bottom bar writes a new
 * index back through setSelectedTab. Every tab screen gets the same view model and reports picks
 * through onChannelSelected with a start position. Movies and Series always pass 0.
 */
package com.brisarix.player.presentation.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.screens.HomeScreen
import com.brisarix.player.presentation.screens.LiveTvScreen
import com.brisarix.player.presentation.screens.MoviesScreen
import com.brisarix.player.presentation.screens.SeriesScreen
import com.brisarix.player.presentation.screens.SettingsScreen
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

/**
 * A tab's position in this list is its index: entry i gives both the bar item and the title for
 * selectedTab i, and it must agree with the when below.
 */
private val tabs = listOf(
    R.string.home to Icons.Default.Home,
    R.string.live_tv to Icons.Default.LiveTv,
    R.string.movies to Icons.Default.Movie,
    R.string.series to Icons.Default.VideoLibrary,
    R.string.settings to Icons.Default.Settings
)

/** Phone home: a title bar with the search button, the selected tab, and the tab bar. */
@Composable
fun MainScreen(
    onChannelSelected: (ChannelModel, Long) -> Unit,
    onOpenSearch: () -> Unit,
    homeViewModel: HomeViewModel
) {
    // Tab indices follow the tab bar: 0 Home, 1 Live TV, 2 Movies, 3 Series, 4 Settings.
    val tab by homeViewModel.selectedTab.collectAsState()
    Column(Modifier.fillMaxSize().background(NetflixColors.background)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // selectedTab must stay within 0..4, because the title reads tabs by that index
            // directly.
            Text(
                stringResource(tabs[tab].first),
                color = NetflixColors.textPrimary,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f)
            )
            // The title bar button is this screen's way into search; what opens is up to
            // onOpenSearch.
            IconButton(onClick = onOpenSearch) {
                Icon(Icons.Default.Search, stringResource(R.string.search_content_description), tint = NetflixColors.textPrimary)
            }
        }
        // Weight 1 gives the tab content all the height left between the title bar and the
        // navigation bar.
        Box(Modifier.weight(1f)) {
            // Any index other than 1 to 4, including 0, shows HomeScreen.
            when (tab) {
                // Live TV gets the callback unchanged, so it supplies its own start position.
                1 -> LiveTvScreen(homeViewModel, onChannelSelected)
                // Movies and Series report only the item, and the start position is fixed at 0.
                2 -> MoviesScreen(homeViewModel) { onChannelSelected(it, 0L) }
                3 -> SeriesScreen(model = homeViewModel, onSeriesClick = { onChannelSelected(it, 0L) })
                // Settings takes only the view model and reports no selection.
                4 -> SettingsScreen(homeViewModel)
                else -> HomeScreen(model = homeViewModel, onItemClick = onChannelSelected)
            }
        }
        NavigationBar(containerColor = NetflixColors.surface) {
            // Each pair splits into its string resource and icon. An item is selected when its
            // index equals the current tab, and tapping it stores that index in the view model.
            tabs.forEachIndexed { index, (label, icon) ->
                NavigationBarItem(
                    selected = tab == index,
                    onClick = { homeViewModel.setSelectedTab(index) },
                    icon = { Icon(icon, null) },
                    label = { Text(stringResource(label)) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = NetflixColors.background,
                        selectedTextColor = NetflixColors.gold,
                        indicatorColor = NetflixColors.gold,
                        unselectedIconColor = NetflixColors.textSecondary,
                        unselectedTextColor = NetflixColors.textSecondary
                    )
                )
            }
        }
    }
}
