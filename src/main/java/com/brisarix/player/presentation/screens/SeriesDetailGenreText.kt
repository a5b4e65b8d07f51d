/*
 * Shows one genre as a small bold gold label in uppercase, with its own padding. Kotlin's
 * uppercase() ignores the device locale, so "sci-fi" always shows as "SCI-FI".
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brisarix.player.ui.theme.NetflixColors

class SeriesDetailGenreText(
    private val genre: String
) {
    @Composable
    operator fun invoke() {
        Text(
            text = genre.uppercase(),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = NetflixColors.gold,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
