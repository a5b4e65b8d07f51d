/*
 * Adapts an item-based span lambda to the index-based form a lazy grid calls. It reads
 * items[index] and passes the span scope through unchanged.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class MovieSpanFunction(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        spanScope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span(spanScope, items[index])
}
