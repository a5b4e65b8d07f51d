/*
 * Provides the compact 20 dp white lock icon for the player, handed to callers as a ready-made
 * composable slot.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Unlike PlayerLockIcon, its content description is a literal, so it does not change with the
 * device locale.
 */
internal val PlayerSmallLockIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Lock, contentDescription = "Lock", modifier = Modifier.size(20.dp), tint = Color.White)
}
