package com.brisarix.player.data.models

/** Movie or series details; seasons is null for a movie. */
data class MediaDetailModel(
    val id: String,
    val name: String,
    val plot: String? = null,
    val rating: String? = null,
    val year: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val duration: String? = null,
    val logoUrl: String? = null,
    val backdropUrl: String? = null,
    val seasons: List<SeasonModel>? = null
)
