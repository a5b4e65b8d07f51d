package com.brisarix.player.data.models

/** One episode of a series; its id is the provider's episode stream id. */
data class EpisodeModel(
    val id: String,
    val episodeNumber: String,
    val seasonNumber: String,
    val title: String,
    val streamUrl: String? = null,
    val stillPath: String? = null,
    val duration: String? = null,
    val plot: String? = null,
    val rating: String? = null
)
