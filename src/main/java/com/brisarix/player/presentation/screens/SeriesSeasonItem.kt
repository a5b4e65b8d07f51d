/*
 * Renders one season of a list by index as a tab, marked selected when its number equals the
 * selected season's number.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.brisarix.player.data.models.SeasonModel

class SeriesSeasonItem(private val items: List<SeasonModel>, private val selectedSeason: SeasonModel?, private val onSeasonSelected: (SeasonModel) -> Unit) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val season = items[index]
        // The click action is built anew on each composition and is not remembered.
        SeasonTab(
            season = season,
            isSelected = selectedSeason?.number == season.number,
            onClick = SeasonSelectAction(onSeasonSelected, season)
        )
    }
}
