/*
 * Downloads an Xtream server's category lists and its live, movie and series listings, and writes
 * them to the local database for one account. syncAllData fetches and stores the categories first,
 * then streams each media type through syncStreamCategory, which turns each item into a
 * ChannelEntity via mapToChannelEntity and inserts rows in batches. The category step must come
 * first, because mapToChannelEntity looks up category names in categoryNames, which that step
 * fills. Progress goes to onProgress as a fraction rising from 0.05 to 1.0, with each media type
 * owning its own sub-range. Errors are logged and rethrown to the caller.
 */
package com.brisarix.player.data.services

import android.content.Context

import com.brisarix.player.data.local.db.AppDatabase
import com.brisarix.player.data.local.db.CategoryEntity
import com.brisarix.player.data.local.db.ChannelEntity
import com.brisarix.player.utils.XtreamCredentials

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * By default the service is created here and the database is obtained from the given context, so
 * callers only need to pass the context.
 */
class XtreamDataSyncer(
    private val context: Context,
    private val xtreamService: XtreamService = XtreamService(),
    private val database: AppDatabase = AppDatabase.getDatabase(context)
) {
    // (type, category id) -> category name, so rows carry the name that the screens filter and group by
    private var categoryNames: Map<Pair<String, String>, String> = emptyMap()

    /**
     * Syncs all categories and streams from the Xtream server into the local database.
     */
    suspend fun syncAllData(
        creds: XtreamCredentials,
        baseUrl: String,
        onProgress: (String, Float) -> Unit
    ) = withContext(Dispatchers.IO) {
        // The username serves as the account key, and every category and channel row written by
        // this sync carries it.
        val accountId = creds.username
        
        try {
            onProgress("Preparing sync...", 0.05f)
            
            // 1. Sync Categories
            onProgress("Syncing Categories...", 0.1f)
            // The three category lists are fetched one after another, so a failure in any of them
            // aborts the sync before any row is written.
            val liveCats = xtreamService.fetchLiveCategories(baseUrl, creds.username, creds.password)
            val vodCats = xtreamService.fetchVodCategories(baseUrl, creds.username, creds.password)
            val seriesCats = xtreamService.fetchSeriesCategories(baseUrl, creds.username, creds.password)
            
            val allCategories = mutableListOf<CategoryEntity>()
            allCategories.addAll(parseCategories(liveCats, accountId, "live"))
            allCategories.addAll(parseCategories(vodCats, accountId, "movie"))
            allCategories.addAll(parseCategories(seriesCats, accountId, "series"))
            // Keying by type keeps a live category "5" and a movie category "5" apart; within one
            // type, a repeated id keeps the last name.
            categoryNames = allCategories.associate { (it.type to it.id) to it.name }
            
            // Categories are stored before any streams are fetched.
            database.accountDataDao().insertCategories(allCategories)
            
            // 2. Sync Channels (Live TV)
            onProgress("Syncing Live TV...", 0.2f)
            // Live items advance progress from 0.2 to 0.45, movies from 0.45 to 0.7 and series
            // from 0.7 to 0.95.
            syncStreamCategory(baseUrl, creds, accountId, "live", onProgress, 0.2f, 0.45f) {
                xtreamService.fetchLiveStreamsFlow(baseUrl, creds.username, creds.password)
            }
            
            // 3. Sync Movies (VOD)
            onProgress("Syncing Movies...", 0.45f)
            syncStreamCategory(baseUrl, creds, accountId, "movie", onProgress, 0.45f, 0.7f) {
                xtreamService.fetchVodStreamsFlow(baseUrl, creds.username, creds.password)
            }
            
            // 4. Sync Series
            onProgress("Syncing Series...", 0.7f)
            syncStreamCategory(baseUrl, creds, accountId, "series", onProgress, 0.7f, 0.95f) {
                xtreamService.fetchSeriesFlow(baseUrl, creds.username, creds.password)
            }
            
            onProgress("Sync Complete", 1.0f)
        } catch (e: Exception) {
            android.util.Log.e("XtreamDataSyncer", "Sync Failed: ${e.message}")
            // Rethrown after logging, so the caller sees failures from the category and stream
            // steps.
            throw e
        }
    }

    private suspend fun syncStreamCategory(
        baseUrl: String,
        creds: XtreamCredentials,
        accountId: String,
        type: String,
        onProgress: (String, Float) -> Unit,
        startProgress: Float,
        endProgress: Float,
        flowProvider: () -> kotlinx.coroutines.flow.Flow<Map<String, Any>>
    ) {
        // Items are held here until 1000 have accumulated, then inserted together rather than one
        // row at a time.
        val buffer = mutableListOf<ChannelEntity>()
        val batchSize = 1000
        var totalItems = 0
        val progressRange = endProgress - startProgress
        
        try {
            // Errors while streaming one type are logged and rethrown, so the sync fails instead of
            // reporting "Sync Complete". Batches inserted before the failure stay in the database.
            flowProvider().collect { map ->
                val entity = mapToChannelEntity(map, accountId, type, creds, baseUrl)
                buffer.add(entity)
                totalItems++
                
                if (buffer.size >= batchSize) {
                    database.accountDataDao().insertChannels(buffer)
                    // The buffer is emptied after each insert and refilled for the next batch.
                    buffer.clear()
                    // Rough estimation for progress
                    val currentProgress = startProgress + (progressRange * (minOf(1.0f, totalItems / 15000f)))
                    onProgress("Syncing $type ($totalItems items)", currentProgress)
                }
            }
            
            // This inserts the final partial batch; for 2500 items, two batches of 1000 go in
            // during collection and the remaining 500 go in here.
            if (buffer.isNotEmpty()) {
                database.accountDataDao().insertChannels(buffer)
            }
            
            android.util.Log.d("XtreamDataSyncer", "Synced $totalItems $type items for account $accountId")
        } catch (e: Exception) {
            android.util.Log.e("XtreamDataSyncer", "Error streaming $type: ${e.message}")
            throw e
        }
    }

    private fun parseCategories(
        list: List<Any?>,
        accountId: String,
        type: String
    ): List<CategoryEntity> {
        // Entries that are not maps are dropped, and so are categories whose id is missing or
        // empty; a missing name becomes "Unnamed".
        return list.filterIsInstance<Map<String, Any>>().mapNotNull { map ->
            val id = map["category_id"]?.toString()?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val name = map["category_name"]?.toString() ?: "Unnamed"
            CategoryEntity(id, accountId, name, type)
        }
    }

    private fun mapToChannelEntity(
        map: Map<String, Any>,
        accountId: String,
        type: String,
        creds: XtreamCredentials,
        baseUrl: String
    ): ChannelEntity {
        // 1. Common attributes with type-aware ID resolution
        val rawId = if (type == "series") {
            // Series items prefer series_id and other types prefer stream_id, each falling back to
            // the other key and then to an empty string.
            map["series_id"] ?: map["stream_id"] ?: ""
        } else {
            map["stream_id"] ?: map["series_id"] ?: ""
        }
        val safeId = com.brisarix.player.data.models.sanitizeMediaId(rawId)
        val name = map["name"]?.toString() ?: map["title"]?.toString() ?: "Unnamed"
        // The row stores the category's name when a category of the same type with that id was
        // synced; otherwise it stores the raw id, and it stays null when the item has no
        // category_id.
        val categoryId = map["category_id"]?.toString()?.let { categoryNames[type to it] ?: it }
        
        // Series prefer 'cover', others 'stream_icon'
        val image = if (type == "series") {
            // Series prefer the cover field while other types prefer stream_icon; if neither is
            // present, the image is an empty string.
            map["cover"]?.toString() ?: map["stream_icon"]?.toString() ?: ""
        } else {
            map["stream_icon"]?.toString() ?: map["cover"]?.toString() ?: ""
        }
        
        // The optional metadata fields are kept as strings and stay null when the server omits
        // them.
        val rating = map["rating"]?.toString()
        val year = map["year"]?.toString()
        val duration = map["duration"]?.toString() 
        val plot = map["plot"]?.toString()
        val cast = map["cast"]?.toString()
        val director = map["director"]?.toString()
        val genre = map["genre"]?.toString()
        // A missing or non-numeric tv_archive becomes 0; a JSON number arrives as a Double (1.0).
        val tvArchive = (map["tv_archive"] as? Number)?.toInt() ?: map["tv_archive"]?.toString()?.toIntOrNull() ?: 0
        val tvArchiveDuration = map["tv_archive_duration"]?.toString()

        // 2. Generate Stream URL based on type
        val streamUrl = when (type) {
            "live" -> "$baseUrl/live/${creds.username}/${creds.password}/${safeId}.ts"
            "movie" -> {
                // A movie with no container_extension gets an .mp4 URL.
                val extension = map["container_extension"]?.toString() ?: "mp4"
                "$baseUrl/movie/${creds.username}/${creds.password}/${safeId}.$extension"
            }
            "series" -> {
                // Series URL pattern: /series/user/pass/ID
                "$baseUrl/series/${creds.username}/${creds.password}/${safeId}"
            }
            else -> null
        }
        
        val trailerId = map["youtube_trailer"]?.toString()

        // backdropPathJson is always null in rows built here, and a type other than live, movie or
        // series gets a null streamUrl.
        return ChannelEntity(
            id = safeId,
            accountId = accountId,
            type = type,
            name = name,
            logoUrl = image,
            categoryId = categoryId,
            rating = rating,
            year = year,
            duration = duration,
            streamUrl = streamUrl,
            plot = plot,
            cast = cast,
            director = director,
            genre = genre,
            backdropPathJson = null,
            youtubeTrailer = trailerId,
            tvArchive = tvArchive,
            tvArchiveDuration = tvArchiveDuration
        )
    }
}
