/*
 * Draws a 20dp heart icon whose glyph, spoken description and tint all follow isFavorite.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.brisarix.player.ui.theme.NetflixColors

internal class LiveChannelFavoriteIcon(private val isFavorite: Boolean) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            contentDescription = if (isFavorite) "Remove from favorites" else "Add to favorites",
            modifier = Modifier.size(20.dp),
            tint = if (isFavorite) Color(0xFFE53935) else NetflixColors.textSecondary
        )
    }
}
