/*
 * Shows one full-width page per featured item, each drawing its backdrop under a fade to the
 * background color, with the item's title, a details line and actions. Play and Info pass the item
 * straight to their callbacks. My List calls the toggle callback and then bumps a local counter,
 * which makes the page ask isInMyList again so the icon switches between add and check. An empty
 * list draws nothing.
 */
package com.brisarix.player.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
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
import com.brisarix.player.ui.theme.NetflixColors

/** Swipeable featured banner of the phone Home tab: backdrop, title, Play, My List and Info. */
@Composable
fun HeroBanner(
    featuredItems: List<ChannelModel>,
    onPlayClick: (ChannelModel) -> Unit,
    onInfoClick: (ChannelModel) -> Unit,
    onMyListToggle: (ChannelModel) -> Unit,
    isInMyList: (ChannelModel) -> Boolean
) {
    // Returning here means featuredItems[page] below is never read from an empty list.
    if (featuredItems.isEmpty()) return
    // The count lambda gives one page per featured item.
    val pagerState = rememberPagerState { featuredItems.size }
    // isInMyList is a plain call, so a toggle bumps this counter to read it again.
    val myListVersion = remember { mutableIntStateOf(0) }
    // Every page fills this fixed 420 dp height.
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxWidth().height(420.dp)) { page ->
        val item = featuredItems[page]
        // Keyed on the item id and the counter, so membership is checked again after a toggle or
        // when the page shows another item, and the cached answer is reused otherwise.
        val inList = remember(item.id, myListVersion.intValue) { isInMyList(item) }
        Box(modifier = Modifier.fillMaxSize().background(NetflixColors.surface)) {
            // Takes the first backdrop image, and falls back to the logo when the backdrop list is
            // null or empty.
            AsyncImage(
                model = item.backdropPath?.firstOrNull() ?: item.logoUrl,
                contentDescription = item.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // Drawn after the image, this gradient goes from clear at the top to the background
            // color at the bottom, so the text laid over it stays readable.
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(listOf(Color.Transparent, NetflixColors.background))
                )
            )
            // The bottom-left overlay holds the label, title, details and buttons, spaced 8 dp
            // apart.
            Column(
                modifier = Modifier.align(Alignment.BottomStart).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(stringResource(R.string.featured_label), color = NetflixColors.gold, style = MaterialTheme.typography.labelMedium)
                Text(
                    text = item.name,
                    color = NetflixColors.textPrimary,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Joins year, genre and starred rating, skipping nulls and blank values; year
                // 2021, genre Drama and rating 7.5 give "2021  •  Drama  •  ★ 7.5".
                Text(
                    text = listOfNotNull(item.year, item.genre, item.rating?.let { "★ $it" }).filter { it.isNotBlank() }.joinToString("  •  "),
                    color = NetflixColors.textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        onClick = { onPlayClick(item) },
                        colors = ButtonDefaults.buttonColors(containerColor = Color.White)
                    ) { PlayButtonContent() }
                    // The counter is bumped after the toggle so that inList is recomputed. The
                    // icon changes only if the toggle changes what isInMyList returns.
                    OutlinedButton(onClick = { onMyListToggle(item); myListVersion.intValue++ }) {
                        // Shows a check while the item is in My List and a plus otherwise; the
                        // label beside the icon names the button.
                        Icon(if (inList) Icons.Default.Check else Icons.Default.Add, null, tint = NetflixColors.textPrimary)
                        Text(stringResource(R.string.my_list), color = NetflixColors.textPrimary)
                    }
                    // The item name serves as the info icon's content description.
                    IconButton(onClick = { onInfoClick(item) }) {
                        Icon(Icons.Default.Info, item.name, tint = NetflixColors.textPrimary)
                    }
                }
            }
        }
    }
}
