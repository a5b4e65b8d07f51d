/*
 * Keeps the channel, movie and series lists, EPG schedules and category data as JSON files in the
 * app's private files directory. One timestamp in SharedPreferences records the last successful
 * write of a list file. Lists are saved either whole or streamed from a Flow into a temp file that
 * is renamed into place, and both paths refresh the timestamp only on success. The three main
 * lists are read through in-memory fields filled lazily from disk: whole-list saves set these
 * fields and streaming saves clear them. EPG, per-category streams and category maps are read and
 * written directly, and clearCache wipes everything.
 */
package com.brisarix.player.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DataCacheManager(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Null means not loaded yet or invalidated. An empty list counts as a loaded result, so a
     * missing or unreadable file is not read again until a save or clearCache resets the field.
     */
    private var liveCache: List<ChannelModel>? = null
    private var moviesCache: List<ChannelModel>? = null
    private var seriesCache: List<ChannelModel>? = null

    companion object {
        private const val PREFS_NAME = "prince_player_cache"
        private const val KEY_LAST_CACHE_TIME = "last_cache_time"
        private const val FILE_LIVE = "live_channels.json"
        private const val FILE_MOVIES = "movies.json"
        private const val FILE_SERIES = "series.json"
        private const val FILE_EPG = "epg_data.json"
        /**
         * Six hours is 21,600,000 ms, the window used by isCacheValid.
         */
        private const val CACHE_VALIDITY_HOURS = 6L
    }

    fun isCacheValid(): Boolean {
        val lastCacheTime = prefs.getLong(KEY_LAST_CACHE_TIME, 0L)
        // Zero is the default for a missing key, which is the state before any successful list
        // save and after clearCache clears the preferences.
        if (lastCacheTime == 0L) return false
        
        val currentTime = System.currentTimeMillis()
        // If the device clock moves back, elapsed is negative and the cache still compares as
        // valid.
        val elapsedTime = currentTime - lastCacheTime
        val cacheValidityMillis = TimeUnit.HOURS.toMillis(CACHE_VALIDITY_HOURS)
        
        // Cache is valid if data was cached less than 6 hours ago
        return elapsedTime < cacheValidityMillis
    }

    /**
     * Only the three list files are checked, not EPG or category files. Any one file existing is
     * enough, whatever its age or content, so a file holding just [] also counts.
     */
    fun hasCachedData(): Boolean {
        val liveFile = File(context.filesDir, FILE_LIVE)
        val moviesFile = File(context.filesDir, FILE_MOVIES)
        val seriesFile = File(context.filesDir, FILE_SERIES)
        return liveFile.exists() || moviesFile.exists() || seriesFile.exists()
    }

    /** False when the write failed, so the caller leaves the cache time as it was. */
    private fun saveDataToFile(fileName: String, data: List<ChannelModel>): Boolean {
        try {
            val file = File(context.filesDir, fileName)
            // Writes directly over the target file, with no temp file as saveDataFromFlow uses.
            FileWriter(file).use { writer ->
                gson.toJson(data, writer)
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    private fun loadDataFromFile(fileName: String): List<ChannelModel> {
        val file = File(context.filesDir, fileName)
        // A missing file gives an empty list rather than null, and the getters then keep that list
        // in memory.
        if (!file.exists()) return emptyList()
        return try {
            FileReader(file).use { reader ->
                val type = object : TypeToken<List<ChannelModel>>() {}.type
                // Gson returns null for an empty file, and the elvis turns that into an empty
                // list.
                gson.fromJson(reader, type) ?: emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun updateCacheTime() {
        // apply commits to disk asynchronously, but the preference object updates in memory at
        // once, so isCacheValid sees the new time right away.
        prefs.edit().putLong(KEY_LAST_CACHE_TIME, System.currentTimeMillis()).apply()
    }

    // --- Streaming disk serialization: items are written to a temp file as they arrive ---
    suspend fun <T> saveDataFromFlow(
        fileName: String,
        flow: kotlinx.coroutines.flow.Flow<T>,
        transform: (T) -> List<ChannelModel>
    ) {
        val file = File(context.filesDir, fileName)
        // For example, live_channels.json is built as live_channels.json.tmp, so the real file is
        // replaced only after the whole array is written.
        val tempFile = File(context.filesDir, "$fileName.tmp")
        try {
            withContext(Dispatchers.IO) {
                FileWriter(tempFile).use { writer ->
                    writer.write("[")
                    // Stays true until a channel is written, so a comma goes before every element
                    // but the first. If every transform returns an empty list, the file is just
                    // [].
                    var firstItem = true
                    flow.collect { item ->
                        val items = transform(item)
                        for (ch in items) {
                            if (!firstItem) {
                                writer.write(",")
                            }
                            gson.toJson(ch, writer)
                            firstItem = false
                        }
                    }
                    writer.write("]")
                }
                // The old file is removed first so that renameTo has a free destination.
                if (file.exists()) file.delete()
                tempFile.renameTo(file)
                // The timestamp is refreshed only after the complete file is in place.
                updateCacheTime()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure during collection, including cancellation, removes the partial temp file
            // and rethrows, and the earlier list file has not been touched at that point.
            if (tempFile.exists()) tempFile.delete()
            throw e
        }
    }

    /**
     * EPG data has no timestamp update, so isCacheValid ignores it. Failures are only logged.
     */
    fun saveEpgMap(epgMap: Map<String, List<EpgProgramModel>>) {
        try {
            val file = File(context.filesDir, FILE_EPG)
            FileWriter(file).use { writer ->
                gson.toJson(epgMap, writer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getEpgMap(): Map<String, List<EpgProgramModel>> {
        val file = File(context.filesDir, FILE_EPG)
        if (!file.exists()) return emptyMap()
        return try {
            FileReader(file).use { reader ->
                val type = object : TypeToken<Map<String, List<EpgProgramModel>>>() {}.type
                gson.fromJson(reader, type) ?: emptyMap()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap()
        }
    }

    fun saveLiveChannels(channels: List<ChannelModel>) {
        // The memory copy is set before the write, so the getter returns this list even if the file
        // write fails; only a written file refreshes the timestamp.
        liveCache = channels
        if (saveDataToFile(FILE_LIVE, channels)) updateCacheTime()
    }

    suspend fun saveLiveChannelsStream(flow: kotlinx.coroutines.flow.Flow<Map<String, Any>>, parser: (Map<String, Any>) -> ChannelModel?) {
        // Each map becomes at most one channel, and maps the parser turns into null are dropped.
        saveDataFromFlow(FILE_LIVE, flow) { map ->
            val ch = parser(map)
            if (ch != null) listOf(ch) else emptyList()
        }
        // Clearing the memory copy after the file is written makes getLiveChannels reload the
        // streamed list from disk. If the stream throws, this line is skipped and the old memory
        // copy stays.
        liveCache = null
    }

    fun saveMovies(movies: List<ChannelModel>) {
        // Same order as saveLiveChannels: memory first, then the timestamp only if the file was
        // written.
        moviesCache = movies
        if (saveDataToFile(FILE_MOVIES, movies)) updateCacheTime()
    }

    suspend fun saveMoviesStream(flow: kotlinx.coroutines.flow.Flow<Map<String, Any>>, parser: (Map<String, Any>) -> ChannelModel?) {
        saveDataFromFlow(FILE_MOVIES, flow) { map ->
            val ch = parser(map)
            if (ch != null) listOf(ch) else emptyList()
        }
        // Runs only after a successful stream, so the next getMovies reads the new file.
        moviesCache = null
    }

    fun saveSeries(series: List<ChannelModel>) {
        seriesCache = series
        if (saveDataToFile(FILE_SERIES, series)) updateCacheTime()
    }

    suspend fun saveSeriesStream(flow: kotlinx.coroutines.flow.Flow<Map<String, Any>>, parser: (Map<String, Any>) -> ChannelModel?) {
        saveDataFromFlow(FILE_SERIES, flow) { map ->
            val ch = parser(map)
            if (ch != null) listOf(ch) else emptyList()
        }
        seriesCache = null
    }

    fun getLiveChannels(): List<ChannelModel> {
        // The !! holds because the field was just checked or assigned in this same method.
        if (liveCache != null) return liveCache!!
        liveCache = loadDataFromFile(FILE_LIVE)
        return liveCache!!
    }

    fun getMovies(): List<ChannelModel> {
        if (moviesCache != null) return moviesCache!!
        moviesCache = loadDataFromFile(FILE_MOVIES)
        return moviesCache!!
    }

    fun getSeries(): List<ChannelModel> {
        if (seriesCache != null) return seriesCache!!
        seriesCache = loadDataFromFile(FILE_SERIES)
        return seriesCache!!
    }

    fun clearCache() {
        liveCache = null
        moviesCache = null
        seriesCache = null
        try {
            // delete returns false for absent files instead of throwing, so missing entries are
            // harmless.
            File(context.filesDir, FILE_LIVE).delete()
            File(context.filesDir, FILE_MOVIES).delete()
            File(context.filesDir, FILE_SERIES).delete()
            File(context.filesDir, FILE_EPG).delete()
            // Delete all category stream cache files and category maps
            context.filesDir.listFiles()?.filter { 
                it.name.startsWith("cat_") && it.name.endsWith(".json") 
            }?.forEach { it.delete() }
            context.filesDir.listFiles()?.filter { 
                it.name.startsWith("catmap_") && it.name.endsWith(".json") 
            }?.forEach { it.delete() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Clearing every preference removes the timestamp, so isCacheValid stays false until the
        // next successful list save.
        prefs.edit().clear().apply()
    }

    // --- Per-Category Stream Caches ---
    private fun categoryFileName(type: String, categoryId: String): String {
        // Any character other than a letter, digit, underscore or hyphen becomes an underscore.
        // For example, ids "12/3" and "12.3" with type "live" both become cat_live_12_3.json. The
        // type itself is inserted unchanged.
        val safeId = categoryId.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        return "cat_${type}_$safeId.json"
    }

    /**
     * Category files carry no timestamp and no memory copy, and a failed write is only logged.
     */
    fun saveCategoryStreams(type: String, categoryId: String, streams: List<ChannelModel>) {
        try {
            val file = File(context.filesDir, categoryFileName(type, categoryId))
            FileWriter(file).use { writer ->
                gson.toJson(streams, writer)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCategoryStreams(type: String, categoryId: String): List<ChannelModel> {
        val file = File(context.filesDir, categoryFileName(type, categoryId))
        if (!file.exists()) return emptyList()
        return try {
            FileReader(file).use { reader ->
                val listType: java.lang.reflect.Type =
                    object : TypeToken<List<ChannelModel>>() {}.type
                gson.fromJson(reader, listType) ?: emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Checks existence only, so an empty or unreadable file still reports true while
     * getCategoryStreams returns an empty list for it.
     */
    fun hasCategoryCache(type: String, categoryId: String): Boolean {
        return File(context.filesDir, categoryFileName(type, categoryId)).exists()
    }

    fun saveCategoryMap(type: String, catMap: Map<String, String>) {
        try {
            // The type goes into the file name unchanged, giving for example catmap_live.json.
            val file = File(context.filesDir, "catmap_$type.json")
            FileWriter(file).use { writer -> gson.toJson(catMap, writer) }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun getCategoryMap(type: String): Map<String, String> {
        val file = File(context.filesDir, "catmap_$type.json")
        if (!file.exists()) return emptyMap()
        return try {
            FileReader(file).use { reader ->
                val type = object : TypeToken<Map<String, String>>() {}.type
                gson.fromJson(reader, type) ?: emptyMap()
            }
        } catch (e: Exception) { e.printStackTrace(); emptyMap() }
    }
}
