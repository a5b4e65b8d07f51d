/*
 * Builds horizontal browsing rows for a Compose screen: a titled row of poster cards for channels,
 * a continue-watching row of wide cards with a progress bar, and a strip of category filter chips.
 * Each public composable takes plain lists and passes user choices back through callbacks, so the
 * caller owns the selection and navigation state. The private cards and the chip only draw one
 * item. The continue-watching row turns each saved position and duration into a 0..1 fraction
 * before handing it to its card. The category strip marks a chip as selected by comparing the
 * caller's selected string with that chip's text.
 */
package com.brisarix.player.presentation.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.ui.theme.NetflixColors

/**
 * Shows a header with the title and an optional see-all button, then a lazily composed row of
 * poster cards; clicking a card reports that channel to onItemClick.
 */
@Composable
fun ContentRow(
    title: String,
    items: List<ChannelModel>,
    onItemClick: (ChannelModel) -> Unit,
    modifier: Modifier = Modifier,
    showSeeAll: Boolean = false,
    onSeeAllClick: () -> Unit = {}
) {
    // An empty list emits nothing at all, not even the header, so the row takes no space on the
    // screen.
    if (items.isEmpty()) return

    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                color = NetflixColors.textPrimary,
                style = MaterialTheme.typography.titleLarge
            )

            // The button is composed only when showSeeAll is true; onSeeAllClick defaults to a
            // no-op, so setting the flag without a callback gives a button that does nothing.
            if (showSeeAll) {
                TextButton(onClick = onSeeAllClick) {
                    SeeAllLabel()
                }
            }
        }

        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Keys come from the channel id, which lets the row keep each card's state when the
            // list changes; ids must be unique within items, because LazyRow rejects duplicate
            // keys at runtime.
            items(items, key = { it.id }) { channel ->
                NetflixMediaCard(
                    channel = channel,
                    onClick = { onItemClick(channel) }
                )
            }
        }
    }
}

/**
 * Lists saved watch entries as wide cards; a click passes the channel together with its stored
 * position, so the caller can resume playback from there.
 */
@Composable
fun ContinueWatchingRow(
    watchList: List<WatchProgressModel>,
    onItemClick: (ChannelModel, Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // As in ContentRow, an empty list shows nothing, including the heading.
    if (watchList.isEmpty()) return

    Column(modifier = modifier) {
        Text(
            text = "Continue Watching",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = NetflixColors.textPrimary,
            style = MaterialTheme.typography.titleLarge
        )

        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keyed by channel id, so watchList may hold at most one entry per channel.
            items(watchList, key = { it.channel.id }) { watched ->
                val progress = if (watched.duration > 0) {
                    watched.position.toFloat() / watched.duration.toFloat()
                } else 0f

                // coerceIn clamps a position past the duration (a ratio above 1) or a negative
                // position into the 0..1 range the progress bar expects.
                NetflixWideCard(
                    channel = watched.channel,
                    onClick = { onItemClick(watched.channel, watched.position) },
                    progress = progress.coerceIn(0f, 1f)
                )
            }
        }
    }
}

/**
 * Draws the "All" chip, then one chip per category; a chip is selected when its text equals
 * selectedCategory exactly, and clicking it sends that text back through onCategorySelected.
 */
@Composable
fun CategoryTabs(
    categories: List<String>,
    selectedCategory: String,
    onCategorySelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Fixed "All" chip ahead of the category list
        item {
            NetflixCategoryChip(
                text = "All",
                isSelected = selectedCategory == "All",
                onClick = { onCategorySelected("All") }
            )
        }

        // These items have no key, so chips are tracked by position; a category that is itself
        // "All" appears as a second chip, and both show as selected together.
        items(categories) { category ->
            NetflixCategoryChip(
                text = category,
                isSelected = selectedCategory == category,
                onClick = { onCategorySelected(category) }
            )
        }
    }
}

/**
 * Focus is tracked locally so the chip responds to D-pad or keyboard focus: a focused chip grows
 * and uses bold text, a white 2 dp border and a translucent white background while it is
 * unselected.
 */
@Composable
private fun NetflixCategoryChip(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    var isFocused by remember { mutableStateOf(false) }
    // Animates between 1.0 and 1.1 instead of jumping, so a focus change eases the chip up to 110%
    // size and back.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.1f else 1.0f,
        label = "chip_scale"
    )

    // The selected container and label colors replace the focus-based colors whenever isSelected
    // is true; onFocusChanged is placed before focusable so it observes the focus state that
    // focusable adds.
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = {
            Text(
                text = text,
                fontWeight = if (isSelected || isFocused) FontWeight.Bold else FontWeight.Normal,
                style = MaterialTheme.typography.labelMedium
            )
        },
        modifier = Modifier
            .scale(scale)
            .onFocusChanged { isFocused = it.isFocused }
            .focusable(),
        colors = FilterChipDefaults.filterChipColors(
            containerColor = if (isFocused) Color.White.copy(alpha = 0.2f) else NetflixColors.surface,
            labelColor = if (isFocused) Color.White else NetflixColors.textSecondary,
            selectedContainerColor = NetflixColors.gold,
            selectedLabelColor = NetflixColors.background
        ),
        border = FilterChipDefaults.filterChipBorder(
            enabled = true,
            selected = isSelected,
            borderColor = if (isFocused) Color.White else Color.White.copy(alpha = 0.3f),
            selectedBorderColor = NetflixColors.gold,
            borderWidth = if (isFocused) 2.dp else 1.dp
        )
    )
}

/** Poster card of a row: the 2:3 poster with the title under it. */
@Composable
private fun NetflixMediaCard(channel: ChannelModel, onClick: () -> Unit) {
    // A fixed 110 dp width with the 2:3 ratio below makes each poster about 165 dp tall, so all
    // posters in a row line up.
    Column(modifier = Modifier.width(110.dp)) {
        Card(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f),
            shape = RoundedCornerShape(6.dp),
            colors = CardDefaults.cardColors(containerColor = NetflixColors.surface)
        ) {
            // Crop fills the whole card and trims any overflow instead of letterboxing; until the
            // image is drawn, the card's surface color shows.
            AsyncImage(
                model = channel.logoUrl,
                contentDescription = channel.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
        // A single line with an ellipsis keeps every card the same height, however long the name
        // is.
        Text(
            text = channel.name,
            color = NetflixColors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}

/** Wide 16:9 card with a bar showing how much of the item was watched. */
@Composable
private fun NetflixWideCard(channel: ChannelModel, onClick: () -> Unit, progress: Float) {
    // A width of 200 dp with the 16:9 ratio gives an image area 112.5 dp tall.
    Column(modifier = Modifier.width(200.dp)) {
        Card(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
            shape = RoundedCornerShape(6.dp),
            colors = CardDefaults.cardColors(containerColor = NetflixColors.surface)
        ) {
            // The Box stacks its children, so the progress bar declared after the image is drawn
            // on top of it; surfaceLight fills the area behind the image.
            Box(modifier = Modifier.fillMaxSize().background(NetflixColors.surfaceLight)) {
                AsyncImage(
                    model = channel.logoUrl,
                    contentDescription = channel.name,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                // Pinned to the bottom edge at 4 dp tall across the full card width; the lambda
                // returns the value that ContinueWatchingRow has already clamped.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth().height(4.dp).align(Alignment.BottomCenter),
                    color = NetflixColors.gold,
                    trackColor = NetflixColors.Overlay
                )
            }
        }
        // Same single-line ellipsis rule as the poster card, but in the primary text color.
        Text(
            text = channel.name,
            color = NetflixColors.textPrimary,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}
