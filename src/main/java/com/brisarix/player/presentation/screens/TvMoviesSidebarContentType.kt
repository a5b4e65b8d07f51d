/*
 * Maps an item index to its sidebar category's content type for lazy lists.
 */
package com.brisarix.player.presentation.screens

class TvMoviesSidebarContentType(private val contentType: (String) -> Any?, private val items: List<String>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
