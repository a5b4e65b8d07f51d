/*
 * Maps an index to a content type for the untyped item at that position.
 */
package com.brisarix.player.presentation.screens

class TvMediaGridContentType(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
