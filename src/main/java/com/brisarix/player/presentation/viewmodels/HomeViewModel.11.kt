package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.SeasonModel
import com.brisarix.player.data.models.sanitizeMediaId
import com.brisarix.player.data.services.XtreamService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Loads the media details of a channel from Xtream, as a movie or as a series, and falls back
     * to the channel's own values when no credentials are set or the lookup fails.
     * Returns null when no Xtream credentials pair is available.
     */
    suspend fun fetchMediaDetailsInternal(channel: ChannelModel): MediaDetailModel? = withContext(Dispatchers.IO) {
        // A null pair means no credentials are set, so there is nothing to show. A pair with a
        // null first element still gets the channel's own values further down.
        val creds = getXtreamCreds() ?: return@withContext null
        val xCreds = creds.first
        // Anything from "_ep_" onward is dropped, so an episode channel resolves to its parent
        // entry. For example, "123_ep_4" becomes "123" before it is sanitized.
        val cleanId = sanitizeMediaId(channel.id.substringBefore("_ep_"))

        // Without Xtream credentials, the details come only from the channel and no request is
        // made.
        if (xCreds == null) {
            return@withContext MediaDetailModel(
                id = cleanId,
                name = channel.name,
                plot = channel.plot,
                rating = channel.rating,
                year = channel.year,
                cast = channel.cast,
                director = channel.director,
                genre = channel.genre,
                logoUrl = channel.logoUrl
            )
        }

        val service = XtreamService()

        // Any failure in here, including a failed unchecked cast or a network error, falls through
        // to the channel-based result at the end.
        try {
            // A movie unless the type, category or genre marks it as a series
            val isMovie = !channel.type.equals("series", ignoreCase = true) &&
                          channel.categoryId?.contains("series", ignoreCase = true) != true &&
                          channel.categoryId?.contains("مسلسلات", ignoreCase = true) != true &&
                          channel.genre?.contains("series", ignoreCase = true) != true &&
                          channel.genre?.contains("مسلسلات", ignoreCase = true) != true

            if (isMovie) {
                val infoJson = service.fetchMovieInfo(
                    xCreds.baseUrl,
                    xCreds.username,
                    xCreds.password,
                    cleanId
                ) as Map<String, Any?>
                
                val details = infoJson["info"] as? Map<String, Any?>
                // The first non-null key wins, even if a later key holds a better value. For
                // example, 8 becomes "8.0". A string that is not numeric, such as "N/A", is kept
                // unchanged. Locale.US keeps the decimal separator a dot.
                val rawRating = details?.get("rating") ?: details?.get("rating_5based") ?: details?.get("kinopoisk_vote") ?: channel.rating
                val formattedRating: String? = when (rawRating) {
                    is Number -> String.format(Locale.US, "%.1f", rawRating.toDouble())
                    is String -> rawRating.toDoubleOrNull()?.let { String.format(Locale.US, "%.1f", it) } ?: rawRating
                    else -> null
                }

                // Prefer the first backdrop, then the movie image, the cover and the channel logo
                val backdropList = details?.get("backdrop_path") as? List<*>
                // Only a String first element counts. An empty list or a non-string entry falls
                // through to the next image.
                val backdrop = backdropList?.firstOrNull() as? String
                val logoUrl = backdrop ?: details?.get("movie_image")?.toString() ?: details?.get("cover")?.toString() ?: channel.logoUrl

                // The year is the first four characters of "releasedate", so "2019-05-01" gives
                // "2019".
                return@withContext MediaDetailModel(
                    id = cleanId,
                    name = details?.get("name")?.toString()?.takeIf { it.isNotBlank() } ?: channel.name,
                    plot = details?.get("plot")?.toString() ?: channel.plot,
                    rating = formattedRating,
                    year = details?.get("releasedate")?.toString()?.take(4) ?: channel.year,
                    cast = details?.get("cast")?.toString(),
                    director = details?.get("director")?.toString(),
                    genre = details?.get("genre")?.toString(),
                    duration = details?.get("duration")?.toString(),
                    logoUrl = logoUrl
                )
            } else {
                // ── SERIES ───────────────────────────────────────────────────
                val infoJson = service.fetchSeriesInfo(
                    xCreds.baseUrl,
                    xCreds.username,
                    xCreds.password,
                    cleanId
                ) as Map<String, Any?>
                
                val details = infoJson["info"] as? Map<String, Any?>
                val seasonsRaw = infoJson["seasons"] // Can be List or Map
                // When "seasons" is a Map, its values are used in the map's own iteration order.
                val seasonsList = (seasonsRaw as? List<*>) ?: (seasonsRaw as? Map<*, *>)?.values?.toList()
                val episodesRaw = infoJson["episodes"]
                
                // Unlike movies, series do not read "kinopoisk_vote".
                val rawRating = details?.get("rating") ?: details?.get("rating_5based") ?: channel.rating
                val formattedRating: String? = when (rawRating) {
                    is Number -> String.format(Locale.US, "%.1f", rawRating.toDouble())
                    is String -> rawRating.toDoubleOrNull()?.let { String.format(Locale.US, "%.1f", it) } ?: rawRating
                    else -> null
                }

                val backdropList = details?.get("backdrop_path") as? List<*>
                val backdrop = backdropList?.firstOrNull() as? String
                val logoUrl = backdrop ?: details?.get("cover")?.toString() ?: details?.get("backdrop_path")?.toString() ?: channel.logoUrl

                val seasons = mutableListOf<SeasonModel>()
                
                // Strategy 1: one season per entry of the 'seasons' list
                seasonsList?.filterIsInstance<Map<String, Any?>>()?.forEach { sMap ->
                    val sNum = (sMap["season_number"] as? Number)?.toInt() 
                             ?: sMap["season_number"]?.toString()?.toIntOrNull() 
                             ?: (sMap["season"] as? Number)?.toInt() 
                             ?: sMap["season"]?.toString()?.toIntOrNull() ?: 1
                    // The localized label is used whenever "name" is missing or is not a String.
                    val sName = sMap["name"] as? String ?: getApplication<Application>().getString(R.string.season_label, sNum)
                    val episodes = parseEpisodes(episodesRaw, sNum, xCreds, channel.logoUrl)
                    seasons.add(SeasonModel(sNum, sName, episodes))
                }

                // Strategy 2: if no season got episodes, derive the seasons from the keys of the episodes Map
                if (seasons.none { it.episodes.isNotEmpty() }) {
                    if (episodesRaw is Map<*, *>) {
                        val groupedSeasons = mutableListOf<SeasonModel>()
                        episodesRaw.keys.forEach { key ->
                            val sNum = key.toString().toIntOrNull() ?: key.toString().removePrefix("season_").removePrefix("s").toIntOrNull()
                            if (sNum != null) {
                                val episodes = parseEpisodes(episodesRaw, sNum, xCreds, channel.logoUrl)
                                if (episodes.isNotEmpty()) groupedSeasons.add(SeasonModel(sNum, getApplication<Application>().getString(R.string.season_label, sNum), episodes))
                            }
                        }
                        // If grouping finds nothing, the strategy 1 seasons are kept even though
                        // they have no episodes.
                        if (groupedSeasons.isNotEmpty()) {
                            seasons.clear()
                            seasons.addAll(groupedSeasons)
                        }
                    } else if (episodesRaw is List<*>) {
                        // Strategy 3: Episodes is a flat List. Group by 'season' field.
                        val groupedSeasons = mutableListOf<SeasonModel>()
                        // The season numbers are deduplicated and sorted, so each season is built
                        // once, in ascending order.
                        val sNumbers = episodesRaw.filterIsInstance<Map<String, Any?>>()
                            .mapNotNull { (it["season"] as? Number)?.toInt() ?: it["season"]?.toString()?.toIntOrNull() ?: (it["season_number"] as? Number)?.toInt() ?: it["season_number"]?.toString()?.toIntOrNull() }
                            .distinct()
                            .sorted()

                        sNumbers.forEach { sNum ->
                            val episodes = parseEpisodes(episodesRaw, sNum, xCreds, channel.logoUrl)
                            if (episodes.isNotEmpty()) {
                                groupedSeasons.add(SeasonModel(sNum, getApplication<Application>().getString(R.string.season_label, sNum), episodes))
                            }
                        }
                        if (groupedSeasons.isNotEmpty()) {
                            seasons.clear()
                            seasons.addAll(groupedSeasons)
                        }
                    }
                }

                // The seasons are sorted by number no matter which strategy produced them.
                return@withContext MediaDetailModel(
                    id = cleanId,
                    name = details?.get("name")?.toString()?.takeIf { it.isNotBlank() } ?: channel.name,
                    plot = details?.get("plot")?.toString() ?: channel.plot,
                    rating = formattedRating,
                    year = details?.get("releaseDate")?.toString()?.take(4) ?: channel.year,
                    cast = details?.get("cast")?.toString(),
                    director = details?.get("director")?.toString(),
                    genre = details?.get("genre")?.toString(),
                    logoUrl = logoUrl,
                    seasons = seasons.sortedBy { it.seasonNumber }
                )
            }
        } catch (e: Exception) {
            // Only the message is logged, not the stack trace.
            Log.e("HomeViewModel", "Detail fetch failed: ${e.message}")
            // Falls through to the channel-based fallback below
        }

        // This is reached only after an exception. It returns the same channel values as the
        // no-credentials case.
        MediaDetailModel(
            id = cleanId,
            name = channel.name,
            plot = channel.plot,
            rating = channel.rating,
            year = channel.year,
            cast = channel.cast,
            director = channel.director,
            genre = channel.genre,
            logoUrl = channel.logoUrl
        )
    }
}
