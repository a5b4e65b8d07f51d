/*
 * Shows a season's name as white text, and the dropdown entries use it for their labels.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.brisarix.player.data.models.SeasonModel

internal class SeasonNameText(private val season: SeasonModel) {
  @Composable
  operator fun invoke() {
    Text(
      text = season.name,
      color = Color.White,
    )
  }
}
