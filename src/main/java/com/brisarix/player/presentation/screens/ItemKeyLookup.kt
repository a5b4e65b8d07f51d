/*
 * Lets an item-based key function be looked up by list index.
 */
package com.brisarix.player.presentation.screens

class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
