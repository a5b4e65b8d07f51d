/*
 * Click callback for one continue-watching entry that passes the entry's channel and stored
 * position to onItemClick, reading both from progress when clicked.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel

internal class TvContinueWatchingRowClick(
    private val onItemClick: (ChannelModel, Long) -> Unit,
    private val progress: WatchProgressModel
) : () -> Unit {
    override fun invoke() {
        onItemClick(progress.channel, progress.position)
    }
}
