/*
 * Room DAO for per-account data: channels, categories, favorites and watch progress. Every query
 * filters on accountId, so rows of one account never show up in another's results. Rows are keyed
 * by channel id, accountId and type, and the joins match on all three, so a movie and a series
 * with the same id stay apart. The insert methods use REPLACE, which means writing a row whose key
 * is already stored overwrites it rather than failing.
 */
package com.brisarix.player.data.local.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AccountDataDao {
    /**
     * Each clear method deletes from one table only, so removing all of an account's data takes
     * all four calls, and they do not run as a single transaction.
     */
    @Query("DELETE FROM channels WHERE accountId = :accountId")
    suspend fun clearAccountChannels(accountId: String)

    @Query("DELETE FROM categories WHERE accountId = :accountId")
    suspend fun clearAccountCategories(accountId: String)

    @Query("DELETE FROM favorite_channels WHERE accountId = :accountId")
    suspend fun clearAccountFavorites(accountId: String)

    @Query("DELETE FROM watch_progress WHERE accountId = :accountId")
    suspend fun clearAccountProgress(accountId: String)

    /**
     * Counts the account's channels of every type together.
     */
    @Query("SELECT COUNT(*) FROM channels WHERE accountId = :accountId")
    suspend fun getAccountChannelCount(accountId: String): Int

    /**
     * A channel whose id, accountId and type match a stored row replaces that row; stored rows
     * missing from the list are left alone.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannels(channels: List<ChannelEntity>)

    /**
     * For paging: limit 50 with offset 100 skips the first 100 matching rows and returns at most
     * the next 50.
     */
    @Query("SELECT * FROM channels WHERE accountId = :accountId AND type = :type AND categoryId = :categoryId LIMIT :limit OFFSET :offset")
    suspend fun getChannelsByCategory(accountId: String, type: String, categoryId: String, limit: Int = 50, offset: Int = 0): List<ChannelEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveProgress(progress: WatchProgressEntity)

    /**
     * Returns null when no progress row matches.
     */
    @Query("SELECT * FROM watch_progress WHERE channelId = :channelId AND accountId = :accountId AND type = :type LIMIT 1")
    suspend fun getProgress(channelId: String, accountId: String, type: String): WatchProgressEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(favorite: FavoriteEntity)

    /**
     * Room matches the row on the entity's primary key, so the other field values passed in do not
     * matter.
     */
    @Delete
    suspend fun deleteFavorite(favorite: FavoriteEntity)

    /**
     * EXISTS yields 0 or 1, which Room maps to false or true.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorite_channels WHERE channelId = :channelId AND accountId = :accountId AND type = :type)")
    suspend fun isFavorite(channelId: String, accountId: String, type: String): Boolean

    /**
     * Channels with unfinished watch progress (position > 0 && (duration == 0L || position < duration)),
     * sorted by most recently watched.
     */
    @Query("""
        SELECT c.*, np.position AS position, np.duration AS progressDuration, np.lastWatched AS lastWatched
        FROM channels c 
        INNER JOIN watch_progress np ON c.id = np.channelId AND c.accountId = np.accountId AND c.type = np.type
        WHERE c.accountId = :accountId 
        AND np.position > 0 
        AND (np.duration = 0 OR np.position < np.duration)
        ORDER BY np.lastWatched DESC 
        LIMIT :limit
    """)
    /**
     * Examples: position 300 with duration 0 is included, and position 300 with duration 300 is
     * left out. The aliases line the selected columns up with the fields of ChannelWithProgress.
     */
    suspend fun getContinueWatching(accountId: String, limit: Int = 20): List<ChannelWithProgress>

    @Query("""
        SELECT c.* FROM channels c 
        INNER JOIN favorite_channels fc ON c.id = fc.channelId AND c.accountId = fc.accountId AND c.type = fc.type
        WHERE c.accountId = :accountId AND c.type = :type 
        ORDER BY fc.addedAt DESC
    """)
    /**
     * Newest favorite first; the inner join drops any favorite whose channel row is no longer
     * stored.
     */
    suspend fun getFavoriteChannels(accountId: String, type: String): List<ChannelEntity>

    /**
     * Substring match on name, capped at 50 rows; in the search text, % and _ work as LIKE
     * wildcards.
     */
    @Query("SELECT * FROM channels WHERE accountId = :accountId AND type = :type AND name LIKE '%' || :query || '%' LIMIT 50")
    suspend fun searchByType(accountId: String, type: String, query: String): List<ChannelEntity>

    // Most recently inserted rows first
    @Query("""
        SELECT * FROM channels 
        WHERE accountId = :accountId AND type = :type 
        ORDER BY rowid DESC 
        LIMIT :limit
    """)
    /**
     * A REPLACE insert deletes the old row and inserts a new one with a new rowid, so channels
     * that were rewritten also count as recent.
     */
    suspend fun getRecentAdded(accountId: String, type: String, limit: Int = 20): List<ChannelEntity>

    @Query("""
        SELECT * FROM channels 
        WHERE accountId = :accountId AND type = 'movie' AND rating IS NOT NULL AND rating != ''
        ORDER BY CAST(rating AS REAL) DESC 
        LIMIT :limit
    """)
    /**
     * rating is stored as text, so CAST makes the sort numeric: "10" ranks above "8.5", whereas a
     * text sort would put "8.5" first.
     */
    suspend fun getHighestRated(accountId: String, limit: Int = 15): List<ChannelEntity>

    /**
     * Searches across all types for the account, capped at 100 rows.
     */
    @Query("SELECT * FROM channels WHERE accountId = :accountId AND name LIKE '%' || :query || '%' LIMIT 100")
    suspend fun globalSearch(accountId: String, query: String): List<ChannelEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CategoryEntity>)

    @Query("SELECT * FROM categories WHERE accountId = :accountId AND type = :type ORDER BY name ASC")
    suspend fun getCategories(accountId: String, type: String): List<CategoryEntity>
}
