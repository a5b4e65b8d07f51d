/*
 * Provides the white gear icon for the player's settings control. Its content description comes
 * from a localized string resource.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

/**
 * No size modifier is set, so the icon renders at Icon's default size unless its caller constrains
 * it.
 */
internal val PlayerSettingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = stringResource(R.string.settings),
        tint = Color.White
    )
}
