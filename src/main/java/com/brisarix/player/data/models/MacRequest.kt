/*
 * Request body that Gson writes as a single mac field.
 */
package com.brisarix.player.data.models

import com.google.gson.annotations.SerializedName

data class MacRequest(
    @SerializedName("mac") val mac: String
)
