/*
 * Room row marking a favorite, with at most one per channel, account and type.
 */
package com.brisarix.player.data.local.db

import androidx.room.Entity

@Entity(tableName = "favorite_channels", primaryKeys = ["channelId", "accountId", "type"])
data class FavoriteEntity(
    val channelId: String,
    val accountId: String,
    val type: String,
    val addedAt: Long
)
