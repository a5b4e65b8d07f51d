/*
 * Draws one row of a lazy TV channel list. Each row has a focusable channel card (logo or initial,
 * cleaned name, LIVE badge, current EPG title and progress bar) and a separate focusable star box
 * that toggles the favorite. The class holds the list, the selected and focused channels, the
 * shared State objects and the callbacks, and `invoke` is called for each item with its index.
 * Per-row focus flags live in remembered MutableState objects that are handed to the focus-change
 * handlers, and styling is derived from those flags. After each composition the card's
 * FocusRequester goes to a SideEffect together with the shared `channelFocusRequesters` map. Key
 * handlers built from `onNavigateLeft` and `onNavigateRight` sit on the card and the star
 * respectively.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

/**
 * Built with everything one row needs. `items` is read by position, so any index passed to
 * `invoke` must lie inside its bounds, or the lookup throws IndexOutOfBoundsException.
 */
internal class TvChannelListItemContent(
    private val items: List<ChannelModel>,
    private val selectedChannel: ChannelModel?,
    private val focusedChannel: ChannelModel?,
    private val myListState: State<List<ChannelModel>>,
    private val channelFocusRequesters: MutableMap<String, FocusRequester>,
    private val fullEpgMapState: State<Map<String, List<EpgProgramModel>>>,
    private val onNavigateLeft: () -> Unit,
    private val onNavigateRight: () -> Unit,
    private val onChannelFocus: (ChannelModel) -> Unit,
    private val onChannelClick: (ChannelModel) -> Unit,
    private val viewModel: HomeViewModel
) {
    /**
     * Reads `myListState.value` and `fullEpgMapState.value` during composition, so the row
     * recomposes when the favorites list or the EPG map changes.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val ch = items[index]
        // Uses ChannelModel's `equals` against `selectedChannel`; when `selectedChannel` is null
        // no row counts as playing.
        val isActivePlaying = ch == selectedChannel
        val isFocusedChannel = ch == focusedChannel
        // The MutableState object itself, not only its value, is passed to the card's focus-change
        // handler below. `hasFocus` then drives the card's scale, background, border and text
        // styling.
        val hasFocusState = remember { mutableStateOf(false) }
        val hasFocus by hasFocusState
        val isStarFocusedState = remember { mutableStateOf(false) }
        val isStarFocused by isStarFocusedState
        // Counts only entries with the same id and the type "live"; an entry with a matching id
        // but another type leaves the star empty. The list is scanned on every recomposition of
        // the row.
        val isFavorite = myListState.value.any { it.id == ch.id && it.type == "live" }
        val starFocusRequester = remember { FocusRequester() }
        val nameFocusRequester = remember { FocusRequester() }
        // SideEffect runs after every successful composition, giving the registration object the
        // shared requester map, this channel and the card's requester.
        SideEffect(TvChannelListFocusRegistration(channelFocusRequesters, ch, nameFocusRequester))
        val epgMap = fullEpgMapState.value
        // Takes the first entry of the channel's program list as the current program, recomputed
        // only when the map or the channel id changes. A missing id or an empty list gives null,
        // which hides both the title and the progress bar.
        val currentProgram = remember(epgMap, ch.id) { epgMap[ch.id]?.firstOrNull() }
        val itemScale by animateFloatAsState(
            targetValue = if (hasFocus) 1.02f else 1f,
            animationSpec = tween(200),
            label = "channelScale"
        )
        // Timestamps are compared in seconds, since `now` is milliseconds divided by 1000. For
        // start 1000, stop 4600 and now 2800: total 3600, elapsed 1800, progress 0.5. Before the
        // start the fraction is negative and is clamped to 0; after the stop it is clamped to 1.
        // Because the value is remembered only on `currentProgram`, it does not advance with time
        // while the same program object stays current.
        val epgProgress = remember(currentProgram) {
            if (currentProgram != null) {
                val now = System.currentTimeMillis() / 1000L
                val total = currentProgram.stopTimestamp - currentProgram.startTimestamp
                val elapsed = now - currentProgram.startTimestamp
                // A zero or negative duration gives 0 rather than dividing by zero.
                if (total > 0) (elapsed.toFloat() / total).coerceIn(0f, 1f) else 0f
            } else 0f
        }
        val starScale by animateFloatAsState(
            targetValue = if (isStarFocused) 1.05f else 1f,
            animationSpec = tween(200),
            label = "starScale"
        )
        // Display name without '#' characters and a leading "NP:" prefix
        val cleanName = remember(ch.name) {
            // Example: "#NP: News#" becomes "NP: News" after removing '#' and trimming, then
            // "News" after the prefix is dropped.
            var name = ch.name.replace("#", "").trim()
            if (name.startsWith("NP:", ignoreCase = true)) {
                name = name.substring(3).trim()
            }
            // If stripping leaves nothing, for instance a name of only '#' characters, the raw
            // name is shown instead.
            name.ifEmpty { ch.name }
        }

        // The card takes all remaining width through `weight(1f)`, while the star box keeps a
        // fixed 48dp with a 6dp gap.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Padding comes last in the chain, so it spaces the content inside the border and the
            // focus, click and key area rather than outside them.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 68.dp)
                    .scale(itemScale)
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        brush = when {
                            // Styling precedence is focus first, then playing, then idle; border
                            // width and color follow the same order.
                            hasFocus -> Brush.horizontalGradient(
                                colors = listOf(Color(0xFF38290D), Color(0xFF241A06))
                            )
                            isActivePlaying -> Brush.horizontalGradient(
                                colors = listOf(Color(0xFF261E0E), Color(0xFF181308))
                            )
                            else -> Brush.horizontalGradient(
                                colors = listOf(Color(0xFF161522), Color(0xFF100F1A))
                            )
                        },
                        shape = RoundedCornerShape(12.dp)
                    )
                    .border(
                        width = when {
                            hasFocus -> 2.5.dp
                            isActivePlaying -> 1.5.dp
                            else -> 1.dp
                        },
                        color = when {
                            hasFocus -> NetflixColors.gold
                            isActivePlaying -> NetflixColors.gold.copy(alpha = 0.7f)
                            else -> Color(0xFF272538)
                        },
                        shape = RoundedCornerShape(12.dp)
                    )
                    .focusRequester(nameFocusRequester)
                    .tvFocusable(
                        onFocusChanged = TvChannelListFocusChanged(onChannelFocus, ch, hasFocusState),
                        focusScale = 1f,
                        showBorder = false
                    )
                    .clickable(onClick = TvChannelListClick(onChannelClick, ch))
                    // Consumes Left on KeyDown, so default focus search does not also move.
                    .onKeyEvent(TvChannelListKeyLeft(onNavigateLeft))
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Fixed 48dp thumbnail slot, so rows line up whether or not a logo exists.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.4f))
                        .border(0.5.dp, Color.White.copy(alpha = 0.15f), RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // A null or empty `logoUrl` falls back to the first letter of the cleaned name
                    // in gold.
                    if (!ch.logoUrl.isNullOrEmpty()) {
                        val context = LocalContext.current
                        // The image is requested at 100×100 pixels and fitted inside the box with
                        // 4dp of padding.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(ch.logoUrl)
                                .crossfade(true)
                                .size(100, 100)
                                .build(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize().padding(4.dp),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        Text(
                            text = cleanName.take(1).uppercase(),
                            color = NetflixColors.gold,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                }

                Column(
                    modifier = Modifier.padding(start = 12.dp, end = 6.dp).weight(1f),
                    verticalArrangement = Arrangement.Center
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The name may wrap to two lines before ellipsizing; it is gold and extra
                        // bold when the card has focus or the channel is playing.
                        Text(
                            text = cleanName,
                            color = if (hasFocus || isActivePlaying) NetflixColors.gold else Color.White,
                            fontSize = 13.sp,
                            fontWeight = if (isActivePlaying || hasFocus)
                                FontWeight.ExtraBold else FontWeight.SemiBold,
                            maxLines = 2,
                            lineHeight = 16.sp,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                        // The red LIVE badge appears only on the row whose channel equals
                        // `selectedChannel`.
                        if (isActivePlaying) {
                            Box(
                                modifier = Modifier
                                    .padding(start = 6.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Color.Red)
                                    .padding(horizontal = 5.dp, vertical = 2.dp),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    text = "LIVE",
                                    color = Color.White,
                                    fontSize = 8.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            }
                        }
                    }

                    // Title text is brighter while the card has focus, at 0.85 alpha against 0.55.
                    if (currentProgram != null) {
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = currentProgram.title,
                            color = Color.White.copy(
                                alpha = if (hasFocus) 0.85f else 0.55f
                            ),
                            fontSize = 11.5.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )

                        // A progress of exactly 0 hides the bar. That covers programs that have
                        // not started yet and programs with a non-positive duration.
                        if (epgProgress > 0f) {
                            Spacer(Modifier.height(3.dp))
                            // Progress is passed as a TvChannelListProgress object built from the
                            // value computed above, not as a plain float.
                            LinearProgressIndicator(
                                progress = TvChannelListProgress(epgProgress),
                                modifier = Modifier
                                    .fillMaxWidth(fraction = 0.7f)
                                    .height(2.5.dp)
                                    .clip(RoundedCornerShape(1.dp)),
                                color = NetflixColors.gold,
                                trackColor = Color.White.copy(alpha = 0.2f)
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.width(6.dp))

            // The star is its own focus target, separate from the card. It is scaled to 1.05 on
            // focus, clicking it goes through TvChannelListToggleFavorite with the view model and
            // channel, and it carries the right-navigation key handler.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .scale(starScale)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        brush = when {
                            // The star's precedence is focus, then favorite, then idle. A focused
                            // star gets a gold gradient and no border, whatever its favorite
                            // state.
                            isStarFocused -> Brush.horizontalGradient(
                                colors = listOf(NetflixColors.gold, Color(0xFFFFD700))
                            )
                            isFavorite -> Brush.horizontalGradient(
                                colors = listOf(Color(0xFF2D2210), Color(0xFF1E170A))
                            )
                            else -> Brush.horizontalGradient(
                                colors = listOf(Color(0xFF161522), Color(0xFF100F1A))
                            )
                        },
                        shape = RoundedCornerShape(10.dp)
                    )
                    .border(
                        width = if (isStarFocused) 0.dp else if (isFavorite) 1.dp else 0.5.dp,
                        color = if (isFavorite) NetflixColors.gold else Color(0xFF272538),
                        shape = RoundedCornerShape(10.dp)
                    )
                    .focusRequester(starFocusRequester)
                    .tvFocusable(
                        onFocusChanged = TvChannelListStarFocus(isStarFocusedState),
                        focusScale = 1f,
                        showBorder = false
                    )
                    .clickable(onClick = TvChannelListToggleFavorite(viewModel, ch))
                    .onKeyEvent(TvChannelListKeyRight(onNavigateRight)),
                contentAlignment = Alignment.Center
            ) {
                // The icon is tinted black when focused so it stays visible on the gold
                // background. It is filled gold for favorites and grey otherwise.
                Icon(
                    imageVector = if (isFavorite) Icons.Filled.Star else Icons.Filled.StarBorder,
                    contentDescription = "Favorite",
                    modifier = Modifier.size(20.dp),
                    tint = when {
                        isStarFocused -> Color.Black
                        isFavorite -> NetflixColors.gold
                        else -> Color(0xFF8E8EA8)
                    }
                )
            }
        }
    }
}
