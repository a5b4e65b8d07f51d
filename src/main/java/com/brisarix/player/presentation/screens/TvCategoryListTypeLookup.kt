/*
 * Maps a lazy-list index to the content type of its category.
 */
package com.brisarix.player.presentation.screens

internal class TvCategoryListTypeLookup(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
