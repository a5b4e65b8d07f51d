/*
 * A category that Gson reads from the category_id and category_name JSON fields.
 */
package com.brisarix.player.data.models

import com.google.gson.annotations.SerializedName

data class CategoryModel(
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("category_name") val categoryName: String
)
