/*
 * White close icon for the player's error state. It has 4 dp of padding on every side, so the
 * glyph sits inset within the bounds its caller gives it.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The padding is applied around the glyph rather than shrinking it. The content description is a
 * fixed literal, not a string resource.
 */
internal val PlayerErrorCloseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Close",
        modifier = Modifier.padding(4.dp),
        tint = Color.White
    )
}
