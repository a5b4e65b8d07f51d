/*
 * Draws a poster card for the grid entry at an index; the cast throws unless that entry is a
 * ChannelModel. Tapping the card passes that model to the navigation callback through a
 * MovieClick.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.brisarix.player.data.models.ChannelModel

internal class GridPosterItemContent(private val items: List<Any?>, private val onNavigateToMovie: (ChannelModel) -> Unit) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        val movie = items[index] as ChannelModel
        MoviePosterCard(movie = movie, onClick = MovieClick(onNavigateToMovie, movie))
    }
}
