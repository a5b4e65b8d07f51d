/*
 * One numbered season with its episodes; playNextEpisode walks these lists in order.
 */
package com.brisarix.player.data.models

data class SeasonModel(
    val number: Int,
    val name: String,
    val episodes: List<EpisodeModel>
)
