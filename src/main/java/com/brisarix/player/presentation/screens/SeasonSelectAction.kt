/*
 * Adapts a season callback into a no-argument click action bound to one fixed season.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.SeasonModel

class SeasonSelectAction(private val onSeasonSelected: (SeasonModel) -> Unit, private val season: SeasonModel) : () -> Unit {
    override fun invoke() {
        onSeasonSelected(season)
    }
}
