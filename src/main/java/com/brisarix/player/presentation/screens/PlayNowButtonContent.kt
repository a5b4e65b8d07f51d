/*
 * Builds the content of a play-now button: a play icon, then a 4 dp gap, then the localized label.
 * Because the lambda has RowScope as its receiver, the three children are laid out side by side in
 * the caller's row.
 */
package com.brisarix.player.presentation.screens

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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brisarix.player.R

/**
 * The icon's content description is null, so accessibility services skip it and announce only the
 * label text. The icon is fixed at 18 dp.
 */
internal val PlayNowButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.PlayArrow,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text(
        text = stringResource(R.string.play_now),
        style = MaterialTheme.typography.labelLarge
    )
}
