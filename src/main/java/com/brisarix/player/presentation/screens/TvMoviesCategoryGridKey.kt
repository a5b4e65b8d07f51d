/*
 * Maps a grid index to the key computed for the channel stored at that index.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

class TvMoviesCategoryGridKey(private val key: (ChannelModel) -> Any, private val items: List<ChannelModel>): (Int) -> Any{
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
