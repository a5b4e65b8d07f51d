package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.sanitizeMediaId

/**
 * Internal one-shot block used by getOrFetchMediaDetail.
 * Sanitizes the ID, checks cache/current state, and fetches from service if needed.
 */
internal class MediaDetailFetchBlock(
    private val channel: ChannelModel,
    private val viewModel: HomeViewModel
) {
    suspend fun run(): MediaDetailModel? {
        // Anything from "_ep_" onward is dropped before sanitizing, so IDs that differ only after
        // that marker share one cache key.
        val cleanId = sanitizeMediaId(channel.id.substringBefore("_ep_"))
        
        // 1. Try Cache (fastest)
        viewModel.mediaDetailCache[cleanId]?.let { 
            return it 
        }

        // 2. Check if already in state
        val existingDetail = viewModel._mediaDetail.value
        // Both sides are sanitized because the ID held in state may not be.
        if (existingDetail != null && sanitizeMediaId(existingDetail.id) == cleanId) {
            viewModel.mediaDetailCache[cleanId] = existingDetail
            return existingDetail
        }

        // 3. Full fetch from service
        val updatedChannel = channel.copy(id = cleanId)
        // A null result is returned but never cached, so the next call fetches again.
        val fetchedDetail = viewModel.fetchMediaDetailsInternal(updatedChannel)
        if (fetchedDetail != null) {
            viewModel.mediaDetailCache[cleanId] = fetchedDetail
        }

        return fetchedDetail
    }
}
