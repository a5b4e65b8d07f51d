/*
 * Renders the related item at an index by casting it to ChannelModel and passing it to
 * RelatedCard.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brisarix.player.data.models.ChannelModel

class RelatedItemContent(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Any other item, including null, throws ClassCastException.
        val item = items[index] as ChannelModel
        RelatedCard(item)
    }
}
