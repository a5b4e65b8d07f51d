/*
 * Request body of device details that Gson serializes, mapping osVersion and appVersion to
 * snake_case JSON keys.
 */
package com.brisarix.player.data.models

import com.google.gson.annotations.SerializedName

data class DeviceInfoRequest(
    @SerializedName("mac") val mac: String,
    @SerializedName("pin") val pin: String,
    @SerializedName("model") val model: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("app_version") val appVersion: String
)
