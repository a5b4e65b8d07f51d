/*
 * Provides the white aspect-ratio icon for the player's display-mode control. Its content
 * description comes from a localized string resource.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

/**
 * No size modifier is set, so the icon renders at Icon's default size unless its caller constrains
 * it.
 */
internal val PlayerDisplayModeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.AspectRatio,
        contentDescription = stringResource(R.string.display_mode),
        tint = Color.White
    )
}
