/*
 * Turns a per-item span function into the index-based span callback a lazy grid calls, passing the
 * grid's span scope through together with the channel at that index.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.brisarix.player.data.models.ChannelModel

class ItemSpanAt(
    private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
    private val items: List<ChannelModel>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside the list throws IndexOutOfBoundsException.
        return span(scope, items.get(index))
    }
}
