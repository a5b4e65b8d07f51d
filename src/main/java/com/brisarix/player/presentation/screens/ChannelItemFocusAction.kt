/*
 * Focus handler for one channel: it first writes the channel's logo URL into the shared
 * focusedImageUrl state, then reports the channel's id through onItemFocused.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState

import com.brisarix.player.data.models.ChannelModel

internal class ChannelItemFocusAction(
    private val item: ChannelModel,
    private val onItemFocused: (String) -> Unit,
    private val focusedImageUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        focusedImageUrl.value = item.logoUrl
        onItemFocused(item.id)
    }
}
