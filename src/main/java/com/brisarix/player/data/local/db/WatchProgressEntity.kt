/*
 * Room row of playback position and duration, with at most one per channel, account and type.
 */
package com.brisarix.player.data.local.db

import androidx.room.Entity

@Entity(tableName = "watch_progress", primaryKeys = ["channelId", "accountId", "type"])
data class WatchProgressEntity(
    val channelId: String,
    val accountId: String,
    val type: String,
    val position: Long,
    val duration: Long,
    val lastWatched: Long
)
