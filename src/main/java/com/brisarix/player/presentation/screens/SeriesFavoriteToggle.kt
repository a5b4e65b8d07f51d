/*
 * Click handler that moves one series into or out of the view model's list, then bumps a shared
 * counter that other state can observe.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableIntState
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class SeriesFavoriteToggle(
    private val viewModel: HomeViewModel,
    private val series: ChannelModel,
    private val favoritesVersion: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Membership is checked at click time, so repeated clicks alternate between adding and
        // removing.
        if (viewModel.isInMyList(series)) {
            viewModel.removeFromMyList(series)
        } else {
            viewModel.addToMyList(series)
        }
        // Bump the version so favorite-dependent UI recomposes
        favoritesVersion.intValue++
    }
}
