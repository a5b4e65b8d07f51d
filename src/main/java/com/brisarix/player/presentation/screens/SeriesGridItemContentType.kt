/*
 * Turns an item-based contentType lambda into an index-based one through items[index].
 */
package com.brisarix.player.presentation.screens

internal class SeriesGridItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
