/*
 * Focus handler for a watch-progress entry: it first writes the channel's logo URL into the shared
 * focusedImageUrl state, then reports that channel's id through onItemFocused.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState

import com.brisarix.player.data.models.WatchProgressModel

internal class WatchProgressFocusAction(
    private val item: WatchProgressModel,
    private val onItemFocused: (String) -> Unit,
    private val focusedImageUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        focusedImageUrl.value = item.channel.logoUrl
        onItemFocused(item.channel.id)
    }
}
