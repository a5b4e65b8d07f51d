/*
 * Provides the white screen-rotation icon for the full-size player rotate control. Its content
 * description comes from a localized string resource.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

/**
 * It has no size modifier, so it takes the default icon size. PlayerSmallRotateIcon is the fixed
 * 20 dp variant.
 */
internal val PlayerRotateIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.ScreenRotation,
        contentDescription = stringResource(R.string.rotate),
        tint = Color.White
    )
}
