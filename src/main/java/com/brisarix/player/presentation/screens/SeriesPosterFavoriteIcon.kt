/*
 * Draws an 18dp heart icon whose shape, accessibility description and tint all follow a single
 * isFavorite flag. Because that flag is a plain constructor value rather than observed state, the
 * icon changes only when a new instance is built.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brisarix.player.R

internal class SeriesPosterFavoriteIcon(
    private val isFavorite: Boolean,
) {
    @Composable
    fun Content() {
        val icon = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder
        
        // The description names the action a tap would take: favorites read as removal, other
        // series as adding.
        val cd = if (isFavorite) {
            stringResource(R.string.remove_from_favorites)
        } else {
            stringResource(R.string.add_to_favorites)
        }

        // Favorites get one fixed color, and other series get white at 0.85 alpha.
        val tint = if (isFavorite) {
            Color(0xFFE53935)
        } else {
            Color.White.copy(alpha = 0.85f)
        }

        Icon(
            imageVector = icon,
            contentDescription = cd,
            modifier = Modifier.size(18.dp),
            tint = tint
        )
    }
}
