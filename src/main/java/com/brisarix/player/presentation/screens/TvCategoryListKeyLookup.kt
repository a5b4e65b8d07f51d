/*
 * Maps a lazy-list index to the key of the category there.
 */
package com.brisarix.player.presentation.screens

internal class TvCategoryListKeyLookup(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
