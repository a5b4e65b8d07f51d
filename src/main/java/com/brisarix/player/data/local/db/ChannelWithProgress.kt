package com.brisarix.player.data.local.db

import androidx.room.ColumnInfo
import androidx.room.Embedded

/**
 * Fields are filled from the column aliases in getContinueWatching, so renaming one needs the
 * matching alias changed there.
 */
data class ChannelWithProgress(
    @Embedded val channel: ChannelEntity,
    val position: Long,
    // Separate column name so it does not clash with the channel's own duration column
    @ColumnInfo(name = "progressDuration") val duration: Long,
    val lastWatched: Long
)
