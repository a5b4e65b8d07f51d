/*
 * Maps a sidebar row index to the key of its category string.
 */
package com.brisarix.player.presentation.screens

class TvSeriesSidebarKey(private val key: (String) -> Any, private val items: List<String>): (Int) -> Any{
    override fun invoke(index: Int): Any{
        return key(items[index])
    }
}
