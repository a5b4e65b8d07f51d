/*
 * Fetches details for a copy of the channel with baseId as its id; a non-null result is cached
 * under baseId and published, and null changes nothing.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

internal suspend fun HomeViewModel.loadMediaDetails(channel: ChannelModel, baseId: String) {
        val ch = channel.copy(id = baseId)
        val details = fetchMediaDetailsInternal(ch)
        if (details != null) {
            mediaDetailCache[baseId] = details
            _mediaDetail.value = details
        }
    }
