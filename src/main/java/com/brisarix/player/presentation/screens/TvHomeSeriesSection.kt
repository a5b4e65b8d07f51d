/*
 * Shows the series channels as a single content row.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.brisarix.player.data.models.ChannelModel

internal class TvHomeSeriesSection(
    private val series: List<ChannelModel>,
    private val onItemClick: (ChannelModel, Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // At most the first 50 series reach the row, so a list of 200 shows 50 and a list of 7
        // shows all 7.
        TvContentRow(items = series.take(50), onItemClick = onItemClick)
    }
}
