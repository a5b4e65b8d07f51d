/*
 * Draws a rounded, clickable pill with a text label. Its fill, border, text colour and weight all
 * switch on the selected flag. The caller owns the selection state and passes it in, and a tap
 * only calls onClick.
 */
package com.brisarix.player.presentation.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarix.player.ui.theme.PrinceColors

/**
 * Selectable category chip; highlighted when selected.
 */
@Composable
fun CategoryChip(label: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(20.dp)

    // When selected, the chip has a solid cyan fill and no border. When not selected, it has the
    // glass background and a faint white outline at 30% alpha.
    Surface(
        onClick = onClick,
        shape = shape,
        color = if (selected) PrinceColors.NeonCyan else PrinceColors.GlassBackground,
        border = if (selected) null else BorderStroke(1.dp, Color.White.copy(alpha = 0.3f))
    ) {
        // On the cyan fill the text turns dark and bold. Otherwise it uses the primary text colour
        // at medium weight.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = if (selected) PrinceColors.BackgroundDark else PrinceColors.TextPrimary,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
        )
    }
}
