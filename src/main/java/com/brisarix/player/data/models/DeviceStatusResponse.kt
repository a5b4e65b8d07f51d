/*
 * Gson target for a device status reply, where status is the only non-nullable field.
 */
package com.brisarix.player.data.models

import com.google.gson.annotations.SerializedName

data class DeviceStatusResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String? = null,
    @SerializedName("expiry_date") val expiryDate: String? = null,
    @SerializedName("expiry") val expiry: String? = null,
    @SerializedName("plan") val plan: String? = null,
    @SerializedName("days_left") val daysLeft: String? = null,
    @SerializedName("max_connections") val maxConnections: String? = null,
    @SerializedName("active_connections") val activeConnections: String? = null,
    @SerializedName("playlists") val playlists: List<M3ULink>? = null,
    @SerializedName("m3u_links") val m3uLinks: List<M3ULink>? = null,
    @SerializedName("m3u_url") val m3uUrl: String? = null,
    @SerializedName("has_m3u") val hasM3u: Any? = null,
    @SerializedName("update_required") val updateRequired: Any? = false,
    @SerializedName("min_version") val minVersion: String? = null,
    @SerializedName("required_version") val requiredVersion: String? = null,
    @SerializedName("contact_info") val contactInfo: String? = null
)
