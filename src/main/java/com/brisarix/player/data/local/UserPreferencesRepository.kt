/*
 * Keeps user settings, sync bookkeeping, a saved channel list and a watch-progress history in one
 * private SharedPreferences file. The two lists are stored as Gson JSON strings, and every list
 * change reads the whole list, edits it in memory and writes it all back. Nearly all writes use
 * apply; only the selected playlist URL is written with commit. isSyncDue combines the auto-sync
 * flag, the hour interval and the last sync timestamp. Both history writers key entries by the id
 * part before "_ep_" plus type, so a show keeps a single entry.
 */
package com.brisarix.player.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.data.models.sanitizeMediaId

class UserPreferencesRepository(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getLastLoadTime(): Long = prefs.getLong(KEY_LAST_LOAD_TIME, 0L)
    fun saveLastLoadTime(time: Long) {
        prefs.edit().putLong(KEY_LAST_LOAD_TIME, time).apply()
    }

    fun getLastSubscriptionHash(): String? = prefs.getString(KEY_LAST_SUBSCRIPTION_HASH, null)
    fun saveSubscriptionHash(hash: String) {
        prefs.edit().putString(KEY_LAST_SUBSCRIPTION_HASH, hash).apply()
    }

    /**
     * Removes the list, history, synced URL and completion flag but keeps the subscription hash;
     * clearAllData below also drops the hash. Neither touches language, audio or subtitle choices,
     * auto-sync settings, the last sync timestamp or the selected playlist.
     */
    fun clearSyncData() {
        prefs.edit()
            .remove(KEY_MY_LIST)
            .remove(KEY_WATCH_HISTORY)
            .remove(KEY_LAST_SYNCED_PLAYLIST_URL)
            .remove(KEY_IS_SYNC_COMPLETED)
            .apply()
    }

    fun clearAllData() {
        prefs.edit()
            .remove(KEY_MY_LIST)
            .remove(KEY_WATCH_HISTORY)
            .remove(KEY_LAST_SYNCED_PLAYLIST_URL)
            .remove(KEY_IS_SYNC_COMPLETED)
            .remove(KEY_LAST_SUBSCRIPTION_HASH)
            .apply()
    }

    fun isSyncCompleted(): Boolean = prefs.getBoolean(KEY_IS_SYNC_COMPLETED, false)
    fun setSyncCompleted(completed: Boolean) {
        prefs.edit().putBoolean(KEY_IS_SYNC_COMPLETED, completed).apply()
    }

    fun getLastSyncedPlaylistUrl(): String? = prefs.getString(KEY_LAST_SYNCED_PLAYLIST_URL, null)
    fun saveLastSyncedPlaylistUrl(url: String) {
        prefs.edit().putString(KEY_LAST_SYNCED_PLAYLIST_URL, url).apply()
    }

    fun isAutoSyncEnabled(): Boolean = prefs.getBoolean(KEY_AUTO_SYNC_ENABLED, true)
    fun setAutoSyncEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_SYNC_ENABLED, enabled).apply()
    }

    fun getAutoSyncIntervalHours(): Int = prefs.getInt(KEY_AUTO_SYNC_INTERVAL_HOURS, 24)
    fun setAutoSyncIntervalHours(hours: Int) {
        prefs.edit().putInt(KEY_AUTO_SYNC_INTERVAL_HOURS, hours).apply()
    }

    fun getLastSyncTimestamp(): Long = prefs.getLong(KEY_LAST_SYNC_TIMESTAMP, 0L)
    fun setLastSyncTimestamp(timestamp: Long) {
        prefs.edit().putLong(KEY_LAST_SYNC_TIMESTAMP, timestamp).apply()
    }

    /**
     * Returns false when auto-sync is off. It returns true when no sync was ever recorded
     * (timestamp 0) or the interval is zero or negative. Otherwise elapsed time is compared with
     * the interval: with 24 hours the interval is 86,400,000 ms, so a sync 10 hours ago is not yet
     * due.
     */
    fun isSyncDue(): Boolean {
        if (!isAutoSyncEnabled()) return false
        val lastSync = getLastSyncTimestamp()
        if (lastSync <= 0L) return true
        val intervalHours = getAutoSyncIntervalHours()
        if (intervalHours <= 0) return true
        // The Long literal makes the multiplication run in Long, so large hour counts do not
        // overflow Int.
        val intervalMs = intervalHours * 3600_000L
        return System.currentTimeMillis() - lastSync >= intervalMs
    }

    fun getSelectedPlaylistUrl(): String? = prefs.getString(KEY_SELECTED_PLAYLIST_URL, null)
    fun saveSelectedPlaylistUrl(url: String) {
        // commit writes synchronously before returning, so a read straight after sees the new URL;
        // its Boolean result is ignored.
        prefs.edit().putString(KEY_SELECTED_PLAYLIST_URL, url).commit()
    }

    /**
     * Falls back to "en" both when the key is missing and when getString yields null.
     */
    fun getLanguage(): String = prefs.getString(KEY_LANGUAGE, "en") ?: "en"
    fun saveLanguage(languageCode: String) {
        prefs.edit().putString(KEY_LANGUAGE, languageCode).apply()
    }

    fun getPreferredAudioLanguage(): String? = prefs.getString(KEY_PREFERRED_AUDIO_LANG, null)
    fun savePreferredAudioLanguage(lang: String?) {
        // Null, blank, "auto" and "default" (any case) remove the key, so the getter then returns
        // null. Other values are lowercased and trimmed, so " EN " is stored as "en".
        if (lang.isNullOrBlank() || lang.equals("auto", true) || lang.equals("default", true)) {
            prefs.edit().remove(KEY_PREFERRED_AUDIO_LANG).apply()
        } else {
            prefs.edit().putString(KEY_PREFERRED_AUDIO_LANG, lang.lowercase().trim()).apply()
        }
    }

    fun getPreferredSubtitleLanguage(): String? = prefs.getString(KEY_PREFERRED_SUBTITLE_LANG, null)
    fun savePreferredSubtitleLanguage(lang: String?) {
        if (lang.isNullOrBlank() || lang.equals("auto", true) || lang.equals("default", true)) {
            prefs.edit().remove(KEY_PREFERRED_SUBTITLE_LANG).apply()
        } else {
            prefs.edit().putString(KEY_PREFERRED_SUBTITLE_LANG, lang.lowercase().trim()).apply()
        }
    }

    /**
     * A missing key or JSON that Gson cannot parse gives an empty list instead of an exception.
     */
    fun getMyList(): List<ChannelModel> {
        val json = prefs.getString(KEY_MY_LIST, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<ChannelModel>>() {}.type
            gson.fromJson(json, type)
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun addToMyList(channel: ChannelModel) {
        val list = getMyList().toMutableList()
        // An entry's identity is its id and type together, so the same id with another type counts
        // as a new entry. A channel already present is not moved; new ones go to index 0, newest
        // first.
        if (list.any { it.id == channel.id && it.type == channel.type }) return
        list.add(0, channel)
        saveMyList(list)
    }

    fun removeFromMyList(channel: ChannelModel) {
        val list = getMyList().toMutableList()
        // Writes back only when something was removed.
        if (list.removeAll { it.id == channel.id && it.type == channel.type }) {
            saveMyList(list)
        }
    }

    fun isInMyList(channel: ChannelModel): Boolean {
        return getMyList().any { it.id == channel.id && it.type == channel.type }
    }

    private fun saveMyList(list: List<ChannelModel>) {
        prefs.edit().putString(KEY_MY_LIST, gson.toJson(list)).apply()
    }

    /**
     * First reads the current progress format and drops entries with blank channel ids. If that
     * parse fails, the JSON is read again as a plain channel list and each channel gets zero
     * position and duration. If both parses fail, the result is empty.
     */
    fun getContinueWatching(): List<WatchProgressModel> {
        val json = prefs.getString(KEY_WATCH_HISTORY, null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<WatchProgressModel>>() {}.type
            gson.fromJson<List<WatchProgressModel>?>(json, type)?.filter { !it.channel.id.isNullOrBlank() } ?: emptyList()
        } catch (e: Exception) {
            // Fallback for migration
            try {
                val typeOld = object : TypeToken<List<ChannelModel>>() {}.type
                val oldList: List<ChannelModel> = gson.fromJson(json, typeOld)
                oldList.filter { !it.id.isNullOrBlank() }.map { 
                    WatchProgressModel(it, 0, 0) 
                }
            } catch (e2: Exception) {
                emptyList()
            }
        }
    }

    /**
     * Unless forceKeep is set, a position under 5000 is ignored. A movie past 95% of a known
     * duration is removed as finished: with duration 100000, position 96000 exceeds 95000 and the
     * entry is dropped.
     */
    fun saveWatchProgress(channel: ChannelModel, position: Long, duration: Long, forceKeep: Boolean = false) {
        if (!forceKeep) {
            if (position < 5000) return
            // For movies, treat as completed if nearly finished
            if (duration > 0 && position > duration * 0.95 && channel.type == "movie") {
                removeFromHistory(channel)
                return
            }
        }
        
        val list = getContinueWatching().toMutableList()
        // Sanitize IDs before saving
        val cleanChannel = channel.copy(id = sanitizeMediaId(channel.id))
        // The series key is the sanitized id cut at "_ep_", so "show1_ep_3" and "show1_ep_4" share
        // the key "show1" and a new episode replaces the older one's entry.
        val cleanId = sanitizeMediaId(cleanChannel.id.substringBefore("_ep_"))
        
        list.removeAll { sanitizeMediaId(it.channel.id.substringBefore("_ep_")) == cleanId && it.channel.type == cleanChannel.type }
        list.add(0, WatchProgressModel(cleanChannel, position, duration, System.currentTimeMillis()))
        // Each call adds one entry, so dropping the last one keeps a list that held at most 20
        // items at MAX_HISTORY_ITEMS.
        if (list.size > MAX_HISTORY_ITEMS) list.removeAt(list.lastIndex)
        prefs.edit().putString(KEY_WATCH_HISTORY, gson.toJson(list)).apply()
    }

    /**
     * Moves the given episode to the front with zero progress, replacing any entry with the same
     * series key and type. It skips the 5000 threshold and the finished-movie check.
     */
    fun saveNextEpisode(nextEpChannel: ChannelModel) {
        val list = getContinueWatching().toMutableList()
        val cleanChannel = nextEpChannel.copy(id = sanitizeMediaId(nextEpChannel.id))
        val cleanId = sanitizeMediaId(cleanChannel.id.substringBefore("_ep_"))
        list.removeAll { sanitizeMediaId(it.channel.id.substringBefore("_ep_")) == cleanId && it.channel.type == cleanChannel.type }
        list.add(0, WatchProgressModel(cleanChannel, 0, 0, System.currentTimeMillis()))
        if (list.size > MAX_HISTORY_ITEMS) list.removeAt(list.lastIndex)
        prefs.edit().putString(KEY_WATCH_HISTORY, gson.toJson(list)).apply()
    }

    /**
     * Matches by series key and type, so removing one episode clears that show's whole entry.
     * History is rewritten only when something matched.
     */
    fun removeFromHistory(channel: ChannelModel) {
        val list = getContinueWatching().toMutableList()
        val cleanId = sanitizeMediaId(channel.id.substringBefore("_ep_"))
        if (list.removeAll { sanitizeMediaId(it.channel.id.substringBefore("_ep_")) == cleanId && it.channel.type == channel.type }) {
            prefs.edit().putString(KEY_WATCH_HISTORY, gson.toJson(list)).apply()
        }
    }

    companion object {
        private const val PREFS_NAME = "prince_user_prefs"
        private const val KEY_MY_LIST = "my_list_channels"
        private const val KEY_WATCH_HISTORY = "watch_history"
        private const val KEY_LAST_LOAD_TIME = "last_load_time"
        private const val KEY_LAST_SUBSCRIPTION_HASH = "last_subscription_hash"
        private const val KEY_LAST_SYNCED_PLAYLIST_URL = "last_synced_playlist_url"
        private const val KEY_SELECTED_PLAYLIST_URL = "selected_playlist_url"
        private const val KEY_IS_SYNC_COMPLETED = "is_sync_completed"
        private const val KEY_LANGUAGE = "app_language"
        private const val KEY_PREFERRED_AUDIO_LANG = "preferred_audio_lang"
        private const val KEY_PREFERRED_SUBTITLE_LANG = "preferred_subtitle_lang"
        private const val KEY_AUTO_SYNC_ENABLED = "auto_sync_enabled"
        private const val KEY_AUTO_SYNC_INTERVAL_HOURS = "auto_sync_interval_hours"
        private const val KEY_LAST_SYNC_TIMESTAMP = "last_sync_timestamp"
        private const val MAX_HISTORY_ITEMS = 20
    }
}
