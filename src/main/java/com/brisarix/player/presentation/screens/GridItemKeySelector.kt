/*
 * Maps a grid index to the key of the item at that index.
 */
package com.brisarix.player.presentation.screens

internal class GridItemKeySelector(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
