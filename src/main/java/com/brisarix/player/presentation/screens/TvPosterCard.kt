/*
 * Draws a clickable, TV-focusable poster card: a cropped image in a rounded box over a dark fill,
 * an optional rating badge in the top-right corner, and a one-line title below. Focus lives in a
 * local flag that the focus modifier sets and the title colour reads. onFocused lets the caller
 * record which card gained focus, and the caller passes isRestoreFocus for the card that should
 * pull focus back to itself. The card holds no data beyond that flag and its requester; everything
 * it shows comes in as parameters.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

/**
 * A 2:3 poster with its title and rating. The card with [isRestoreFocus] takes focus when it is
 * composed, so a grid comes back to the item focused last.
 */
@Composable
fun TvPosterCard(
    id: String,
    title: String,
    imageUrl: String?,
    rating: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isRestoreFocus: Boolean = false,
    onFocused: () -> Unit = {},
) {
    // Remembered without keys, so this card keeps the same requester for as long as it stays in
    // composition.
    val requester = remember { FocusRequester() }
    // Local to this card; the caller learns of focus only through onFocused, never of losing it.
    var isFocused by remember { mutableStateOf(false) }
    // Keyed on id and isRestoreFocus, so the request runs again when the card is reused for
    // another item or the flag turns on. runCatching swallows a failure such as a requester that
    // is not yet attached.
    LaunchedEffect(id, isRestoreFocus) {
        if (isRestoreFocus) runCatching { requester.requestFocus() }
    }
    // The focus callback sets the flag first and calls onFocused only when focus is gained; clicks
    // go straight to onClick.
    Column(
        modifier = modifier
            .focusRequester(requester)
            .tvFocusable(onFocusChanged = { isFocused = it; if (it) onFocused() })
            .clickable(onClick = onClick)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF161522))
        ) {
            // Crop scales the image to cover the whole 2:3 box and trims what overflows, so
            // posters of other ratios are not letterboxed.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // The badge is hidden for null, for empty, and for the exact string "0". Other zero
            // forms such as "0.0" still show a badge.
            if (!rating.isNullOrEmpty() && rating != "0") {
                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(horizontal = 5.dp, vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null content description marks the star as decorative, since the rating
                    // text beside it carries the value.
                    Icon(Icons.Filled.Star, null, tint = NetflixColors.gold, modifier = Modifier.size(11.dp))
                    Text(rating, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Gold while focused, white otherwise. The title is held to one line with an ellipsis, so
        // a long title does not make the card taller.
        Text(
            text = title,
            color = if (isFocused) NetflixColors.gold else Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp, start = 2.dp, end = 2.dp)
        )
    }
}
