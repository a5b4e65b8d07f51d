/*
 * Wraps a poster card for one watch-progress entry and adds a thin gold progress bar under it. The
 * card's id, title, image and rating all come from the entry's channel, and `isFocused` is passed
 * through as the card's focus-restore flag.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.ui.theme.NetflixColors

/** A continue-watching poster: the entry's channel as a [TvPosterCard], with how far it was watched. */
@Composable
fun TvContinueWatchingPosterCard(
    entry: WatchProgressModel,
    onClick: () -> Unit,
    isFocused: Boolean,
    onFocus: () -> Unit,
) {
    Column {
        TvPosterCard(
            id = entry.channel.id,
            title = entry.channel.name,
            imageUrl = entry.channel.logoUrl,
            rating = entry.channel.rating,
            onClick = onClick,
            isRestoreFocus = isFocused,
            onFocused = onFocus
        )
        // The bar is skipped when duration is zero or negative, so the fraction never divides by
        // zero. A position past the end is clamped to a full bar, so 900 of 600 draws as 1.0.
        if (entry.duration > 0) {
            LinearProgressIndicator(
                progress = { (entry.position.toFloat() / entry.duration).coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp).height(3.dp),
                color = NetflixColors.gold,
                trackColor = Color.White.copy(alpha = 0.2f)
            )
        }
    }
}
