/*
 * Adapts a per-item content-type function into the index-based lookup a lazy grid expects,
 * resolving each index against the channel list.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<ChannelModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
