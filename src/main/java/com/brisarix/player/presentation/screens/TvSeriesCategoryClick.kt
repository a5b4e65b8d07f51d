/*
 * Click handler for a series sidebar category that reports the category to onCategoryChange, with
 * the allText label replaced by the fixed key "All".
 */
package com.brisarix.player.presentation.screens

internal class TvSeriesCategoryClick(private val category: String, private val allText: String, private val onCategoryChange: (String) -> Unit): () -> Unit{
    override fun invoke(){
        onCategoryChange(if (category == allText) "All" else category)
    }
}
