/*
 * Shared Compose building blocks for the TV screens: a title bar, section headers with an optional
 * count pill, a sidebar panel with its items and a search bar, a large action button, and shimmer
 * placeholders for loading states. The interactive pieces each keep a local isFocused flag that
 * focus callbacks update, and that flag alone drives their colours, borders, weights and scale.
 * Colours come from NetflixColors or fixed literals. All shimmer placeholders paint with
 * shimmerBrush, which runs its own infinite animation on every call, so each placeholder animates
 * on its own timeline.
 */
package com.brisarix.player.presentation.components

import android.view.KeyEvent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Hd
import androidx.compose.material.icons.filled.MovieFilter
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

/**
 * TV Design System — shared components for the TV screens
 */

// ═══════════════════════════════════════════════════════════════════
// Screen-Level Top Bar
// ═══════════════════════════════════════════════════════════════════

@Composable
fun TvScreenTopBar(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier
) {
    // The accent bar's height follows the text block: 44dp when a subtitle adds a second line,
    // 28dp for the title alone.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Gold accent bar
        Box(
            modifier = Modifier
                .width(4.dp)
                .height(if (subtitle != null) 44.dp else 28.dp)
                .background(NetflixColors.gold, RoundedCornerShape(2.dp))
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            Text(
                title,
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                letterSpacing = 0.5.sp
            )
            // Only null hides the subtitle; an empty string still adds a second, empty line.
            if (subtitle != null) {
                Text(
                    subtitle,
                    color = NetflixColors.textSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

// ═══════════════════════════════════════════════════════════════════
// Section Header / Badge
// ═══════════════════════════════════════════════════════════════════

@Composable
fun TvSectionHeader(
    title: String,
    count: Int? = null,
    modifier: Modifier = Modifier
) {
    // The bottom padding lies outside the caller's modifier chain, so every header keeps a 10dp
    // gap above whatever follows it.
    Row(
        modifier = modifier.padding(bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Left accent line
        Box(
            modifier = Modifier
                .width(3.dp)
                .height(18.dp)
                .background(NetflixColors.gold, RoundedCornerShape(2.dp))
        )
        Text(
            title,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        // Only null hides the badge, so a count of 0 still shows a "0" pill.
        if (count != null) {
            Box(
                modifier = Modifier
                    .background(
                        NetflixColors.gold.copy(alpha = 0.15f),
                        RoundedCornerShape(10.dp)
                    )
                    .border(1.dp, NetflixColors.gold.copy(alpha = 0.3f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                Text(
                    "$count",
                    color = NetflixColors.gold,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

// ═══════════════════════════════════════════════════════════════════
// Sidebar Container
// ═══════════════════════════════════════════════════════════════════

@Composable
fun TvSidebarPanel(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The panel fills the full height and rounds only its end-side corners, so it sits flush
    // against the screen's start edge. The caller's content is laid out as a Column inside the
    // 12dp vertical padding.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .background(
                Brush.horizontalGradient(
                    colors = listOf(Color(0xFF0C0B12), Color(0xFF12111C))
                )
            )
            .border(
                width = 1.dp,
                brush = Brush.verticalGradient(
                    colors = listOf(Color(0xFF2B283A), Color(0xFF181624))
                ),
                shape = RoundedCornerShape(topEnd = 16.dp, bottomEnd = 16.dp)
            )
            .padding(vertical = 12.dp),
        content = content
    )
}

// ═══════════════════════════════════════════════════════════════════
// Sidebar Item (category/group item)
// ═══════════════════════════════════════════════════════════════════

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TvSidebarItem(
    text: String,
    selected: Boolean,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    requester: FocusRequester = remember { FocusRequester() },
) {
    // Focus state lives here and is written by the callback passed to tvFocusable; every visual
    // choice below reads it.
    var isFocused by remember { mutableStateOf(false) }

    // When focused, the label and icon go black to contrast with the gold gradient background.
    // Otherwise gold marks the selected item and grey marks the rest.
    val contentColor = if (isFocused) Color.Black else when {
        selected -> NetflixColors.gold
        else -> Color(0xFFC4C4D8)
    }

    val shape = RoundedCornerShape(10.dp)

    // Smaller font for longer labels so they fit on one line.
    val baseFontSize = when {
        text.length > 25 -> 10.5.sp
        text.length > 17 -> 11.5.sp
        else -> 13.sp
    }

    // When no icon is given, pick one from a keyword in the label (case-insensitive).
    val resolvedIcon = remember(text, icon) {
        // The branches are checked in order and the first match wins. "All Movies" gets GridView,
        // not MovieFilter, and "Sports 4K" gets Hd before the sport check is reached. An explicit
        // icon skips all matching, and remember reruns the match only when text or icon changes.
        icon ?: when {
            text.contains("favorite", ignoreCase = true) || text.contains("المفضلة") -> Icons.Default.Favorite
            // "all" must be a whole space-separated word, so "Football" does not match. The other
            // keywords use contains and also match inside longer words, so "Supersport" matches
            // sport.
            text.split(" ").any { it.equals("all", ignoreCase = true) } || text.contains("الكل") -> Icons.Default.GridView
            text.contains("4k", ignoreCase = true) || text.contains("uhd", ignoreCase = true) -> Icons.Default.Hd
            text.contains("sport", ignoreCase = true) || text.contains("رياضة") -> Icons.Default.SportsSoccer
            text.contains("movie", ignoreCase = true) || text.contains("أفلام") -> Icons.Default.MovieFilter
            text.contains("series", ignoreCase = true) || text.contains("مسلسلات") -> Icons.Default.Tv
            else -> Icons.Default.Folder
        }
    }

    // Focus is reported through tvFocusable before the requester is attached, so a caller can move
    // focus here with requester.requestFocus(). The combined clickable makes onLongClick
    // reachable, and enabled gates both clicks.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 3.dp)
            .tvFocusable(
                onFocusChanged = { isFocused = it },
                isSelected = false,
                focusScale = 1.03f
            )
            .focusRequester(requester)
            .combinedClickable(enabled = enabled, onClick = onClick, onLongClick = onLongClick)
            .clip(shape)
            .background(
                brush = when {
                    // Background precedence is focused, then selected, then idle, so a selected
                    // item that gains focus shows the gold focus gradient.
                    isFocused -> Brush.horizontalGradient(
                        colors = listOf(NetflixColors.gold, Color(0xFFFFD700))
                    )
                    selected -> Brush.horizontalGradient(
                        colors = listOf(Color(0xFF2C2210), Color(0xFF1E160A))
                    )
                    else -> Brush.horizontalGradient(
                        colors = listOf(Color(0xFF161522), Color(0xFF100F1A))
                    )
                },
                shape = shape
            )
            .border(
                width = when {
                    // Focus drops the border width to 0dp, so the gold selection border disappears
                    // while focused even though its colour still follows selected.
                    isFocused -> 0.dp
                    selected -> 1.5.dp
                    else -> 1.dp
                },
                color = if (selected) NetflixColors.gold else Color(0xFF272538),
                shape = shape
            )
            .padding(horizontal = 12.dp, vertical = 9.dp)
    ) {
        // Leading icon and single-line label.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Selection accent bar (3dp strip, gold when selected, black when focused)
            if (isFocused || selected) {
                // The strip appears for focused or selected items. It is black on the gold focus
                // background and gold on the dark selected background.
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(16.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(if (isFocused) Color.Black else NetflixColors.gold)
                )
            }
            // Leading icon
            Icon(
                imageVector = resolvedIcon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = contentColor
            )
            // lineHeight below is the font size + 3, e.g. 13sp gives 16sp and 10.5sp
            // gives 13.5sp.
            Text(
                text = text,
                color = contentColor,
                fontSize = baseFontSize,
                fontWeight = if (isFocused || selected) FontWeight.ExtraBold else FontWeight.SemiBold,
                lineHeight = (baseFontSize.value + 3f).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

// ═══════════════════════════════════════════════════════════════════
// TV Shimmer Loading Card (for content loading states)
// ═══════════════════════════════════════════════════════════════════

/**
 * Creates a shimmer brush for loading placeholders
 */
@Composable
fun shimmerBrush(): Brush {
    // The outer colours match and the centre one is lighter, so the gradient reads as a light band
    // fading out on both sides.
    val shimmerColors = listOf(
        Color(0xFF1E1E1E),
        Color(0xFF2A2A2A),
        Color(0xFF1E1E1E),
    )
    // Every call creates its own infinite transition, so several placeholders on one screen each
    // run their own animation rather than sharing one.
    val transition = rememberInfiniteTransition(label = "shimmer")
    // The value sweeps linearly from 0 to 1000 in 1200 ms, then jumps back to 0 and sweeps again.
    val translateAnim = transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmerTranslate"
    )
    // The gradient runs horizontally across 300 units ending at the animated value. At a value of
    // 600 it spans x = 300 to 600. Outside that span the end colours repeat, so the band seems to
    // slide right across the placeholder.
    return Brush.linearGradient(
        colors = shimmerColors,
        start = Offset(translateAnim.value - 300f, 0f),
        end = Offset(translateAnim.value, 0f)
    )
}

/**
 * The box takes its height from its width and the ratio. The default 2/3 gives a portrait card, so
 * a card 120dp wide is 180dp tall.
 */
@Composable
fun TvShimmerCard(
    modifier: Modifier = Modifier,
    aspectRatio: Float = 2f / 3f
) {
    Box(
        modifier = modifier
            .aspectRatio(aspectRatio)
            .clip(RoundedCornerShape(8.dp))
            .background(shimmerBrush())
    )
}

/**
 * The grid lays out a header bar, then rows × cardsPerRow placeholder cards, with the default 3 ×
 * 5 giving 15 cards. With rows set to 0 only the header bar shows.
 */
@Composable
fun TvShimmerGrid(
    cardsPerRow: Int = 5,
    rows: Int = 3,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Shimmer header
        Box(
            modifier = Modifier
                .width(160.dp)
                .height(18.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(shimmerBrush())
        )
        // This 4dp spacer adds to the 16dp arrangement spacing, so the gap under the header is
        // larger than the gap between card rows.
        Spacer(modifier = Modifier.height(4.dp))

        repeat(rows) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Every card has weight 1f, so the row width minus the 12dp gaps is split equally
                // among the cards, and each card's height follows from that width.
                repeat(cardsPerRow) {
                    TvShimmerCard(
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

@Composable
fun TvShimmerSidebarItems(count: Int = 8) {
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The index modulo 3 cycles the bar widths through 80%, 65% and 75% of the column. Items
        // 0, 1, 2 and 3 get 0.8, 0.65, 0.75 and 0.8, giving a ragged list instead of equal bars.
        repeat(count) { i ->
            val widthFraction = when (i % 3) {
                0 -> 0.8f
                1 -> 0.65f
                else -> 0.75f
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth(widthFraction)
                    .height(14.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(shimmerBrush())
            )
        }
    }
}

// ═══════════════════════════════════════════════════════════════════
// TV Action Button Component
// ═══════════════════════════════════════════════════════════════════

@Composable
fun TvActionButton(
    text: String,
    subtitle: String? = null,
    onClick: () -> Unit,
    requester: FocusRequester = FocusRequester(),
    isPrimary: Boolean = true,
    isDisabled: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Both onFocusChanged and the tvFocusable callback write this flag, so it reflects focus as
    // reported by either of them.
    var isFocused by remember { mutableStateOf(false) }

    // Focus animates the scale from 1.0 to 1.05 over 300 ms, and losing focus animates it back.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.05f else 1.0f,
        animationSpec = tween(300),
        label = "scale"
    )

    val borderColor = if (isFocused) NetflixColors.gold else Color.Transparent
    // Primary buttons switch from goldDark to gold when focused, and secondary buttons from
    // surface to surfaceLight.
    val bg = if (isPrimary) {
        if (isFocused) NetflixColors.gold else NetflixColors.goldDark
    } else {
        if (isFocused) NetflixColors.surfaceLight else NetflixColors.surface
    }
    // Text on primary buttons is always black. On secondary buttons it brightens from
    // textSecondary to textPrimary when focused.
    val textColor = if (isPrimary) Color.Black else if (isFocused) NetflixColors.textPrimary else NetflixColors.textSecondary

    // The height is fixed at 72dp with a subtitle and 56dp without. isDisabled turns off only the
    // clickable modifier; the colours do not change.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(if (subtitle != null) 72.dp else 56.dp)
            .scale(scale)
            .focusRequester(requester)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(enabled = !isDisabled, onClick = onClick)
            .tvFocusable(
                onFocusChanged = { isFocused = it }
            ),
        shape = RoundedCornerShape(8.dp),
        color = bg,
        shadowElevation = if (isFocused) 8.dp else 0.dp,
        border = BorderStroke(if (isFocused) 2.dp else 0.dp, borderColor),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // The title is slightly larger (13sp) when a subtitle sits under it and 12sp when it
            // stands alone.
            Text(
                text,
                color = textColor,
                fontSize = if (subtitle != null) 13.sp else 12.sp,
                fontWeight = FontWeight.Bold
            )
            if (subtitle != null) {
                // The subtitle is derived from textColor at 70% alpha, so it keeps the same hue as
                // the title in every state.
                Text(
                    subtitle,
                    color = textColor.copy(alpha = 0.7f),
                    fontSize = 10.sp
                )
            }
        }
    }
}

/**
 * Search-bar styled action button for sidebars. Unlike [TvActionButton] this renders
 * single-line left-aligned content (magnifier icon, placeholder or current query).
 *
 * Visual states:
 *  - rest:    semi-transparent white bg and border, dimmed white placeholder
 *  - focused: gold-tinted bg, gold border, scaled +3%
 *  - active (query non-empty): gold bg tint, gold border, white text, "×" clear icon visible
 */
@Composable
fun TvSidebarSearchBar(
    query: String,
    onQueryChange: (String) -> Unit = {},
    placeholder: String = "Search",
    requester: FocusRequester = remember { FocusRequester() },
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // This flag is written only by the tvFocusable callback and drives the scale, background,
    // border and icon tint below.
    var isFocused by remember { mutableStateOf(false) }
    // The focus scale here is animated by this component (1.0 to 1.03 over 150 ms), while
    // tvFocusable is given a focusScale of 1.0.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1.03f else 1.0f,
        animationSpec = tween(150),
        label = "searchScale",
    )
    // The 18dp corner radius is half the 36dp height, which gives a full pill shape. Scale is
    // applied after the outer padding, so the pill grows within its padded slot.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .scale(scale)
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(
                when {
                    // Focus takes precedence over an active query for the background tint (15%
                    // gold against 8%). For the border colour both states give solid gold, and
                    // only the width tells them apart.
                    isFocused -> NetflixColors.gold.copy(alpha = 0.15f)
                    query.isNotEmpty() -> NetflixColors.gold.copy(alpha = 0.08f)
                    else -> Color.White.copy(alpha = 0.05f)
                }
            )
            .border(
                width = if (isFocused) 1.5.dp else 1.dp,
                color = when {
                    isFocused -> NetflixColors.gold
                    query.isNotEmpty() -> NetflixColors.gold
                    else -> Color.White.copy(alpha = 0.12f)
                },
                shape = RoundedCornerShape(18.dp),
            )
            .focusRequester(requester)
            .tvFocusable(
                onFocusChanged = { isFocused = it },
                focusScale = 1.0f,
                isSelected = false,
                onClick = onClick
            )
            .clickable(onClick = onClick)
            // D-pad center / Enter / numpad Enter trigger onClick on key down.
            .onKeyEvent { event ->
                val nativeEvent = event.nativeKeyEvent
                // The handler reacts only on key down, so a single press fires once and the
                // matching key-up is not consumed. Returning false for every other key lets D-pad
                // navigation pass through to focus handling.
                if (nativeEvent.action == KeyEvent.ACTION_DOWN &&
                    (nativeEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        nativeEvent.keyCode == KeyEvent.KEYCODE_ENTER ||
                        nativeEvent.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                ) {
                    // onClick defaults to a no-op, so the key is still consumed even when the
                    // caller supplies no handler.
                    onClick()
                    true
                } else {
                    false
                }
            }
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The text takes weight 1f, so the close icon keeps its 16dp and stays pinned at the end
        // while long queries are cut off with an ellipsis.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Magnifier icon (Material "Search")
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (isFocused || query.isNotEmpty()) NetflixColors.gold else Color.White.copy(alpha = 0.5f),
            )
            // An empty query shows the placeholder in dimmed white. Any non-empty query, even a
            // single space, counts as active for colours, weight and the clear icon.
            Spacer(modifier = Modifier.width(8.dp))
            // Single-line text — ellipsis so long queries don't wrap.
            Text(
                text = if (query.isEmpty()) placeholder else query,
                modifier = Modifier.weight(1f),
                color = if (query.isEmpty()) Color.White.copy(alpha = 0.4f) else Color.White,
                fontSize = 12.sp,
                fontWeight = if (query.isNotEmpty()) FontWeight.SemiBold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // The clear icon passes an empty string to onQueryChange. The default onQueryChange
            // does nothing, so clearing works only when the caller supplies a handler that updates
            // query.
            if (query.isNotEmpty()) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Clear",
                    modifier = Modifier
                        .size(16.dp)
                        .clickable { onQueryChange("") },
                    tint = Color.White.copy(alpha = 0.6f),
                )
            }
        }
    }
}
