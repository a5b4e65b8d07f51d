/*
 * Turns a per-channel span function into the index-based form a lazy grid's span callback takes,
 * passing the span scope on unchanged and reading items at that index.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.brisarix.player.data.models.ChannelModel

class TvMediaGridItemSpan(
    private val span: (LazyGridItemSpanScope, ChannelModel) -> GridItemSpan,
    private val items: List<ChannelModel>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
