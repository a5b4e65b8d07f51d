/*
 * Adapts an item-based contentType function so it can be looked up by list index.
 */
package com.brisarix.player.presentation.screens

class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
