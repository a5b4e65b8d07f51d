/*
 * Key handler that calls the navigate-right callback on a right-arrow key-down and reports the
 * event consumed. Every other key, and key-up, returns false and passes through.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TvCategoryListKeyRight(
    private val onNavigateRight: () -> Unit,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return if (event.key == Key.DirectionRight && event.type == KeyEventType.KeyDown) {
            onNavigateRight()
            true
        } else {
            false
        }
    }
}
