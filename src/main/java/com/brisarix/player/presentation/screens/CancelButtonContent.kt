/*
 * Supplies the label for a cancel button as a RowScope lambda, so it can be passed straight into a
 * Material 3 button's content slot.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

/**
 * The text comes from the localized cancel string and uses the theme's labelLarge style.
 */
internal val CancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cancel),
        style = MaterialTheme.typography.labelLarge
    )
}
