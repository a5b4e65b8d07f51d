/*
 * A spacer item for a lazy list whose height depends on whether a channel is selected.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brisarix.player.data.models.ChannelModel

internal class ChannelSpacer(
    private val selectedChannel: MutableState<ChannelModel?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope
    ) {
        Spacer(
            modifier = Modifier.height(
                if (selectedChannel.value != null) 120.dp else 80.dp
            )
        )
    }
}
