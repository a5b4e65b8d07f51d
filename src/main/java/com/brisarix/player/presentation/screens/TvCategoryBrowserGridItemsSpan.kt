/*
 * Turns a per-channel span function into the index-based form a lazy grid uses, passing on the
 * same span scope together with the channel at items[index].
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.brisarix.player.data.models.ChannelModel

class TvCategoryBrowserGridItemsSpan(
    private val span: Function2<LazyGridItemSpanScope, ChannelModel, GridItemSpan>,
    private val items: List<ChannelModel>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, items[index])
    }
}
