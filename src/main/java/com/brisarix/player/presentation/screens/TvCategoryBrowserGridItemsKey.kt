/*
 * Turns a per-channel grid key function into an index-based one by applying it to items[index].
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

class TvCategoryBrowserGridItemsKey(
    private val key: Function1<ChannelModel, Any>,
    private val items: List<ChannelModel>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
