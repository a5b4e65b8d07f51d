/*
 * Fills a row with a black play icon, a 4dp gap and a bold black "Play" label. It is a RowScope
 * extension, so it can only be called inside a Row, such as a button's content slot, which places
 * the three side by side.
 */
package com.brisarix.player.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.PlayButtonContent() {
    // The content description "Play" is what accessibility services announce for the icon.
    Icon(
        imageVector = Icons.Default.PlayArrow,
        contentDescription = "Play",
        modifier = Modifier.size(32.dp),
        tint = Color.Black
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = "Play",
        color = Color.Black,
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.titleMedium
    )
}
