/*
 * Provides a fixed 28 dp white close icon for the mini player, kept in a val so callers pass it as
 * an icon slot.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The content description is a literal rather than a string resource, so it reads the same in
 * every locale.
 */
internal val MiniPlayerCloseIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Close", modifier = Modifier.size(28.dp), tint = Color.White)
}
