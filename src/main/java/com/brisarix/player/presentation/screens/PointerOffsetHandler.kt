/*
 * Wraps a tap handler as an (Offset) -> Unit function object. Each invoke forwards the tapped
 * offset to onTapOffset, together with the pointer scope, the player and the UI states captured at
 * construction.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

internal class PointerOffsetHandler(
    val pointerScope: PointerInputScope,
    val exoPlayer: ExoPlayer,
    val isLocked: MutableState<*>,
    val showControls: MutableState<*>,
    val showUnlockButton: MutableState<*>,
    val seekLabel: MutableState<*>,
    val lastTouch: MutableState<*>,
    val remoteMediaClient: MutableState<*>,
    val position: MutableState<*>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onTapOffset(pointerScope, exoPlayer, isLocked, showControls, showUnlockButton, seekLabel, lastTouch, remoteMediaClient, position, offset)
    }
}
