/*
 * Binds one media item to a navigation callback, so calling the action navigates to that item.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class MediaClickAction(
    private val onNavigateToMedia: (ChannelModel) -> Unit,
    private val media: ChannelModel
) {
    operator fun invoke() {
        onNavigateToMedia(media)
    }
}
