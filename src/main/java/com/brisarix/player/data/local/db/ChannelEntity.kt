/*
 * Channel row keyed by id, accountId and type, turned into a ChannelModel for use outside the
 * database layer.
 */
package com.brisarix.player.data.local.db

import androidx.room.Entity
import androidx.room.Index
import com.google.gson.Gson
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.sanitizeMediaId

@Entity(
    tableName = "channels",
    primaryKeys = ["id", "accountId", "type"],
    indices = [Index("accountId")]
)
data class ChannelEntity(
    val id: String,
    val accountId: String,
    val type: String,
    val name: String,
    val logoUrl: String,
    val categoryId: String? = null,
    val rating: String? = null,
    val year: String? = null,
    val duration: String? = null,
    val streamUrl: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val backdropPathJson: String? = null,
    val youtubeTrailer: String? = null,
    val tvArchive: Int = 0,
    val tvArchiveDuration: String? = null
) {
    /**
     * backdropPathJson holds a JSON string array, which Gson parses, so ["a.jpg","b.jpg"] becomes
     * a list of two entries, and a null column gives a null backdropPath. The id goes through
     * sanitizeMediaId, while the other fields are copied over as they are.
     */
    fun toModel(): ChannelModel {
        val bpList = backdropPathJson?.let {
            Gson().fromJson(it, Array<String>::class.java).toList()
        }
        return ChannelModel(
            id = id.sanitizeMediaId(),
            name = name,
            type = type,
            logoUrl = logoUrl,
            categoryId = categoryId,
            rating = rating,
            year = year,
            plot = plot,
            cast = cast,
            director = director,
            genre = genre,
            duration = duration,
            streamUrl = streamUrl,
            backdropPath = bpList,
            youtubeTrailer = youtubeTrailer,
            tvArchive = tvArchive,
            tvArchiveDuration = tvArchiveDuration
        )
    }
}
