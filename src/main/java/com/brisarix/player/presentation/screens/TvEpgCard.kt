/*
 * Draws one guide card with three lines: a time row that may carry a catch-up marker, a one-line
 * bold title, and a description of up to two lines. A local focus flag, set only through
 * `tvFocusable`, tints the background and switches the border to gold. `isActive` also turns the
 * border gold and colours the time text gold. The focus helper's own border is turned off, so this
 * card's border is the only outline it shows.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarix.player.R
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

/** One programme of the live tab's guide: the one on air is outlined in gold, a past one on an archive channel is marked for catch-up. */
@Composable
fun TvEpgCard(
    title: String,
    time: String,
    description: String,
    isActive: Boolean,
    isPast: Boolean,
    onClick: () -> Unit,
) {
    // Starts false, so a fresh card draws the dark background and dim border until `tvFocusable`
    // reports focus.
    var isFocused by remember { mutableStateOf(false) }
    // One shape is shared by clip and border, so the outline follows the same rounded corners as
    // the clipped fill.
    val shape = RoundedCornerShape(10.dp)
    // Order matters here. Clip comes before background so the fill is rounded, and padding comes
    // last so it insets only the content, inside the border. The border is 1.5dp gold when the
    // programme is active or focused, otherwise 1dp in a dim colour.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (isFocused) NetflixColors.gold.copy(alpha = 0.18f) else Color(0xFF161522))
            .border(
                width = if (isActive || isFocused) 1.5.dp else 1.dp,
                color = if (isActive || isFocused) NetflixColors.gold else Color(0xFF272538),
                shape = shape
            )
            .tvFocusable(onFocusChanged = { isFocused = it }, focusScale = 1.02f, showBorder = false)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // The time and the optional catch-up marker share one row, centred vertically so the small
        // icon lines up with the text.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = time,
                color = if (isActive) NetflixColors.gold else NetflixColors.textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
            // Only `isPast` is checked here. Whether a past programme may be caught up at all is
            // left to the caller.
            if (isPast) {
                // The description is null because the icon is decorative; the text next to it
                // carries the meaning.
                Icon(
                    imageVector = Icons.Filled.History,
                    contentDescription = null,
                    tint = NetflixColors.gold,
                    modifier = Modifier.padding(start = 8.dp, end = 4.dp).size(14.dp)
                )
                // Shown as a localized string resource, while the time, title and description
                // arrive as plain strings from the caller.
                Text(stringResource(R.string.catchup_available), color = NetflixColors.gold, fontSize = 10.sp)
            }
        }
        // The title is cut to one line with an ellipsis, so every card keeps the same height above
        // the description.
        Text(
            text = title,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // The description is dimmed to 60% white and capped at two lines.
        Text(
            text = description,
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 11.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
