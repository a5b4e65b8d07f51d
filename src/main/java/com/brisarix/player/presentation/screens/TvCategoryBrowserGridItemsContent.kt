package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.brisarix.player.data.models.ChannelModel

/**
 * Draws one media card per grid index, highlighting the card whose id equals lastFocusedId.
 */
class TvCategoryBrowserGridItemsContent(
    private val items: List<ChannelModel>,
    private val lastFocusedId: String?,
    private val onItemFocused: (String) -> Unit,
    private val onItemClick: (ChannelModel, Long) -> Unit
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C461@19441L22:LazyGridDsl.kt#7791vq")
        // Change flags: bits 0-3 track the scope, bits 4-6 the index
        var dirty = changed
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer
                .changed(scope)
            ) 0x4 else 0x2
        }
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer
                .changed(index)
            ) 0x20 else 0x10
        }
        // Skips only when scope and index are unchanged and the caller set bit 7; with changed =
        // 0, dirty is 0x12 and the card is drawn.
        if (dirty and 0x2db ==
            0x92 && composer.skipping
        ) {
            composer.skipToGroupEnd()
            // Returns before any group is opened, so no end call is owed.
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                699646206, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:461)"
            )
        }
        // Throws if index is outside items.
        val item = items[index]
        composer.startReplaceableGroup(1953824475)
        sourceInformation(composer, "C*1433@62906L265:TvHomeScreen.kt#u2a8lk")
        // The focus and click actions are new objects on every run; only the captured item differs
        // per card. A null lastFocusedId highlights no card.
        TvMediaCard(
            item,
            (item.id == lastFocusedId),
            TvCategoryBrowserFocusAction(onItemFocused, item),
            TvCategoryBrowserClickAction(onItemClick, item),
            composer,
            0x8,
            0x0
        )
        composer.endReplaceableGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
