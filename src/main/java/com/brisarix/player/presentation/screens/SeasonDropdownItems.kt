/*
 * Builds dropdown entries from a season list and writes each pick into two caller-owned states,
 * the selected season and the menu's visibility flag, so the surrounding menu and the selector
 * button react to them.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.brisarix.player.data.models.SeasonModel

// One menu entry per season; picking one selects it and closes the menu
internal class SeasonDropdownItems(
  private val seasonsList: List<SeasonModel>,
  private val selectedSeason: MutableState<SeasonModel?>,
  private val showDrop: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(
    menuScope: ColumnScope,
  ) {
    // Entries follow list order, and an empty list yields an empty menu.
    for (season in seasonsList) {
      DropdownMenuItem(
        text = { SeasonNameText(season)() },
        onClick = {
          selectedSeason.value = season
          showDrop.value = false
        },
      )
    }
  }
}
