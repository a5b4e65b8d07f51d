/*
 * Acts only on a right-direction key-down event: it calls onNavigateRight and returns true to mark
 * the event consumed. Any other key, and a key-up of the right key, returns false.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TvChannelListKeyRight(
    private val onNavigateRight: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.key == Key.DirectionRight && event.type == KeyEventType.KeyDown) {
            onNavigateRight()
            return true
        }
        return false
    }
}
