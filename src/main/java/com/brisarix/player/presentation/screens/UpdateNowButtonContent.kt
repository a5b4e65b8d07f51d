/*
 * Supplies the bold label for an update-now button as a RowScope lambda for a button's content
 * slot.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The label is a hard-coded literal in two scripts, not a string resource, so it shows both at
 * once whatever the locale. The 8 dp vertical padding makes the button taller.
 */
internal val UpdateNowButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Update Now / تحديث الآن",
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
        fontWeight = FontWeight.Bold,
    )
}
