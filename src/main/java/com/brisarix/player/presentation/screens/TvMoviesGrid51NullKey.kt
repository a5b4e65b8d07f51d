package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

/**
 * Returns null for every item, so the grid falls back to position-based keys.
 */
class TvMoviesGrid51NullKey(): (ChannelModel) -> Nothing? {
    override fun invoke(item: ChannelModel): Nothing? {
        return null
    }
}
