/*
 * Reads the shared selected-season state, so the button's text recomposes whenever a dropdown pick
 * changes it.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.brisarix.player.data.models.SeasonModel

// Label and arrow shown inside the season selector button
internal class SeasonSelectorButtonContent(private val selectedSeason: MutableState<SeasonModel?>) {
  @Composable
  operator fun invoke(
    buttonScope: RowScope,
  ) {
    val season = selectedSeason.value
    // A null selection, as before any pick, shows the fixed text "Season 1" instead of a model
    // name.
    val seasonName = season?.name ?: "Season 1"
    Text(
      text = seasonName,
      color = Color.White,
    )
    // A null content description leaves the arrow out of accessibility announcements, while the
    // text beside it still labels the button.
    Icon(
      imageVector = Icons.Default.ArrowDropDown,
      contentDescription = null,
      tint = Color.White,
    )
  }
}
