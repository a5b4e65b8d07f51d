/*
 * Maps a lazy list index to the key computed for items[index].
 */
package com.brisarix.player.presentation.screens

internal class LiveChannelKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
