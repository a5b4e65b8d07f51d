/*
 * Fills the four home-screen preview lists on the shared HomeViewModel from movies and series that
 * are already loaded, then publishes them together.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

/**
 * InitialSampleStreamsBlock
 * 
 * One-shot block used by loadInitialSampleStreams.
 * Populates the recommended, most watched and recent movie/series lists.
 */
internal class InitialSampleStreamsBlock(
    private val allMovies: List<ChannelModel>,
    private val allSeries: List<ChannelModel>,
    private val viewModel: HomeViewModel
) {
    fun run() {
        // Simple sample logic for immediate UI population
        val ratedItems = (allMovies + allSeries).filter { !it.rating.isNullOrEmpty() }
        
        // The list is shuffled, so picks differ on each call, and only items with a non-empty
        // rating qualify.
        val recommendedItems = ratedItems
            .shuffled()
            .take(15)
            
        // Ratings that do not parse count as 0.0 and sink to the bottom.
        val trendingItems = (allMovies + allSeries)
            .sortedByDescending { it.rating?.toDoubleOrNull() ?: 0.0 }
            .take(15)
            
        // Ids are sorted as numbers, so "100" comes before "99", and non-numeric ids count as 0.
        val recentMovieItems = allMovies.sortedByDescending { it.id.toIntOrNull() ?: 0 }.take(20)
        val recentSeriesItems = allSeries.sortedByDescending { it.id.toIntOrNull() ?: 0 }.take(20)
            
        viewModel._recommended.value = recommendedItems
        viewModel._mostWatched.value = trendingItems
        viewModel._recentMovies.value = recentMovieItems
        viewModel._recentSeries.value = recentSeriesItems
    }
}
