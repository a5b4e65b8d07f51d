/*
 * Flattens a map of season keys to episode lists into EpisodeModel entries with playback URLs
 * built from the credentials. It then returns them sorted by season and episode.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.EpisodeModel

private fun parseEpisodesBySeason(
    jsonElement: Map<*, *>?,
    baseUrl: String,
    username: String,
    password: String
): List<EpisodeModel> {
    val episodes = mutableListOf<EpisodeModel>()
    // Null input yields an empty list; season values that are not lists and entries that are not
    // maps are skipped.
    if (jsonElement == null) return episodes

    jsonElement.forEach { (season, episodeList) ->
        (episodeList as? List<*>)?.forEach { epData ->
            val epMap = epData as? Map<*, *> ?: return@forEach
            val info = epMap["info"] as? Map<*, *>

            val episodeNumber = epMap["episode_num"]?.toString() ?: "0"
            val title = epMap["title"]?.toString() ?: "Episode $episodeNumber"
            // The id falls back to "stream_id", then to an empty string. With id 42 and extension
            // mkv, the URL ends in "/series/<username>/<password>/42.mkv".
            val episodeId = epMap["id"]?.toString() ?: epMap["stream_id"]?.toString() ?: ""
            val imageUrl = info?.get("movie_image")?.toString() ?: ""
            val playbackUrl =
                "$baseUrl/series/$username/$password/$episodeId.${epMap["container_extension"]}"

            // seasonNumber is the season key as text, and "1" only when the key itself is null.
            episodes.add(
                EpisodeModel(
                    id = episodeId,
                    episodeNumber = episodeNumber,
                    title = title,
                    streamUrl = playbackUrl,
                    stillPath = imageUrl,
                    seasonNumber = season?.toString() ?: "1"
                )
            )
        }
    }

    // Season first, then episode, so S1E1, S1E2, S2E1 keep their viewing order. Non-numeric
    // season or episode numbers sort as 0.
    return episodes.sortedWith(compareBy({ it.seasonNumber.toIntOrNull() ?: 0 }, { it.episodeNumber.toIntOrNull() ?: 0 }))
}
