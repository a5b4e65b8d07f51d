/*
 * Click handler for a watch-progress entry: a call passes the entry's channel, not the entry
 * itself, to onMovieClick.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel

internal class WatchProgressClickAction(
    private val onMovieClick: (ChannelModel) -> Unit,
    private val item: WatchProgressModel
) : () -> Unit {
    override fun invoke() = onMovieClick(item.channel)
}
