/*
 * Does the same index-to-item lookup as the grid version, but for lazy-list content types.
 */
package com.brisarix.player.presentation.screens

internal class LazyItemContentTypeSelector(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
