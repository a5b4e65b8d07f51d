package com.brisarix.player.data.models

/** A watch-history entry (positions in ms), stored with Gson in preferences. */
data class WatchProgressModel(
    val channel: ChannelModel,
    val position: Long,
    val duration: Long,
    val lastWatched: Long = System.currentTimeMillis()
)
