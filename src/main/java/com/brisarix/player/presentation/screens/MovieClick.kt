/*
 * Click handler bound to one movie; invoking it passes that movie to the navigation callback.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class MovieClick(private val onNavigateToMovie: (ChannelModel) -> Unit, private val movie: ChannelModel) : () -> Unit {
    override fun invoke() = onNavigateToMovie(movie)
}
