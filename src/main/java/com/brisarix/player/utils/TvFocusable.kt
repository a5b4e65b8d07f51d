package com.brisarix.player.utils

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.brisarix.player.ui.theme.NetflixColors

/**
 * TV focus look for the focus target that follows it in the chain (usually a clickable): reports
 * focus changes, grows to [focusScale] while focused, draws a gold border while focused (a grey
 * one while [isSelected]) unless [showBorder] is false, and runs [onClick] for a D-pad center or
 * Enter key that the target itself leaves unhandled.
 */
fun Modifier.tvFocusable(
    onFocusChanged: (Boolean) -> Unit = {},
    focusScale: Float = 1.05f,
    isSelected: Boolean = false,
    showBorder: Boolean = true,
    onClick: (() -> Unit)? = null
): Modifier = composed {
    var focused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(if (focused) focusScale else 1f, label = "tvFocusScale")
    val border = when {
        !showBorder -> Modifier
        focused -> Modifier.border(2.dp, NetflixColors.Gold, RoundedCornerShape(8.dp))
        isSelected -> Modifier.border(1.dp, NetflixColors.Border, RoundedCornerShape(8.dp))
        else -> Modifier
    }
    onFocusChanged {
        if (focused != it.isFocused) {
            focused = it.isFocused
            onFocusChanged(it.isFocused)
        }
    }
        .graphicsLayer { scaleX = scale; scaleY = scale }
        .then(border)
        .onKeyEvent { event ->
            val confirm = event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter
            if (onClick != null && confirm && event.type == KeyEventType.KeyUp) {
                onClick()
                true
            } else false
        }
}
