package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

/**
 * Adapts the tap handler to an (Offset) -> Unit lambda. It passes the scope, player, seven states
 * and offset unchanged to onTapOffset.
 */
internal class PointerOffsetHandler(
    val pointerScope: PointerInputScope,
    val exoPlayer: ExoPlayer,
    val state1: MutableState<*>,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val state6: MutableState<*>,
    val state7: MutableState<*>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onTapOffset(pointerScope, exoPlayer, state1, state2, state3, state4, state5, state6, state7, offset)
    }
}
