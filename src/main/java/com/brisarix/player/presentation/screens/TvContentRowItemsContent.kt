package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.brisarix.player.data.models.ChannelModel

/**
 * Draws one media card per row index, highlighting the card whose id equals lastFocusedId.
 */
class TvContentRowItemsContent(
    private val items: List<ChannelModel>,
    private val lastFocusedId: String?,
    private val onItemFocused: (String) -> Unit,
    private val onItemClick: (ChannelModel, Long) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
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
        // Skips only when the masked flags equal 0x92, which needs bit 7 from the caller. With
        // changed = 0, dirty is 0x12 and the card is drawn.
        if (dirty and 0x2db ==
            0x92 && composer.skipping
        ) {
            composer.skipToGroupEnd()
            // Returns before any group is opened, so no end call is owed.
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
            )
        }
        // Throws if index is outside items.
        val item = items[index]
        composer.startReplaceableGroup(-406782246)
        sourceInformation(composer, "C*1781@73073L226:TvHomeScreen.kt#u2a8lk")
        // The actions are built anew on every run. A null lastFocusedId highlights no card.
        TvMediaCard(
            item,
            (item.id == lastFocusedId),
            TvContentRowFocusAction(onItemFocused, item),
            TvContentRowClickAction(onItemClick, item),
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
