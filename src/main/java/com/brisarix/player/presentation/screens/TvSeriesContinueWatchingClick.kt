/*
 * Click handler for a continue-watching entry that passes the channel held by its watch-progress
 * record to onSeriesClick.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel

internal class TvSeriesContinueWatchingClick(private val onSeriesClick: (ChannelModel) -> Unit, private val item: WatchProgressModel): () -> Unit{
    override fun invoke(){
        onSeriesClick(item.channel)
    }
}
