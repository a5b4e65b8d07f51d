/*
 * Stores the row's FocusRequester in the shared map under the channel's id, so a later lookup by
 * that id reaches this row. Registering the same id again replaces the earlier requester.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.ui.focus.FocusRequester
import com.brisarix.player.data.models.ChannelModel

internal class TvChannelListFocusRegistration(
    private val channelFocusRequesters: MutableMap<String, FocusRequester>,
    private val channel: ChannelModel,
    private val rowFocusRequester: FocusRequester
) : () -> Unit {
    override fun invoke() {
        channelFocusRequesters[channel.id] = rowFocusRequester
    }
}
