/*
 * Binds one channel to a click callback, so a call with no arguments passes that same channel to
 * onChannelClick.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class TvChannelListClick(
    private val onChannelClick: (ChannelModel) -> Unit,
    private val channel: ChannelModel
) : () -> Unit {
    override fun invoke() {
        onChannelClick(channel)
    }
}
