package com.brisarix.player.presentation.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpisodeModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.sanitizeMediaId
import com.brisarix.player.utils.DiagnosticsManager
import com.brisarix.player.utils.LogLevel
import com.brisarix.player.utils.XtreamCredentials
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private var cachedCredentials: XtreamCredentials? = null

    internal val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    internal val _mediaDetail = MutableStateFlow<MediaDetailModel?>(null)

    private val mediaDetailCache = ConcurrentHashMap<String, MediaDetailModel>()

    fun fetchMediaDetails(channel: ChannelModel) {
        // Episode ids carry a "_ep_" suffix, so cutting it makes every episode share its parent's
        // cache entry. For example, "123_ep_4" becomes "123" before sanitizing.
        val mediaId = channel.id.substringBefore("_ep_").sanitizeMediaId()
        // A cache hit is applied at once and returns without launching a coroutine.
        mediaDetailCache[mediaId]?.let { 
            _mediaDetail.value = it
            return
        }
        // Cleared before the fetch so the previous item's detail is not shown while this one
        // loads.
        _mediaDetail.value = null
        viewModelScope.launch { fetchMediaDetailsBody(channel, mediaId) }
    }

    private fun parseEpisodes(
        episodesData: Any?,
        seasonNum: Int,
        xtreamCreds: XtreamCredentials,
        fallbackLogo: String? = null
    ): List<EpisodeModel> {
        val result = mutableListOf<EpisodeModel>()

        // The first of these keys that yields an integer wins. Non-numeric strings fall through to
        // the next key, and 0 is returned when none parse.
        fun getSeasonNum(map: Map<*, *>): Int {
            val sKeys = listOf("season", "season_number", "season_num")
            for (k in sKeys) {
                val v = map[k]
                when (v) {
                    is String -> v.toIntOrNull()?.let { return it }
                    is Number -> return v.toInt()
                    null -> continue
                    else -> v.toString().toIntOrNull()?.let { return it }
                }
            }
            return 0
        }

        val episodeMaps = when (episodesData) {
            is Map<*, *> -> {
                @Suppress("UNCHECKED_CAST")
                val safeMap = episodesData as Map<Any?, Any?>
                val seasonKey = seasonNum.toString()
                // Buckets may be keyed by "2", 2, "season_2" or "s2", tried in that order.
                val matchedBucket = safeMap[seasonKey]
                    ?: safeMap[seasonNum]
                    ?: safeMap["season_$seasonKey"]
                    ?: safeMap["s$seasonKey"]
                when (matchedBucket) {
                    is List<*> -> matchedBucket
                    is Map<*, *> -> matchedBucket.values.toList()
                    else -> null
                }
            }
            is List<*> -> {
                // In the flat list form, the season comes from each item's own fields. Items with
                // no parsable season count as season 0.
                episodesData.filter { item ->
                    if (item is Map<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        val safeMap = item as Map<Any?, Any?>
                        getSeasonNum(safeMap) == seasonNum
                    } else false
                }
            }
            else -> null
        }

        if (episodeMaps != null) {
            for (item in episodeMaps) {
                if (item !is Map<*, *>) continue
                @Suppress("UNCHECKED_CAST")
                val map = item as Map<Any?, Any?>
                // Items without any usable id are skipped entirely.
                val epId = (map["id"] ?: map["stream_id"] ?: map["episode_id"] ?: "").sanitizeMediaId()
                if (epId.isEmpty()) continue
                val epNum = map["episode_num"]?.toString() ?: ""
                val title = map["title"]?.toString() ?: getApplication<Application>().getString(R.string.episode_label, epNum)
                // The leading dot is removed because the URL adds its own. For example, ".mkv"
                // gives ".../series/user/pass/42.mkv".
                var ext = map["container_extension"]?.toString()?.removePrefix(".") ?: "mp4"
                val streamUrl = "${xtreamCreds.baseUrl}/series/${xtreamCreds.username}/${xtreamCreds.password}/$epId.$ext"
                
                var logo = map["movie_image"]?.toString() 
                    ?: map["stream_icon"]?.toString() 
                    ?: (map["info"] as? Map<*, *>)?.get("movie_image")?.toString() 
                    ?: (map["info"] as? Map<*, *>)?.get("stream_icon")?.toString() 
                    ?: map["still_path"]?.toString() 
                    ?: map["preview"]?.toString()
                    ?: fallbackLogo
                
                if (!logo.isNullOrBlank()) {
                    // Relative logo paths are joined to the base URL with exactly one slash. Both
                    // "/img/a.jpg" and "img/a.jpg" become baseUrl + "/img/a.jpg".
                    if (logo.startsWith("/") || (!logo.startsWith("http") && !logo.startsWith("https"))) {
                        logo = if (logo.startsWith("/")) "${xtreamCreds.baseUrl}${logo}" else "${xtreamCreds.baseUrl}/${logo}"
                    }
                } else {
                    // A blank logo is replaced by the fallback, which may itself be null.
                    logo = fallbackLogo
                }
                
                result.add(EpisodeModel(
                    id = epId,
                    episodeNum = map["episode_num"]?.let { if (it is Number) it.toInt() else it.toString().toIntOrNull() ?: 1 }?.toString() ?: "1",
                    seasonNum = seasonNum.toString(),
                    title = title,
                    duration = map["duration"]?.toString(),
                    streamUrl = streamUrl,
                    description = map["plot"]?.toString(),
                    rating = map["rating"]?.toString(),
                    logoUrl = logo
                ))
            }
        }
        return result.sortedBy { it.episodeNum }
    }
    fun getCatchupUrl(channelId: String, startTimestamp: Long, durationMinutes: Int): String? {
        // Null credentials mean the connection is not Xtream, so no catchup URL can be built.
        val creds = cachedCredentials ?: run {
            DiagnosticsManager.log(LogLevel.ERROR, "HomeViewModel", "getCatchupUrl failed: Not an Xtream connection")
            return null
        }
        
        val state = _uiState.value
        val subInfo = if (state is HomeUiState.Success) state.subscriptionInfo else null
        val serverInfo = subInfo?.get("server_info") as? Map<*, *>

        // The server_info URL from a loaded subscription takes priority over the login base URL.
        var baseUrl = serverInfo?.get("url")?.toString() ?: creds.baseUrl
        if (baseUrl.endsWith("/")) baseUrl = baseUrl.dropLast(1)
        if (!baseUrl.startsWith("http")) baseUrl = "http://$baseUrl"

        // The start time is in seconds. It is formatted in the device's default time zone.
        val startDt = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(startTimestamp * 1000))

        val timeshiftUrl = "$baseUrl/timeshift/${creds.username}/${creds.password}/$durationMinutes/$startDt/$channelId.ts"
        // The password is masked in the diagnostics log
        DiagnosticsManager.log(LogLevel.INFO, "HomeViewModel", "Generated Catchup URL", "URL: $baseUrl/timeshift/${creds.username}/***/$durationMinutes/$startDt/$channelId.ts")
        return timeshiftUrl
    }

    fun setSelectedCategory(category: String) {
        // No-op
    }
    enum class SortOption {
        DEFAULT, A_Z, Z_A, HIGHEST_RATING, NEWEST_YEAR
    }
    sealed class SyncProgress {
        object Idle : SyncProgress()
        data class Syncing(val message: String, val percentage: Float) : SyncProgress()
        object Success : SyncProgress()
        data class Error(val message: String) : SyncProgress()
    }
}
