/*
 * Provides the compact 20 dp white screen-rotation icon for the player, handed to callers as a
 * ready-made composable slot.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Unlike PlayerRotateIcon, its content description is a literal rather than a string resource, so
 * it stays fixed across locales.
 */
internal val PlayerSmallRotateIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.ScreenRotation, contentDescription = "Rotate", modifier = Modifier.size(20.dp), tint = Color.White)
}
