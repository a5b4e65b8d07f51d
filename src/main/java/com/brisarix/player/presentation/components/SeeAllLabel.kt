/*
 * Shows a gold "See All" text in the theme's labelMedium style. As a RowScope extension, it must
 * be placed inside a Row.
 */
package com.brisarix.player.presentation.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.brisarix.player.ui.theme.NetflixColors

@Composable
internal fun RowScope.SeeAllLabel() {
    Text(
        text = "See All",
        color = NetflixColors.Gold,
        style = MaterialTheme.typography.labelMedium
    )
}
