/*
 * Turns a per-channel row content-type function into an index-based one by applying it to
 * items[index]; an out-of-range index throws.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

class TvContentRowItemsContentType(
    private val contentType: Function1<ChannelModel, Any?>,
    private val items: List<ChannelModel>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
