/*
 * Wraps a click callback and one channel, so a call with no arguments hands that channel to
 * onMovieClick.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class ChannelItemClickAction(
    private val onMovieClick: (ChannelModel) -> Unit,
    private val item: ChannelModel
) : () -> Unit {
    override fun invoke() = onMovieClick(item)
}
