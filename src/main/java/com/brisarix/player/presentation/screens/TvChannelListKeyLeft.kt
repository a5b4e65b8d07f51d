/*
 * Acts only on a left-direction key-down event: it calls onNavigateLeft and returns true to mark
 * the event consumed. Any other key, and any key-up, returns false and leaves the event unhandled.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TvChannelListKeyLeft(
    private val onNavigateLeft: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.key == Key.DirectionLeft && event.type == KeyEventType.KeyDown) {
            onNavigateLeft()
            return true
        }
        return false
    }
}
