/*
 * Maps an item index to its sidebar category's lazy-list key.
 */
package com.brisarix.player.presentation.screens

class TvMoviesSidebarKey(private val key: (String) -> Any, private val items: List<String>) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
