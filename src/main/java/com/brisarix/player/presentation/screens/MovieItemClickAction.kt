/*
 * Wraps a click callback and one movie, so a call with no arguments hands that movie to
 * onMovieClick.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class MovieItemClickAction(
    private val onMovieClick: (ChannelModel) -> Unit,
    private val movie: ChannelModel
) : () -> Unit {
    override fun invoke() = onMovieClick(movie)
}
