/*
 * Turns a per-channel content-type function into an index-based one by reading the channel at that
 * index; an index outside items throws.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

class TvMoviesAllGridContentType(private val contentType: (ChannelModel) -> Any?, private val items: List<ChannelModel>): (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
