package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Draws one category chip per list index and marks it selected when it equals the shared state.
 */
class TvCategoryBrowserChipItemsContent(
    private val items: List<String>,
    private val selectedCategoryState: MutableState<String>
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
        // A flag is only computed when the caller left it blank: 0x4 means the scope changed, 0x2
        // that it did not.
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer
                .changed(scope)
            ) 0x4 else 0x2
        }
        // 0x20 marks a new index, 0x10 the same one.
        if ((changed and 0x70) == 0) {
            dirty = dirty or if (composer
                .changed(index)
            ) 0x20 else 0x10
        }
        // Skips only when the masked flags equal 0x92, which needs bit 7 from the caller. With
        // changed = 0 the result is 0x12, so the body runs.
        if (dirty and 0x2db ==
            0x92 && composer.skipping
        ) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
            )
        }
        // Throws if index is outside items.
        val category = items[index]
        composer.startReplaceableGroup(1953003936)
        sourceInformation(composer, "C*1415@62228L31,1412@62081L196:TvHomeScreen.kt#u2a8lk")
        // Read on every run, so a selection change reaches the chip even when the action is
        // reused.
        val isSelected = category == selectedCategoryState.value
        composer.startReplaceableGroup(201551998)
        sourceInformation(composer, "CC(remember):TvHomeScreen.kt#9igjgp")
        // Reuse the remembered click action unless the category changed
        val categoryChanged = composer
            .changed(category)
        var remembered: Any? = composer.rememberedValue()
        // Composer.Empty means the slot has no value yet, as on first composition.
        if (categoryChanged || remembered === Composer.Empty) {
            val newValue = TvCategorySelectAction(category, selectedCategoryState)

            composer.updateRememberedValue(newValue)
            remembered = newValue
        }
        composer.endReplaceableGroup()
        // The cast holds because this slot only ever stores a TvCategorySelectAction.
        TvCategoryChip(category, isSelected, remembered as Function0<Unit>, composer, 0x0)
        composer.endReplaceableGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
