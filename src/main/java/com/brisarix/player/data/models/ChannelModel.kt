package com.brisarix.player.data.models

/**
 * One live channel, movie or series (type "live", "movie" or "series"). The first seven fields are
 * positional, as demo mode builds them. Stored with Gson in preferences and cache files.
 * categoryId holds the category id for synced rows and the category name for per-category and
 * M3U rows. addedAt is a sort key for "recently added"; rows that carry no date keep 0.
 */
data class ChannelModel(
    val id: String,
    val name: String,
    val type: String,
    val logoUrl: String? = null,
    val categoryId: String? = null,
    val rating: String? = null,
    val year: String? = null,
    val streamUrl: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val duration: String? = null,
    val backdropPath: List<String>? = null,
    val youtubeTrailer: String? = null,
    val tvArchive: Int = 0,
    val tvArchiveDuration: String? = null,
    val addedAt: Long = 0L
)

/**
 * Ids arrive as numbers or strings (JsonReader gives numbers as Double), so both forms give the
 * same key: 123.0 and "123" both become "123". Null gives "".
 */
fun sanitizeMediaId(raw: Any?): String {
    val text = raw?.toString()?.trim() ?: return ""
    return if (text.endsWith(".0") && text.dropLast(2).toLongOrNull() != null) text.dropLast(2) else text
}

@JvmName("sanitizedMediaId")
fun Any?.sanitizeMediaId(): String = sanitizeMediaId(this)
