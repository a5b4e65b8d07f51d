/*
 * Binds one series item to the click callback, so that invoking this action reports that exact
 * item.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.ChannelModel

internal class AllSeriesClickAction(private val onSeriesClick: (ChannelModel) -> Unit, private val item: ChannelModel) : () -> Unit {

    override fun invoke() {
        onSeriesClick(item)
    }
}
