/*
 * Click handler object that captures one series and passes it to onNavigateToSeries on each
 * invoke.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class SeriesNavigation(
    private val onNavigateToSeries: (ChannelModel) -> Unit,
    private val series: ChannelModel,
) : () -> Unit {
    override fun invoke() {
        onNavigateToSeries(series)
    }
}
