package com.brisarix.player.data.models

import com.google.gson.annotations.SerializedName

/** A playlist linked to the device; a playlist with a PIN is protected (the PIN is not kept). */
data class M3ULink(
    @SerializedName("id") val id: String?,
    @SerializedName("url") val url: String,
    @SerializedName("name") val name: String?,
    val pin: String? = null,
    val createdAt: String? = null,
    val isProtected: Boolean = false
)
