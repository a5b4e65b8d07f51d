/*
 * Binds one channel to the view model, so a call with no arguments passes that channel to
 * viewModel.toggleFavorite.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class TvChannelListToggleFavorite(
    private val viewModel: HomeViewModel,
    private val channel: ChannelModel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(channel)
    }
}
