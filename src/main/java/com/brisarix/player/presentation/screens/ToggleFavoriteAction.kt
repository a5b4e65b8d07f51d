/*
 * Click callback that flips a channel's membership in the view model's list, removing it if
 * present and adding it otherwise.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableIntState

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class ToggleFavoriteAction(
    private val viewModel: HomeViewModel,
    private val channel: ChannelModel,
    private val favoritesVersion: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        if (viewModel.isInMyList(channel)) {
            viewModel.removeFromMyList(channel)
        } else {
            viewModel.addToMyList(channel)
        }
        // Bumped after either branch so composables reading favoritesVersion recompose and query
        // favorite status again.
        favoritesVersion.value += 1
    }
}
