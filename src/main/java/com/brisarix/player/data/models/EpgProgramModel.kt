/*
 * One EPG programme entry parsed by Gson, holding start and end as text plus numeric timestamps
 * from start_timestamp and stop_timestamp.
 */
package com.brisarix.player.data.models

import com.google.gson.annotations.SerializedName

data class EpgProgramModel(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("start") val startTime: String,
    @SerializedName("end") val endTime: String,
    @SerializedName("start_timestamp") val startTimestamp: Long,
    @SerializedName("stop_timestamp") val stopTimestamp: Long
)
