/*
 * Request body that Gson serializes with the snake_case key playlist_id.
 */
package com.brisarix.player.data.models

import com.google.gson.annotations.SerializedName

data class DeletePlaylistRequest(
    @SerializedName("mac") val mac: String,
    @SerializedName("playlist_id") val playlistId: String
)
