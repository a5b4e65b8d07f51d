package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.sanitizeMediaId
import com.brisarix.player.data.services.SubscriptionService
import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.utils.XtreamCredentials
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    application: Application,
    private val subscriptionService: SubscriptionService
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)

    private suspend fun updateUiState(
        live: List<ChannelModel>,
        movies: List<ChannelModel>,
        series: List<ChannelModel>,
        subscriptionInfo: Map<String, Any>
    ) {
        // The state is built on Dispatchers.Default, which keeps that work off the caller's
        // thread.
        withContext(Dispatchers.Default) {
            // The list order here (movies, series, live) differs from the parameter order (live
            // first), so the arguments must not be swapped when editing either call.
            _uiState.value = buildUiState(movies, series, live, subscriptionInfo)
        }
    }

    private suspend fun updateMoviesInState(newMovies: List<ChannelModel>) {
        // A Success state keeps its other two lists and its subscription info. Any other state
        // starts them empty and takes the last known subscription status.
        val current = _uiState.value
        if (current is HomeUiState.Success) {
            updateUiState(current.live, newMovies, current.series, current.subscriptionInfo)
        } else {
            updateUiState(emptyList(), newMovies, emptyList(), subscriptionService.getLastStatus())
        }
    }

    private suspend fun updateSeriesInState(newSeries: List<ChannelModel>) {
        val current = _uiState.value
        if (current is HomeUiState.Success) {
            updateUiState(current.live, current.movies, newSeries, current.subscriptionInfo)
        } else {
            updateUiState(emptyList(), emptyList(), newSeries, subscriptionService.getLastStatus())
        }
    }

    private suspend fun updateLiveInState(newLive: List<ChannelModel>) {
        val current = _uiState.value
        if (current is HomeUiState.Success) {
            updateUiState(newLive, current.movies, current.series, current.subscriptionInfo)
        } else {
            updateUiState(newLive, emptyList(), emptyList(), subscriptionService.getLastStatus())
        }
    }

    private fun parseLiveItem(s: Map<String, Any?>, liveCatMap: Map<String, String>, baseUrl: String, creds: XtreamCredentials): ChannelModel? {
        // When both id keys are absent, null is returned and mapNotNull in the caller drops the
        // item.
        val id = sanitizeMediaId(s["stream_id"] ?: s["id"] ?: return null)
        val name = s["name"]?.toString() ?: getApplication<Application>().getString(R.string.unknown)
        val cover = s["stream_icon"]?.toString() ?: ""
        val catId = s["category_id"]?.toString() ?: ""
        val group = liveCatMap[catId] ?: getApplication<Application>().getString(R.string.uncategorized)
        val streamUrl = "${creds.baseUrl}/live/${creds.username}/${creds.password}/$id.ts"
        // A missing or non-numeric value becomes 0.
        val tvArchive = s["tv_archive"]?.toString()?.toIntOrNull() ?: 0
        val tvArchiveDuration = s["tv_archive_duration"]?.toString()

        return ChannelModel(
            id = id,
            name = name,
            type = "live",
            cover = cover,
            group = group,
            url = streamUrl,
            tvArchive = tvArchive,
            tvArchiveDuration = tvArchiveDuration
        )
    }

    private fun parseMovieItem(s: Map<String, Any?>, movieCatMap: Map<String, String>, baseUrl: String, creds: XtreamCredentials): ChannelModel? {
        val id = sanitizeMediaId(s["stream_id"] ?: s["id"] ?: return null)
        val name = s["name"]?.toString() ?: getApplication<Application>().getString(R.string.unknown)
        val cover = s["stream_icon"]?.toString() ?: ""
        val catId = s["category_id"]?.toString() ?: ""
        val group = movieCatMap[catId] ?: getApplication<Application>().getString(R.string.uncategorized)
        // The extension defaults to "mp4" when the server sends none.
        val ext = s["container_extension"]?.toString() ?: "mp4"
        val streamUrl = "${creds.baseUrl}/movie/${creds.username}/${creds.password}/$id.$ext"
        val rating = s["rating"] ?: s["rating_5based"]
        // A number is formatted with one decimal in Locale.US, so 7 becomes "7.0". The strings "",
        // "0" and "0.0" give no rating.
        val ratingStr = when (rating) {
            is Number -> String.format(Locale.US, "%.1f", rating.toDouble())
            is String -> if (rating.isNotEmpty() && rating != "0" && rating != "0.0") rating else null
            else -> null
        }
        return ChannelModel(
            id = id,
            name = name,
            type = "movie",
            cover = cover,
            group = group,
            url = streamUrl,
            rating = ratingStr
        )
    }

    private fun parseSeriesItem(s: Map<String, Any?>, seriesCatMap: Map<String, String>, baseUrl: String, creds: XtreamCredentials): ChannelModel? {
        // Series ids prefer series_id and fall back to stream_id, unlike live and movie items.
        val id = sanitizeMediaId(s["series_id"] ?: s["stream_id"] ?: return null)
        val name = s["name"]?.toString() ?: getApplication<Application>().getString(R.string.unknown)
        val cover = s["cover"]?.toString() ?: ""
        val catId = s["category_id"]?.toString() ?: ""
        val group = seriesCatMap[catId] ?: getApplication<Application>().getString(R.string.uncategorized)
        val streamUrl = "${creds.baseUrl}/series/${creds.username}/${creds.password}/$id"
        val rating = s["rating"] ?: s["rating_5based"]
        val ratingStr = when (rating) {
            is Number -> String.format(Locale.US, "%.1f", rating.toDouble())
            is String -> if (rating.isNotEmpty() && rating != "0" && rating != "0.0") rating else null
            else -> null
        }
        return ChannelModel(
            id = id,
            name = name,
            type = "series",
            cover = cover,
            group = group,
            url = streamUrl,
            rating = ratingStr
        )
    }

    private fun parseLive(
        streams: List<Any>,
        liveCatMap: Map<String, String>,
        baseUrl: String,
        creds: XtreamCredentials
    ): List<ChannelModel> {
        // Elements that are not maps are skipped without error.
        return streams.filterIsInstance<Map<String, Any?>>()
            .mapNotNull { parseLiveItem(it, liveCatMap, baseUrl, creds) }
    }

    private fun parseMovies(
        streams: List<Any>,
        movieCatMap: Map<String, String>,
        baseUrl: String,
        creds: XtreamCredentials
    ): List<ChannelModel> {
        return streams.filterIsInstance<Map<String, Any?>>()
            .mapNotNull { parseMovieItem(it, movieCatMap, baseUrl, creds) }
    }

    private fun parseSeries(
        streams: List<Any>,
        seriesCatMap: Map<String, String>,
        baseUrl: String,
        creds: XtreamCredentials
    ): List<ChannelModel> {
        return streams.filterIsInstance<Map<String, Any?>>()
            .mapNotNull { parseSeriesItem(it, seriesCatMap, baseUrl, creds) }
    }

    private suspend fun loadInitialSampleStreams(creds: XtreamCredentials, baseUrl: String, liveCatMap: Map<String, String>, movieCatMap: Map<String, String>, seriesCatMap: Map<String, String>) {
        try {
            val xtreamService = XtreamService()
            // Only the first three categories of each kind are sampled.
            val movieCats = movieCatMap.entries.take(3)
            val seriesCats = seriesCatMap.entries.take(3)
            val liveCats = liveCatMap.entries.take(3)
            // The map is reversed to look up ids by category name. If two ids share a name, the
            // later entry wins.
            val movieCatReverse = movieCatMap.entries.associate { (k, v) -> v to k }
            val seriesCatReverse = seriesCatMap.entries.associate { (k, v) -> v to k }
            val liveCatReverse = liveCatMap.entries.associate { (k, v) -> v to k }

            android.util.Log.d("HomeViewModel", "Auto-loading initial samples: ${movieCats.size} movie cats, ${seriesCats.size} series cats, ${liveCats.size} live cats")

            // coroutineScope waits for all child loads, so a failure in any of them reaches the
            // catch below and is logged instead of propagating.
            kotlinx.coroutines.coroutineScope {
                loadSampleStreams(movieCats, seriesCats, liveCats, xtreamService, baseUrl, creds,
                    movieCatReverse, seriesCatReverse, liveCatReverse)
            }
        } catch (e: Exception) {
            android.util.Log.e("HomeViewModel", "loadInitialSampleStreams failed: ${e.message}")
        }
    }

    suspend fun refreshStreamUrl(oldUrl: String): String {
        try {
            // The old URL is returned unchanged when there are no credentials, when it does not
            // start with "http", when it splits into fewer than four parts, or when anything
            // throws.
            val (creds, _) = getXtreamCreds() ?: return oldUrl
            if (creds == null) return oldUrl
            // Simple heuristic: extract stream ID from old URL and rebuild
            // URL format: http://host/{type}/username/password/streamId.ext
            if (oldUrl.startsWith("http")) {
                val parts = oldUrl.split("/")
                if (parts.size >= 4) {
                    val lastPart = parts.last()
                    val type = parts[parts.size - 4] // e.g. "live", "movie", "series"
                    return "${creds.baseUrl}/$type/${creds.username}/${creds.password}/$lastPart"
                }
            }
            return oldUrl
        } catch (e: Exception) {
            android.util.Log.e("HomeViewModel", "Failed to refresh URL: ${e.message}")
            return oldUrl
        }
    }

    private fun loadContent(forceRefresh: Boolean = false) {
        loadInitialData()
    }

    private fun decodeEpgText(text: String): String {
        if (text.isEmpty()) return ""
        // Base64 is tried first, so any text that decodes as Base64 is returned decoded. URL
        // decoding is tried only when that throws, and the raw text is returned when both fail.
        return try {
            val decoded = Base64.decode(text, Base64.DEFAULT)
            String(decoded, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            try {
                java.net.URLDecoder.decode(text, "UTF-8")
            } catch (e2: Exception) {
                text
            }
        }
    }

    fun fetchAllEpg(isBackground: Boolean = false) {
        // The job runs in viewModelScope and is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            fetchAllEpgFor(isBackground)
        }
    }

}
