/*
 * Maps a grid index to that channel's key by applying the supplied key function to it.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

class SearchGridKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<ChannelModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
