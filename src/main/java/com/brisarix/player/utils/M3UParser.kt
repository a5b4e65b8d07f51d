/*
 * Turns M3U playlist text into ChannelModel entries, one per stream URL line. An #EXTINF line is
 * parsed by parseAttributes into a key/value map. That map is held until the next line not
 * starting with '#', which becomes its stream URL, and inferType labels the entry live, movie or
 * series. A URL with no pending map still becomes an entry named after its last path segment. A
 * second #EXTINF before a URL replaces the first.
 */
package com.brisarix.player.utils

import com.brisarix.player.data.models.ChannelModel

/** Tolerant M3U playlist parser. */
object M3UParser {

    /** Parses M3U playlist text into a list of [ChannelModel] objects. */
    fun parse(content: String): List<ChannelModel> {
        if (content.isBlank()) return emptyList()

        val channels = mutableListOf<ChannelModel>()
        // Set by an #EXTINF line and cleared once a URL uses it; null means the next URL has no
        // metadata.
        var currentAttributes: Map<String, String>? = null
        // Counts every URL line and is added to the URL hash for the id, so one URL listed twice
        // gets ids hash+1 and hash+2.
        var channelIndex = 0

        val lines = content.lines()
        for (rawLine in lines) {
            val line = rawLine.trim()
            // Lines are trimmed first, so indented tags and URLs still match these prefix checks.
            if (line.isEmpty() || line.startsWith("#EXTM3U")) continue

            if (line.startsWith("#EXTINF:")) {
                // Parse attributes / info
                currentAttributes = parseAttributes(line)
            } else if (!line.startsWith("#")) {
                // It's a stream URL line
                channelIndex++
                val url = line
                if (currentAttributes != null) {
                    val type = inferType(currentAttributes, url)
                    val channel = ChannelModel(
                        id = (url.hashCode() + channelIndex).toString(),
                        name = currentAttributes["name"] ?: currentAttributes["tvg-name"] ?: "Unknown",
                        type = type,
                        logoUrl = currentAttributes["tvg-logo"] ?: currentAttributes["logo"] ?: "",
                        categoryId = currentAttributes["group-title"] ?: "0",
                        rating = currentAttributes["rating"] ?: currentAttributes["tvg-rating"],
                        year = currentAttributes["year"] ?: currentAttributes["tvg-year"],
                        plot = currentAttributes["plot"] ?: currentAttributes["description"],
                        cast = currentAttributes["cast"],
                        director = currentAttributes["director"],
                        genre = currentAttributes["genre"] ?: currentAttributes["group-title"],
                        streamUrl = url
                    )
                    channels.add(channel)
                    // Clearing stops these attributes from applying to a later bare URL, which
                    // then takes the filename branch.
                    currentAttributes = null
                } else {
                    // Fallback to filename if no #EXTINF
                    val fileName = url.substringAfterLast("/")
                    val channel = ChannelModel(
                        id = (url.hashCode() + channelIndex).toString(),
                        name = fileName,
                        type = "live",
                        logoUrl = "",
                        categoryId = "Uncategorized",
                        streamUrl = url
                    )
                    channels.add(channel)
                }
            }
        }

        return channels
    }

    private fun parseAttributes(line: String): Map<String, String> {
        val attributes = mutableMapOf<String, String>()
        try {
            // The first comma outside quotes, so a quoted value such as group-title="A, B" stays whole.
            var inQuotes = false
            // The quote flag flips on each '"' seen before the index being tested; the result is
            // -1 when there is no comma outside quotes.
            val commaIndex = line.indices.firstOrNull { i -> if (line[i] == '"') inQuotes = !inQuotes; line[i] == ',' && !inQuotes } ?: -1
            val metadata: String
            val name: String

            if (commaIndex != -1) {
                // Index 8 skips the "#EXTINF:" prefix, so '#EXTINF:-1 tvg-id="1",News' gives
                // metadata '-1 tvg-id="1"' and name "News".
                metadata = line.substring(8, commaIndex)
                name = line.substring(commaIndex + 1).trim()
            } else {
                metadata = line.substring(8)
                name = ""
            }

            // Stored before the regex runs, so a quoted name="..." attribute overwrites this
            // title.
            attributes["name"] = name

            // Parse tvg-id="123" tvg-logo="http://..." group-title="Movies"
            val pattern = Regex("""([a-zA-Z0-9-_]+)="([^"]*)"""")
            val matches = pattern.findAll(metadata)
            for (match in matches) {
                val key = match.groupValues[1]
                val value = match.groupValues[2]
                attributes[key] = value
            }

            // An empty title falls back to tvg-name, so parse can use "name" first.
            if (attributes["name"].isNullOrEmpty() && attributes.containsKey("tvg-name")) {
                attributes["name"] = attributes["tvg-name"]!!
            }
        } catch (e: Exception) {
            // Ignore parsing errors
        }
        return attributes
    }

    private fun inferType(attributes: Map<String, String>, url: String): String {
        val name = attributes["name"]?.lowercase() ?: ""
        val group = attributes["group-title"]?.lowercase() ?: ""
        val lowerUrl = url.lowercase()

        // Media file extensions
        if (lowerUrl.endsWith(".mkv") || lowerUrl.endsWith(".avi") || 
            lowerUrl.endsWith(".mp4") || lowerUrl.endsWith(".mov") || 
            lowerUrl.endsWith(".wmv")) {
            
            // The name is lowercased, so "Show S01E02" contains " s0" and counts as a series even
            // with a file extension.
            if (name.contains(" s0") || name.contains(" e0") || group.contains("series")) {
                return "series"
            }
            return "movie"
        }

        // Keywords
        return when {
            // Movie keywords are tested first, so a group such as "Movie Series" is labelled
            // movie.
            group.contains("movie") || group.contains("vod") || group.contains("film") || group.contains("cinema") -> "movie"
            group.contains("series") || group.contains("show") || group.contains("season") -> "series"
            else -> "live"
        }
    }
}
