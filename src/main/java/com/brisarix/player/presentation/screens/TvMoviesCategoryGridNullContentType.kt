package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

/**
 * Returns null for every item, so all posters of the grid share one content type.
 */
class TvMoviesCategoryGridNullContentType(): (ChannelModel) -> Nothing? {
    override fun invoke(item: ChannelModel): Nothing? {
        return null
    }
}
