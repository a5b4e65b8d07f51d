/*
 * Maps a lazy list index to the content type of items[index].
 */
package com.brisarix.player.presentation.screens

internal class ContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
