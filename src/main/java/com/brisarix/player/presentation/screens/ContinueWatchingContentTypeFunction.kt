/*
 * Turns a per-item content-type lambda into an index lookup on items, so the index must lie within
 * the list.
 */
package com.brisarix.player.presentation.screens

class ContinueWatchingContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
