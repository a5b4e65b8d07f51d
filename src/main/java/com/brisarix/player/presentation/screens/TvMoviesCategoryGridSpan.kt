/*
 * Adapts a per-channel span function to the index-based span form of a lazy grid. It reads the
 * channel at the index and passes the span scope through unchanged, and an index outside items
 * throws.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.brisarix.player.data.models.ChannelModel

class TvMoviesCategoryGridSpan(private val span: (LazyGridItemSpanScope, ChannelModel) -> GridItemSpan, private val items: List<ChannelModel>): (LazyGridItemSpanScope, Int) -> GridItemSpan{
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan{
        return span(scope, items[index])
    }
}
