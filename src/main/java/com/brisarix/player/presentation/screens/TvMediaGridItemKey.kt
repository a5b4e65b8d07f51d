/*
 * Turns a per-channel key function into the index-based form a lazy grid takes, by reading items
 * at each index.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

class TvMediaGridItemKey(
    private val key: (ChannelModel) -> Any,
    private val items: List<ChannelModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
