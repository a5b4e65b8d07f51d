/*
 * Downloads the guide for every stream in one call, converts each raw program map into an
 * EpgProgramModel, then publishes the per-stream lists to _fullEpgMap and saves them through
 * cacheManager. An exception raised while fetching or converting is logged and leaves _fullEpgMap
 * as it was.
 */
package com.brisarix.player.presentation.viewmodels

import android.app.Application
import android.util.Log
import com.brisarix.player.R
import com.brisarix.player.data.models.EpgProgramModel
import com.brisarix.player.data.services.XtreamService

/**
 * Fetches the EPG for all channels at once and caches the result in memory and on disk.
 */
internal suspend fun HomeViewModel.runFetchAllEpg(isBackground: Boolean) {
        if (!isBackground) Log.d("HomeViewModel", "Starting manual EPG fetch...")
        // A null from getXtreamCreds, or a pair whose first element is null, ends the call without
        // fetching or logging.
        val (creds, _) = getXtreamCreds() ?: return
        if (creds == null) return
        val xtreamService = XtreamService()
        try {
            val epgMap = xtreamService.fetchAllEpg(creds.baseUrl, creds.username, creds.password)
            val result = mutableMapOf<String, List<EpgProgramModel>>()
            for ((streamId, rawPrograms) in epgMap) {
                val programs = rawPrograms.map { p ->
                    val start = p["start"]?.toString() ?: ""
                    val end = p["end"]?.toString() ?: ""
                    val title = p["title"]?.toString() ?: getApplication<Application>().getString(R.string.no_title)
                    // Keep only the part after the date, i.e. the time of day
                    val localStart = start.substringAfter(" ")
                    // substringAfter returns the whole string when no space is present, so "20:00"
                    // stays "20:00" and an empty value stays empty.
                    val localEnd = end.substringAfter(" ")
                    // Timestamps that are absent or not numbers default to 0L, and title and
                    // description both pass through decodeEpgText.
                    EpgProgramModel(
                        title = decodeEpgText(title),
                        description = decodeEpgText(p["description"]?.toString() ?: ""),
                        startTime = localStart, endTime = localEnd,
                        startTimestamp = (p["start_timestamp"] as? Number)?.toLong() ?: 0L,
                        stopTimestamp = (p["stop_timestamp"] as? Number)?.toLong() ?: 0L
                    )
                }
                result[streamId] = programs
            }
            // Publishing happens only after every stream is converted, so observers never see a
            // partly built map.
            _fullEpgMap.value = result
            cacheManager.saveEpgMap(result)
            Log.d("HomeViewModel", "Fetched and cached full EPG for ${result.size} channels")
        } catch (e: Exception) {
            Log.e("HomeViewModel", "Full EPG fetch failed: ${e.message}")
        }
    }
