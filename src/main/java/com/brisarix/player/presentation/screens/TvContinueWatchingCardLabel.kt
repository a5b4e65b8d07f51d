/*
 * Renders the small black, bold label on a continue-watching card, choosing its text from the
 * entry's saved playback position.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brisarix.player.data.models.WatchProgressModel

internal class TvContinueWatchingCardLabel(
    private val item: WatchProgressModel
) {
    @Composable
    operator fun invoke() {
        // Any position above zero counts as resumable: a position of 1 shows RESUME, while 0 or a
        // negative value shows PLAY.
        val label = if (item.position > 0) "RESUME" else "PLAY"
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = Color.Black,
            fontSize = 10.sp,
            fontWeight = FontWeight.Black,
        )
    }
}
