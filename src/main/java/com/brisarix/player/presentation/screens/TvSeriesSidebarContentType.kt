/*
 * Maps a sidebar row index to the content type of its category string.
 */
package com.brisarix.player.presentation.screens

class TvSeriesSidebarContentType(private val contentType: (String) -> Any?, private val items: List<String>): (Int) -> Any?{
    override fun invoke(index: Int): Any?{
        return contentType(items[index])
    }
}
