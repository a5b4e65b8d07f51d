/*
 * Category row keyed by id, accountId and type, so equal ids can coexist across accounts.
 */
package com.brisarix.player.data.local.db

import androidx.room.Entity
import androidx.room.Index

@Entity(
    tableName = "categories",
    primaryKeys = ["id", "accountId", "type"],
    indices = [Index("accountId")]
)
data class CategoryEntity(
    val id: String,
    val accountId: String,
    val name: String,
    val type: String
)
