/*
 * Maps a grid index to the content type computed for the channel stored at that index.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

class TvMoviesCategoryGridContentType(private val contentType: (ChannelModel) -> Any?, private val items: List<ChannelModel>): (Int) -> Any?{
    override fun invoke(index: Int): Any?{
        return contentType(items[index])
    }
}
