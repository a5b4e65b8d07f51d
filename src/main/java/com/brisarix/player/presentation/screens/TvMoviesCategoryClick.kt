package com.brisarix.player.presentation.screens

/**
 * The comparison is exact and case-sensitive, and any other label passes through unchanged.
 */
internal class TvMoviesCategoryClick(
    private val category: String,
    private val allText: String,
    private val onCategoryChange: (String) -> Unit,
) : () -> Unit {

    // The localized "all" label is reported as the "All" key.
    override fun invoke() = onCategoryChange(if (category == allText) "All" else category)
}
