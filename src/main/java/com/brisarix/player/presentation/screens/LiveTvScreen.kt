/*
 * Shows the Live TV tab once the view model's UI state is HomeUiState.Success, and a gold spinner
 * until then. The category selection and the filtered channel list come from HomeViewModel flows.
 * The tapped channel and a favourites counter are remembered here and handed to the per-row
 * content objects. The scroll positions of both lists are owned by the view model, not remembered
 * here. LiveChannelListItem draws one row from the flags and callbacks its caller passes in and
 * keeps no state of its own.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.components.PlayButtonContent
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

/**
 * Phone Live TV tab: category chips, the channel list with a favourite heart per row, and, once a
 * channel is tapped, a bar at the bottom that plays it.
 */
@Composable
fun LiveTvScreen(model: HomeViewModel, onChannelSelected: (ChannelModel, Long) -> Unit) {
    val uiState by model.uiState.collectAsState()
    // The safe cast yields null for every state other than Success, so each of those states shows
    // the spinner.
    val state = uiState as? HomeUiState.Success
    // Returning early skips the remember calls below. If the state leaves Success, the selected
    // channel and the counter are dropped and start again at null and 0.
    if (state == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = NetflixColors.gold) }
        return
    }
    // Kept as a State object rather than delegated, so the chip content can be handed the State
    // itself.
    val selectedCategory = model.selectedLiveCategory.collectAsState()
    val channels by model.filteredLive.collectAsState()
    // Null means nothing has been tapped yet, which keeps the bottom bar hidden.
    val selectedChannel = remember { mutableStateOf<ChannelModel?>(null) }
    // Starts at 0 and is shared with every channel row through LiveTVChannelItem.
    val favoritesVersion = remember { mutableIntStateOf(0) }
    // These labels feed the two fixed chips and the category filter below. That filter drops an
    // entry matching either the literal key or this translated text.
    val allText = stringResource(R.string.all)
    val favoritesText = stringResource(R.string.favorites)
    // The All and Favorites chips come first on their own, so the category list drops them.
    val categories = state.liveCategories.filterNot { it == "All" || it == allText || it == "Favorites" || it == favoritesText }

    // The Box lets the bottom bar draw over the column instead of taking height from it.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            LazyRow(
                state = model.liveCategoryState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The two fixed chips are unkeyed single items, always placed in front of the
                // named categories.
                item { AllCategoryChip(allText, selectedCategory, model)(this) }
                item { FavoritesCategoryChip(favoritesText, selectedCategory, model)(this) }
                // Each category name, cast to String, is its own key. Lazy layouts need unique
                // keys, so the list must not repeat a name. Every chip gets the same null content
                // type.
                items(
                    categories.size,
                    key = LazyItemKeySelector({ it as String }, categories),
                    contentType = LazyItemContentTypeSelector(NullLiveCategoryContentType, categories)
                ) { LiveCategoryItem(categories, selectedCategory, model)(this, it) }
            }
            // weight(1f) gives the list whatever height the chip row leaves.
            LazyColumn(state = model.liveListState, modifier = Modifier.weight(1f)) {
                // Rows are keyed by channel id, so the scroll position stays with a channel when
                // filteredLive reorders or changes. All rows share one null content type.
                items(
                    channels.size,
                    key = LiveChannelKeyAt({ (it as ChannelModel).id }, channels),
                    contentType = LiveChannelContentTypeAt(NullLiveChannelContentType, channels)
                ) { LiveTVChannelItem(channels, selectedChannel, favoritesVersion, model)(this, it) }
                // Comes after every channel and receives the same selection state that shows the
                // bar.
                item { ChannelSpacer(selectedChannel)(this) }
            }
        }
        // Drawn after the column, so it sits on top of it, and it appears only while a channel is
        // selected.
        selectedChannel.value?.let { channel ->
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(NetflixColors.surface)
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight pushes the play button to the right edge and cuts long names to one
                // ellipsized line.
                Text(
                    channel.name,
                    color = NetflixColors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // Always passes 0L as the second argument, as the category rows do for their
                // clicks.
                Button(
                    onClick = { onChannelSelected(channel, 0L) },
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White)
                ) { PlayButtonContent() }
            }
        }
    }
}

/**
 * Stateless row: the selection and favourite flags come from the caller, and the two callbacks
 * report taps back.
 */
@Composable
internal fun LiveChannelListItem(
    channel: ChannelModel,
    isSelected: Boolean,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    onSelect: () -> Unit
) {
    // Background and clickable come before padding, so the highlight and the tap area also cover
    // the padded edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) NetflixColors.surfaceLight else Color.Transparent)
            .clickable(onClick = onSelect)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fit keeps the whole logo visible inside the 48 dp rounded square, with the surface
        // colour filling any margin. The name beside it serves as the label, so the image has no
        // description.
        AsyncImage(
            model = channel.logoUrl,
            contentDescription = null,
            contentScale = ContentScale.Fit,
            modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)).background(NetflixColors.surface)
        )
        Spacer(Modifier.width(12.dp))
        // Turns gold when selected, to match the highlighted row background.
        Text(
            channel.name,
            color = if (isSelected) NetflixColors.gold else NetflixColors.textPrimary,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f)
        )
        // The icon button handles its own taps, so toggling a favourite does not also select the
        // row.
        IconButton(onClick = onToggleFavorite) { LiveChannelFavoriteIcon(isFavorite)() }
    }
}
