/*
 * Maps a list index to the key of that position's item.
 */
package com.brisarix.player.presentation.screens

class RelatedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
