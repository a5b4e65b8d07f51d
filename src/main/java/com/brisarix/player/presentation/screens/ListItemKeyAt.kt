/*
 * Maps a lazy list index to the key of items[index].
 */
package com.brisarix.player.presentation.screens

internal class ListItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
